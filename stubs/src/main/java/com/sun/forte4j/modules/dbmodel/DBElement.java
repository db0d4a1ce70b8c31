// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

import org.openide.nodes.Node;

/** An element of a schema, identified by its full name. */
public abstract class DBElement implements Node.Cookie, Comparable {
    private final DBIdentifier name;

    DBElement(String fullName) {
        name = DBIdentifier.create(fullName);
    }

    public DBIdentifier getName() {
        return name;
    }

    /** Elements of the same kind and full name are equal, whichever load they come from. */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((DBElement) o).name.getFullName().equals(name.getFullName());
    }

    public int hashCode() {
        return name.getFullName().hashCode();
    }

    public int compareTo(Object o) {
        return name.getFullName().compareTo(((DBElement) o).name.getFullName());
    }

    public String toString() {
        return name.getName();
    }
}
