/*
 * Holds one class's key class name, persistent fields and concurrency groups, each list in
 * insertion order. The element is its own owner, so changing() marks this element itself modified.
 * Each mutator takes a snapshot of the old state, calls changing() before altering anything, then
 * fires an event carrying the old and new copies. Neither the field list nor the group list
 * accepts an equal element twice. Removing a field also removes it from every group.
 */
package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.ModelException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The persistence of one class: its key class, persistent fields and
 * concurrency groups. The name is the full class name.
 */
public class PersistenceClassElement extends PersistenceElement {
    private String keyClass;
    private final List fields = new ArrayList();
    private final List groups = new ArrayList();

    public PersistenceClassElement(String name) {
        super(name);
    }

    /**
     * Returning this makes the inherited changing() call markModified on this same element.
     */
    PersistenceClassElement getOwner() {
        return this;
    }

    public String getKeyClass() {
        return keyClass;
    }

    public void setKeyClass(String keyClass) throws ModelException {
        String old = this.keyClass;
        if (!same(old, keyClass)) {
            changing();
            this.keyClass = keyClass;
            firePropertyChange("keyClass", old, keyClass); // NOI18N
        }
    }

    public PersistenceFieldElement[] getFields() {
        return (PersistenceFieldElement[])fields.toArray(new PersistenceFieldElement[fields.size()]);
    }

    /** The persistent field of that name, or null. */
    public PersistenceFieldElement getField(String name) {
        // Linear scan that returns the first field whose name equals the argument; a null argument
        // matches nothing.
        for (Iterator i = fields.iterator(); i.hasNext();) {
            PersistenceFieldElement f = (PersistenceFieldElement)i.next();
            if (f.getName().equals(name))
                return f;
        }
        return null;
    }

    /** The relationship field of that name, or null. */
    public RelationshipElement getRelationship(String name) {
        PersistenceFieldElement f = getField(name);
        // Returns null both when no field has that name and when the field found is not a
        // relationship.
        return (f instanceof RelationshipElement) ? (RelationshipElement)f : null;
    }

    public void addField(PersistenceFieldElement field) throws ModelException {
        if (!fields.contains(field)) {
            PersistenceFieldElement[] old = getFields();
            changing();
            fields.add(field);
            firePropertyChange("fields", old, getFields()); // NOI18N
        }
    }

    /** Removes the field, also from the concurrency groups. */
    public void removeField(PersistenceFieldElement field) throws ModelException {
        if (fields.contains(field)) {
            PersistenceFieldElement[] old = getFields();
            // Because changing() runs before the removal, a vetoed first "modified" event leaves
            // the field list unchanged.
            changing();
            fields.remove(field);
            // Each group drops the field and fires its own "fields" event only if it held the
            // field; this runs before the class's own event fires.
            for (Iterator i = groups.iterator(); i.hasNext();)
                ((ConcurrencyGroupElement)i.next()).removeField(field);
            firePropertyChange("fields", old, getFields()); // NOI18N
        }
    }

    /** The concurrency groups in creation order. */
    public ConcurrencyGroupElement[] getConcurrencyGroups() {
        return (ConcurrencyGroupElement[])groups.toArray(new ConcurrencyGroupElement[groups.size()]);
    }

    public void addConcurrencyGroup(ConcurrencyGroupElement group) throws ModelException {
        // ModelElement does not override equals, so this check compares group identity, not names.
        if (!groups.contains(group)) {
            ConcurrencyGroupElement[] old = getConcurrencyGroups();
            changing();
            groups.add(group);
            firePropertyChange("concurrencyGroups", old, getConcurrencyGroups()); // NOI18N
        }
    }
}
