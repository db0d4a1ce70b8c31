// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet;

import java.beans.PropertyEditor;

/** A property editor that is given the environment of the property it edits. */
public interface ExPropertyEditor extends PropertyEditor {
    void attachEnv(PropertyEnv env);
}
