// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet;

import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** What a property editor is told about the property it edits; it reports whether its value is valid. */
public class PropertyEnv {
    public static final Object STATE_VALID = "valid"; // NOI18N
    public static final Object STATE_INVALID = "invalid"; // NOI18N

    private Object state = STATE_VALID;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public PropertyEnv(FeatureDescriptor featureDescriptor) {
    }

    public Object getState() {
        return state;
    }

    public void setState(Object newState) {
        Object old = state;
        state = newState;
        support.firePropertyChange("state", old, newState); // NOI18N
    }

    /** Hears the "state" changes (the property sheet enables OK by them). */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }
}
