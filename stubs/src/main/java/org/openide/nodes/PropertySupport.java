// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.lang.reflect.InvocationTargetException;

/** A node property with fixed name, type, texts and access. */
public abstract class PropertySupport extends Node.Property {
    private final boolean canR;
    private final boolean canW;

    public PropertySupport(String name, Class type, String displayName, String shortDescription,
                           boolean canR, boolean canW) {
        super(type);
        setName(name);
        setDisplayName(displayName);
        setShortDescription(shortDescription);
        this.canR = canR;
        this.canW = canW;
    }

    public boolean canRead() {
        return canR;
    }

    public boolean canWrite() {
        return canW;
    }

    /** A read only property. */
    public static abstract class ReadOnly extends PropertySupport {
        public ReadOnly(String name, Class type, String displayName, String shortDescription) {
            super(name, type, displayName, shortDescription, true, false);
        }

        public void setValue(Object val) throws IllegalAccessException {
            throw new IllegalAccessException("Cannot write to ReadOnly property"); // NOI18N
        }
    }

    /** A readable and writable property. */
    public static abstract class ReadWrite extends PropertySupport {
        public ReadWrite(String name, Class type, String displayName, String shortDescription) {
            super(name, type, displayName, shortDescription, true, true);
        }
    }

    /** The name of a node; writable when the node can be renamed. */
    public static final class Name extends PropertySupport {
        private final Node node;

        public Name(Node node) {
            super(Node.PROP_NAME, String.class, "Name", "Name of the item", true, node.canRename()); // NOI18N
            this.node = node;
        }

        public Object getValue() {
            return node.getName();
        }

        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException,
                                                 InvocationTargetException {
            if (!canWrite()) {
                throw new IllegalAccessException();
            }
            if (!(val instanceof String)) {
                throw new IllegalArgumentException();
            }
            node.setName((String) val);
        }
    }
}
