// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet;

import java.beans.FeatureDescriptor;

/** What a property editor is told about the property it edits; it reports whether its value is valid. */
public class PropertyEnv {
    public static final Object STATE_VALID = "valid"; // NOI18N
    public static final Object STATE_INVALID = "invalid"; // NOI18N

    private Object state = STATE_VALID;

    public PropertyEnv(FeatureDescriptor featureDescriptor) {
    }

    public Object getState() {
        return state;
    }

    public void setState(Object newState) {
        state = newState;
    }
}
