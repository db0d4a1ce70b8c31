// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

/** A field of a class; its name is the simple field name. */
public class FieldElement extends MemberElement {
    final ClassElement declaringClass;
    Type type;
    /** Text bounds of the declared type. */
    int typeStart = -1, typeEnd = -1;

    FieldElement(ClassElement declaringClass, Identifier name) {
        super(name);
        this.declaringClass = declaringClass;
    }

    public Type getType() {
        return type;
    }

    /** Sets the type and its text in the declaration; fires "type". */
    public void setType(Type newType) throws SourceException {
        sync();
        Type old = type;
        if (newType.equals(old)) {
            return;
        }
        type = newType;
        editText(typeStart, typeEnd, newType.toString());
        firePropertyChange("type", old, newType); // NOI18N
    }

    public ClassElement getDeclaringClass() {
        return declaringClass;
    }

    SourceElement findSource() {
        return declaringClass.getSource();
    }
}
