// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.propertysheet.editors;

/** A custom editor component that hands back the value it edited. */
public interface EnhancedCustomPropertyEditor {
    /** The edited value; IllegalStateException if it is not acceptable. */
    Object getPropertyValue() throws IllegalStateException;
}
