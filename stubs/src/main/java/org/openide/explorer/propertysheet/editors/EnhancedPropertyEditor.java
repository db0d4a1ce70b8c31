// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet.editors;

import java.awt.Component;
import java.beans.PropertyEditor;

/** A property editor that may edit in place in the property sheet. */
public interface EnhancedPropertyEditor extends PropertyEditor {
    Component getInPlaceCustomEditor();

    boolean hasInPlaceCustomEditor();

    boolean supportsEditingTaggedValues();
}
