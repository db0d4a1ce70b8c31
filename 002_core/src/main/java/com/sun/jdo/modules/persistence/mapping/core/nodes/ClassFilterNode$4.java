package com.sun.jdo.modules.persistence.mapping.core.nodes;

class KeyClassPropertyEditor extends PersistenceFilterNode.DelegatingStringInvalidSupport {
    private final KeyClassProperty property; // outer instance
    KeyClassPropertyEditor (KeyClassProperty property) {
        this.property = property;
    }

    /**
     * @return the string for the key class name
     */
    protected String getStringValue() {
        // Returns the raw model name, never the "illegal" marker that getValue may return.
        return property.getKeyClassValue();
    }
}
