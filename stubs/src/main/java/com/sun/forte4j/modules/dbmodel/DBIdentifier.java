// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

/** Name of a schema element: full ("db/orders.EMP") and bare ("EMP"). */
public final class DBIdentifier {
    private final String fullName;

    private DBIdentifier(String fullName) {
        this.fullName = fullName;
    }

    public static DBIdentifier create(String fullName) {
        return new DBIdentifier(fullName);
    }

    public String getFullName() {
        return fullName;
    }

    /** The text after the last '/' or '.' of the full name. */
    public String getName() {
        return fullName.substring(Math.max(fullName.lastIndexOf('/'), fullName.lastIndexOf('.')) + 1);
    }

    public String toString() {
        return getName();
    }
}
