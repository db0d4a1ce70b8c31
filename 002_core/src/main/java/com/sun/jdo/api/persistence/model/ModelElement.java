package com.sun.jdo.api.persistence.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Base of the persistence and mapping elements: a name and change support. Before each change
 * the owning class element is told, so that it can announce its first change with the
 * vetoable "modified" event; the class elements keep that modified flag.
 */
public abstract class ModelElement {
    private String name;
    private boolean modified;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetos = new VetoableChangeSupport(this);

    protected ModelElement(String name) {
        this.name = name;
    }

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
    protected abstract void changing() throws ModelException;

    /** True after a change since the last load or store (of a class element). */
    public boolean isModified() {
        return modified;
    }

    /** Sets the modified flag and fires "modified"; used by the model after a load or store. */
    public void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;
            try {
                fireVetoableChange("modified", Boolean.valueOf(!modified), Boolean.valueOf(modified)); // NOI18N
            } catch (ModelException ignored) {
                // the flag is set already
            }
        }
    }

    /** Fires the vetoable "modified" TRUE before the first change after a load or store. */
    protected void markModified() throws ModelException {
        if (!modified) {
            fireVetoableChange("modified", Boolean.FALSE, Boolean.TRUE); // NOI18N
            modified = true;
        }
    }

    protected static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
