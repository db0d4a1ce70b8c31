// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.util.ArrayList;
import java.util.List;

/** The property sets of a node. */
public final class Sheet {
    public static final String PROPERTIES = "properties"; // NOI18N

    private final List sets = new ArrayList();

    public Sheet() {
    }

    /** A sheet with an empty "properties" set. */
    public static Sheet createDefault() {
        Sheet s = new Sheet();
        Set props = new Set();
        props.setName(PROPERTIES);
        props.setDisplayName("Properties"); // NOI18N
        s.put(props);
        return s;
    }

    public synchronized Set get(String name) {
        for (int i = 0; i < sets.size(); i++) {
            Set s = (Set) sets.get(i);
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** Adds the set, replacing the one of the same name; returns the replaced one. */
    public synchronized Set put(Set set) {
        Set old = get(set.getName());
        if (old != null) {
            sets.set(sets.indexOf(old), set);
        } else {
            sets.add(set);
        }
        return old;
    }

    public synchronized Node.PropertySet[] toArray() {
        return (Node.PropertySet[]) sets.toArray(new Node.PropertySet[sets.size()]);
    }

    /** A property set that can be filled. */
    public static final class Set extends Node.PropertySet {
        private final List props = new ArrayList();

        public Set() {
        }

        public synchronized Node.Property[] getProperties() {
            return (Node.Property[]) props.toArray(new Node.Property[props.size()]);
        }

        public synchronized Node.Property get(String name) {
            for (int i = 0; i < props.size(); i++) {
                Node.Property p = (Node.Property) props.get(i);
                if (p.getName().equals(name)) {
                    return p;
                }
            }
            return null;
        }

        /** Adds the property, replacing the one of the same name; returns the replaced one. */
        public synchronized Node.Property put(Node.Property p) {
            Node.Property old = get(p.getName());
            if (old != null) {
                props.set(props.indexOf(old), p);
            } else {
                props.add(p);
            }
            return old;
        }
    }
}
