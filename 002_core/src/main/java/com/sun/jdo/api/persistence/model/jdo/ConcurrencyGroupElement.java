/*
 * Keeps an ordered list of persistent fields for one concurrency group, with no field listed
 * twice, and remembers the class element that owns the group. Additions go through changing(),
 * which marks the owning class modified. Removals come only from the class's own removeField,
 * which has already announced the change.
 */
package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.impl.ConcurrencyGroupElementImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of persistent fields of a class.
 */
public class ConcurrencyGroupElement extends PersistenceElement implements FieldElementHolder {
    private final PersistenceClassElement declaringClass;
    private final List fields = new ArrayList();

    public ConcurrencyGroupElement(ConcurrencyGroupElementImpl impl,
            PersistenceClassElement declaringClass) throws ModelException {
        super(impl.getName());
        this.declaringClass = declaringClass;
    }

    PersistenceClassElement getOwner() {
        return declaringClass;
    }

    public PersistenceFieldElement[] getFields() {
        return (PersistenceFieldElement[])fields.toArray(new PersistenceFieldElement[fields.size()]);
    }

    /**
     * Adds each entry that is not yet held, in array order; a null array adds nothing. Because
     * contains is checked against the growing list, a field repeated in the array is added only
     * once. A single "fields" event covers the whole call and fires only if the count grew. For
     * example, holding {a} and adding {a, b, b} fires old {a}, new {a, b}.
     */
    public void addFields(PersistenceFieldElement[] added) throws ModelException {
        PersistenceFieldElement[] old = getFields();
        for (int i = 0; added != null && i < added.length; i++) {
            if (!fields.contains(added[i])) {
                changing();
                fields.add(added[i]);
            }
        }
        if (old.length != fields.size())
            firePropertyChange("fields", old, getFields()); // NOI18N
    }

    /** Drops a field that is no longer persistent; the class has announced the change. */
    void removeField(PersistenceFieldElement field) {
        // No changing() call here, because the calling class element made it before touching any
        // group.
        PersistenceFieldElement[] old = getFields();
        if (fields.remove(field))
            firePropertyChange("fields", old, getFields()); // NOI18N
    }
}
