package com.sun.jdo.api.persistence.model.jdo;

import com.sun.jdo.api.persistence.model.ModelException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Base of the persistence elements: a name and change support. Before each
 * change the owning class element is told, so that it can announce its first
 * change with the vetoable "modified" event.
 */
public abstract class PersistenceElement {
    private String name;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetos = new VetoableChangeSupport(this);

    protected PersistenceElement(String name) {
        this.name = name;
    }

    /** The class element this element belongs to. */
    abstract PersistenceClassElement getOwner();

    public String getName() {
        return name;
    }

    public void setName(String name) throws ModelException {
        String old = this.name;
        if (!same(old, name)) {
            changing();
            this.name = name;
            firePropertyChange("name", old, name); // NOI18N
        }
    }

    public String toString() {
        return name;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetos.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        vetos.removeVetoableChangeListener(l);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }

    /** Fires a vetoable change; a veto becomes a ModelException with the veto's message. */
    protected void fireVetoableChange(String property, Object oldValue, Object newValue)
            throws ModelException {
        try {
            vetos.fireVetoableChange(property, oldValue, newValue);
        } catch (PropertyVetoException e) {
            throw new ModelException(e.getMessage());
        }
    }

    /** Called before each change of this element. */
    protected void changing() throws ModelException {
        PersistenceClassElement owner = getOwner();
        if (owner != null)
            owner.markModified();
    }

    static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
