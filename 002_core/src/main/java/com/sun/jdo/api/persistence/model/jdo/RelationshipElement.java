package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelException;

/**
 * A persistent field that refers to other persistence-capable objects.
 * Upper bound Integer.MAX_VALUE means many; delete actions 0 none, 3 cascade;
 * update actions 0 none, 1 nullify, 2 restrict, 3 cascade, 4 aggregate.
 * The inverse is kept by name and resolved in the related class.
 */
public class RelationshipElement extends PersistenceFieldElement {
    private String elementClass;
    private String inverseName;
    private String collectionClass;
    private int lowerBound;
    private int upperBound = 1;
    private int deleteAction;
    private int updateAction;

    public RelationshipElement(String name, PersistenceClassElement declaringClass) {
        super(name, declaringClass);
    }

    public String getElementClass() {
        return elementClass;
    }

    public void setElementClass(String elementClass) throws ModelException {
        String old = this.elementClass;
        if (!same(old, elementClass)) {
            changing();
            this.elementClass = elementClass;
            firePropertyChange("elementClass", old, elementClass); // NOI18N
        }
    }

    /** The stored inverse name, even when it cannot be resolved; null = none. */
    public String getInverseRelationshipName() {
        return inverseName;
    }

    /** The inverse in the related class, or null when none or not resolvable. */
    public RelationshipElement getInverseRelationship(Model model) {
        if (inverseName == null)
            return null;
        PersistenceClassElement related = model.getPersistenceClass(model.getRelatedClass(this));
        return (related != null) ? related.getRelationship(inverseName) : null;
    }

    /**
     * Links this relationship and the inverse both ways under their current names; null clears
     * the link. An old inverse that named this relationship no longer does.
     */
    public void setInverseRelationship(RelationshipElement inverse, Model model)
            throws ModelException {
        RelationshipElement old = getInverseRelationship(model);
        setInverseRelationshipName((inverse != null) ? inverse.getName() : null);
        if (old != null && old != inverse && getName().equals(old.getInverseRelationshipName()))
            old.setInverseRelationshipName(null);
        if (inverse != null && inverse != this)
            inverse.setInverseRelationshipName(getName());
    }

    /** Stores the inverse name; null clears it. */
    public void setInverseRelationshipName(String name) throws ModelException {
        String old = inverseName;
        if (!same(old, name)) {
            changing();
            inverseName = name;
            firePropertyChange("inverseRelationship", old, name); // NOI18N
        }
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) throws ModelException {
        int old = this.lowerBound;
        if (old != lowerBound) {
            changing();
            this.lowerBound = lowerBound;
            firePropertyChange("lowerBound", Integer.valueOf(old), Integer.valueOf(lowerBound)); // NOI18N
        }
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) throws ModelException {
        int old = this.upperBound;
        if (old != upperBound) {
            changing();
            this.upperBound = upperBound;
            firePropertyChange("upperBound", Integer.valueOf(old), Integer.valueOf(upperBound)); // NOI18N
        }
    }

    public String getCollectionClass() {
        return collectionClass;
    }

    public void setCollectionClass(String collectionClass) throws ModelException {
        String old = this.collectionClass;
        if (!same(old, collectionClass)) {
            changing();
            this.collectionClass = collectionClass;
            firePropertyChange("collectionClass", old, collectionClass); // NOI18N
        }
    }

    public int getDeleteAction() {
        return deleteAction;
    }

    public void setDeleteAction(int deleteAction) throws ModelException {
        int old = this.deleteAction;
        if (old != deleteAction) {
            changing();
            this.deleteAction = deleteAction;
            firePropertyChange("deleteAction", Integer.valueOf(old), Integer.valueOf(deleteAction)); // NOI18N
        }
    }

    public int getUpdateAction() {
        return updateAction;
    }

    public void setUpdateAction(int updateAction) throws ModelException {
        int old = this.updateAction;
        if (old != updateAction) {
            changing();
            this.updateAction = updateAction;
            firePropertyChange("updateAction", Integer.valueOf(old), Integer.valueOf(updateAction)); // NOI18N
        }
    }
}
