// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet;

import java.beans.PropertyEditorSupport;

/**
 * The String editor that the IDE's property sheet registers at start-up
 * (PropertyEditorManager.registerEditor(String.class, StringEditor.class)): the text is the value.
 */
public class StringEditor extends PropertyEditorSupport implements ExPropertyEditor {

    public void attachEnv(PropertyEnv env) {
    }

    public void setAsText(String text) {
        setValue(text);
    }
}
