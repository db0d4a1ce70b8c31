package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.ModelElement;
import com.sun.jdo.api.persistence.model.ModelException;

/**
 * Base of the persistence elements; the owning class element is told before each change.
 */
public abstract class PersistenceElement extends ModelElement {

    protected PersistenceElement(String name) {
        super(name);
    }

    /** The class element this element belongs to. */
    abstract PersistenceClassElement getOwner();

    protected void changing() throws ModelException {
        PersistenceClassElement owner = getOwner();
        if (owner != null)
            owner.markModified();
    }
}
