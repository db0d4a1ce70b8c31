package com.sun.jdo.api.persistence.model.mapping;

import com.sun.jdo.api.persistence.model.ModelException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the mapping elements: a name and change support. Before each change
 * the owning class element is told, so that it can announce its first change
 * with the vetoable "modified" event.
 */
public abstract class MappingElement {
    private String name;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetos = new VetoableChangeSupport(this);

    protected MappingElement(String name) {
        this.name = name;
    }

    /** The class element this element belongs to. */
    abstract MappingClassElement getOwner();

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
        MappingClassElement owner = getOwner();
        if (owner != null)
            owner.markModified();
    }

    static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /** Equality of two lists of String[2] pairs (null = empty). */
    static boolean samePairs(List a, List b) {
        int n = (a == null) ? 0 : a.size();
        if (n != ((b == null) ? 0 : b.size()))
            return false;
        for (int i = 0; i < n; i++)
            if (!Arrays.equals((Object[])a.get(i), (Object[])b.get(i)))
                return false;
        return true;
    }

    /** A deep copy of a list of String[2] pairs. */
    static List copyPairs(List pairs) {
        List copy = new ArrayList();
        for (Iterator i = (pairs != null) ? pairs.iterator() : copy.iterator(); i.hasNext();) {
            String[] row = (String[])i.next();
            copy.add(new String[] {row[0], row[1]});
        }
        return copy;
    }
}
