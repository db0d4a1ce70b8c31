// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

import java.util.Arrays;

/** A java type: primitive, class or array; written in full source form. */
public final class Type {
    private static final String[] PRIMITIVES = {"boolean", "byte", "char", "double", "float", "int", "long", "short", "void"};

    private final String primitive;
    private final Identifier className;
    private final Type elementType;

    private Type(String primitive, Identifier className, Type elementType) {
        this.primitive = primitive;
        this.className = className;
        this.elementType = elementType;
    }

    /** Parses "int", "java.util.Collection" or "pkg.Emp[]". */
    public static Type parse(String text) {
        text = text.trim();
        if (text.endsWith("[]")) {
            return createArray(parse(text.substring(0, text.length() - 2)));
        }
        if (Arrays.binarySearch(PRIMITIVES, text) >= 0) {
            return new Type(text, null, null);
        }
        return createClass(Identifier.create(text));
    }

    public static Type createClass(Identifier name) {
        return new Type(null, name, null);
    }

    static Type createArray(Type element) {
        return new Type(null, null, element);
    }

    public boolean isPrimitive() {
        return primitive != null;
    }

    public boolean isArray() {
        return elementType != null;
    }

    /** The element type of an array type, else null. */
    public Type getElementType() {
        return elementType;
    }

    /** The class name of a class type, else null. */
    public Identifier getClassName() {
        return className;
    }

    public String toString() {
        return primitive != null ? primitive : className != null ? className.getFullName() : elementType + "[]";
    }

    public boolean equals(Object o) {
        return o instanceof Type && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
