package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.ModelException;

/**
 * A persistent field of a class; the name is the simple field name.
 */
public class PersistenceFieldElement extends PersistenceElement {
    private final PersistenceClassElement declaringClass;
    private boolean key;

    public PersistenceFieldElement(String name, PersistenceClassElement declaringClass) {
        super(name);
        this.declaringClass = declaringClass;
    }

    PersistenceClassElement getOwner() {
        return declaringClass;
    }

    public PersistenceClassElement getDeclaringClass() {
        return declaringClass;
    }

    /** 0 = persistent; the model holds persistent fields only. */
    public int getPersistenceType() {
        return 0;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) throws ModelException {
        if (this.key != key) {
            changing();
            this.key = key;
            firePropertyChange("key", Boolean.valueOf(!key), Boolean.valueOf(key)); // NOI18N
        }
    }
}
