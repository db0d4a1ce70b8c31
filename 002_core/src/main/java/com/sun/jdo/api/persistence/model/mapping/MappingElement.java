package com.sun.jdo.api.persistence.model.mapping;

import com.sun.jdo.api.persistence.model.ModelElement;
import com.sun.jdo.api.persistence.model.ModelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the mapping elements; the owning class element is told before each change.
 */
public abstract class MappingElement extends ModelElement {

    protected MappingElement(String name) {
        super(name);
    }

    /** The class element this element belongs to. */
    abstract MappingClassElement getOwner();

    protected void changing() throws ModelException {
        MappingClassElement owner = getOwner();
        if (owner != null)
            owner.markModified();
    }

    /** Equality of two lists of String[2] pairs (null = empty). */
    static boolean samePairs(List a, List b) {
        int n = (a == null) ? 0 : a.size();
        if (n != ((b == null) ? 0 : b.size()))
            return false;
        for (int i = 0; i < n; i++)
            if (!Arrays.equals((Object[])a.get(i), (Object[])b.get(i)))
                return false;
        return true;
    }

    /** A deep copy of a list of String[2] pairs. */
    static List copyPairs(List pairs) {
        List copy = new ArrayList();
        for (Iterator i = (pairs != null) ? pairs.iterator() : copy.iterator(); i.hasNext();) {
            String[] row = (String[])i.next();
            copy.add(new String[] {row[0], row[1]});
        }
        return copy;
    }
}
