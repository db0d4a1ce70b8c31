package com.sun.jdo.api.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;

/**
 * The state of a class's mapping: its table state and its field holder state.
 */
public class ClassState {
    private final MappingClassElement mappingClass;
    private TableState tableState;
    private FieldHolderState fieldHolderState;

    public ClassState(MappingClassElement mappingClass) {
        this(mappingClass, new TableState(mappingClass));
    }

    public ClassState(MappingClassElement mappingClass, TableState tableState) {
        this.mappingClass = mappingClass;
        this.tableState = tableState;
    }

    /** The table state last stored (the same object). */
    public TableState getTableState() {
        return tableState;
    }

    public void setTableState(TableState tableState) {
        this.tableState = tableState;
    }

    public FieldHolderState getFieldHolderState() {
        if (fieldHolderState == null)
            fieldHolderState = new FieldHolderState(this);
        return fieldHolderState;
    }

    public MappingClassElement getMappingClassElement() {
        return mappingClass;
    }
}
