// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

/** A top-level class of a source; its name is full ("pkg.Emp"). Fires "fields" when fields come or go. */
public class ClassElement extends MemberElement {
    final SourceElement source;
    FieldElement[] fields = new FieldElement[0];

    ClassElement(SourceElement source, Identifier name) {
        super(name);
        this.source = source;
    }

    public SourceElement getSource() {
        return source;
    }

    public FieldElement[] getFields() {
        return (FieldElement[]) fields.clone();
    }

    /** The field of the given simple name, or null. */
    public FieldElement getField(Identifier fieldName) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().getName().equals(fieldName.getName())) {
                return fields[i];
            }
        }
        return null;
    }

    SourceElement findSource() {
        return source;
    }
}
