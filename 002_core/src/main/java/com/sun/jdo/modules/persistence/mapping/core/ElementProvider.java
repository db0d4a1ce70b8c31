package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;

import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.Element;
import org.openide.src.FieldElement;
import org.openide.src.Identifier;

/**
 * Gives the persistence and mapping elements of java class and field elements.
 */
public class ElementProvider
    implements Node.Cookie
{
    public ElementProvider()
    {
    }

    public PersistenceElement getPersistenceElement(Element element)
    {
        return getPersistenceElement(element, null);
    }

    /**
     * @param oldName the element's name before a rename, or null for its current name
     * @return the persistence class or field, or null if it is not persistent
     */
    public PersistenceElement getPersistenceElement(Element element, Identifier oldName)
    {
        String className = getClassName(element, oldName);
        PersistenceClassElement pce = (className == null) ? null : getModel(element).getPersistenceClass(className);
        if (pce != null && element instanceof FieldElement) {
            return pce.getField(getFieldName(element, oldName));
        }
        return pce;
    }

    public MappingElement getMappingElement(Element element)
    {
        return getMappingElement(element, null);
    }

    /**
     * @param oldName the element's name before a rename, or null for its current name
     * @return the mapping class or field, or null if it is not mapped
     */
    public MappingElement getMappingElement(Element element, Identifier oldName)
    {
        String className = getClassName(element, oldName);
        MappingClassElement mce = (className == null) ? null : getModel(element).getMappingClass(className);
        if (mce != null && element instanceof FieldElement) {
            return mce.getField(getFieldName(element, oldName));
        }
        return mce;
    }

    /** Returns the full name of the class (of a field: its declaring class), or null. */
    private String getClassName(Element element, Identifier oldName)
    {
        if (element instanceof ClassElement) {
            return ((oldName != null) ? oldName : ((ClassElement) element).getName()).getFullName();
        }
        if (element instanceof FieldElement) {
            ClassElement ce = ((FieldElement) element).getDeclaringClass();
            return (ce == null) ? null : ce.getName().getFullName();
        }
        return null;
    }

    private String getFieldName(Element element, Identifier oldName)
    {
        return ((oldName != null) ? oldName : ((FieldElement) element).getName()).getName();
    }

    /** Returns the model of the element's data object, else the default model. */
    private Model getModel(Element element)
    {
        Node.Cookie mdo = element.getCookie(MappingDataObject.class);
        return (mdo instanceof MappingDataObject)
            ? ((MappingDataObject) mdo).getMappingContext().getModel()
            : MappingContextFactory.getDefaultModel();
    }
}
