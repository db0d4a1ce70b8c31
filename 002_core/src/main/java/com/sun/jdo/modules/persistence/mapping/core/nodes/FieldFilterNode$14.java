package com.sun.jdo.modules.persistence.mapping.core.nodes;

/**
 * Edits the type as plain text, always using the raw type name, even when getValue reports
 * "illegal".
 */
class FieldFilterNode$14 extends PersistenceFilterNode.DelegatingStringInvalidSupport {

    private final FieldFilterNode$13 parent;

    FieldFilterNode$14(FieldFilterNode$13 parent) {
        this.parent = parent;
    }

    protected String getStringValue() {
        return parent.getRelatedClassValue();
    }
}
