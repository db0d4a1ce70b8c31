package com.sun.jdo.api.persistence.model.jdo;

/**
 * An element that holds persistence fields.
 */
public interface FieldElementHolder {
    /** The held fields in display order, never null. */
    PersistenceFieldElement[] getFields();
}
