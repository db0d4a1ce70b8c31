package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.beans.PropertyEditor;

/**
 * Key class name property. A name is legal only when it is the persistence class name followed by
 * "Key", ".OID" or "$OID", with the suffix compared ignoring case.
 */
class KeyClassProperty extends PersistenceFilterNode.ModelProp {
    private final ClassFilterNode node; // outer instance
    /**
     * Creates a new instance of KeyClassProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param mappingContext the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    KeyClassProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext mappingContext) throws ModelException {
        super(name, type, writable, mappingContext);
        this.node = node;
    }

    /**
     * Returns the KeyClass name value to display in the property
     * window or table cell.
     *
     * @return the name; specifically the name of the key class, an
     * EMPTY_STRING, or "illegal" for an invalid key class name.
     */
    public Object getValue() {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        String keyClass = getKeyClassValue();
        // keyClass is non-empty only when a persistence class element exists, so pElement is not
        // null in this branch.
        if (!StringHelper.isEmpty (keyClass)) {
            String className = pElement.getName();
            boolean hasPrefix = keyClass.startsWith(className);
            // Check for the legal ".OID", "Key" or "$OID" suffixes.
            // If suffix is not one of these or no prefix then say it's illegal.
            String suffix = hasPrefix ?
                keyClass.trim().substring(className.length()) :
                keyClass.trim();
            // For class "Emp" (length 3), "EmpKey" gives suffix "Key" and "Emp$oid" gives "$oid",
            // so both are legal. "EmpId" gives "Id", and "emp.OID" or "Dept.OID" fail the
            // case-sensitive prefix test, so all three return "illegal".
            if (!hasPrefix || (!suffix.equalsIgnoreCase("Key") &&
                               !suffix.equalsIgnoreCase(".OID") &&
                               !suffix.equalsIgnoreCase("$OID")))
                return "illegal";
        }

        // A missing key class is shown as an empty string, never as null.
        return keyClass != null ? keyClass : PersistenceFilterNode.EMPTY_STRING;
    }

    /**
     * Sets the KeyClass name in the model.
     * Sets the value in the PersistenceClassElement of the owner node,
     * if there is one.
     *
     * @param obj the new key class name
     * @exception ModelException exception thrown from the
     * PersistenceClassElement.
     */
    public void setModelValue(Object obj) throws ModelException {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        // With no persistence class element, the new value is dropped without error.
        if (pElement != null)
            pElement.setKeyClass ((String)obj);
    }

    /**
     * This method encapsulates that details of determining and calling
     * the method in the ClassElement that will return the key class name.
     * If there is not PersistenceClassElement, this method will return
     * null.
     * @return the key class name for this class from the ClassElement.
     */
    final String getKeyClassValue() {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        return pElement != null ? pElement.getKeyClass() : null;
    }

    /**
     * Creates a PropertyEditor bound to this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new KeyClassPropertyEditor(this);
    }
}
