// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

import java.beans.PropertyEditorSupport;

/** The IDE's editor of a Type from its source text; found for Type by the JavaBeans naming convention. */
public class TypeEditor extends PropertyEditorSupport {
    public void setAsText(String text) {
        setValue(Type.parse(text));
    }
}
