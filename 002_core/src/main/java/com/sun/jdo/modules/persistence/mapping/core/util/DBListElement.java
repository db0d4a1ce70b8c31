package com.sun.jdo.modules.persistence.mapping.core.util;

import com.sun.forte4j.modules.dbmodel.DBElement;

import java.util.List;

/**
 * List and combo box value holding a schema element; shown by the
 * element's name, or by the "unmapped" text when it holds none.
 */
public class DBListElement
{
    private final DBElement _element;
    private final String _unmappedText;

    /** Creates the "unmapped" entry. */
    public DBListElement(String unmappedText)
    {
        this(null, unmappedText);
    }

    public DBListElement(DBElement element, String unmappedText)
    {
        _element = element;
        _unmappedText = unmappedText;
    }

    /**
     * Wraps each element of the list; with addUnmapped the "unmapped" entry comes first.
     */
    public static DBListElement[] convertArray(List elements, String unmappedText, boolean addUnmapped)
    {
        int offset = addUnmapped ? 1 : 0;
        DBListElement[] result = new DBListElement[elements.size() + offset];
        if (addUnmapped) {
            result[0] = new DBListElement(unmappedText);
        }
        for (int i = 0; i < elements.size(); i++) {
            result[i + offset] = new DBListElement((DBElement) elements.get(i), unmappedText);
        }
        return result;
    }

    /** Returns the held element, or null for the "unmapped" entry. */
    public Object getFirstElement()
    {
        return _element;
    }

    public String toString()
    {
        return (_element != null) ? _element.toString() : _unmappedText;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DBListElement)) {
            return false;
        }
        DBListElement other = (DBListElement) o;
        return (_element != null) ? _element.equals(other._element)
            : (other._element == null && String.valueOf(_unmappedText).equals(String.valueOf(other._unmappedText)));
    }

    public int hashCode()
    {
        return (_element != null) ? _element.hashCode() : String.valueOf(_unmappedText).hashCode();
    }
}
