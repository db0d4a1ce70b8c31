// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

/** A name in the source: full ("pkg.Emp") and simple ("Emp"). Equal by full name. */
public final class Identifier {
    private final String fullName;
    private final int status;

    Identifier(String fullName, int status) {
        this.fullName = fullName;
        this.status = status;
    }

    /** A resolved identifier of the given full name. */
    public static Identifier create(String fullName) {
        return new Identifier(fullName, 2);
    }

    public String getName() {
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    public String getFullName() {
        return fullName;
    }

    /** 2 when the name was resolved to a class, 1 when it is kept as written (0 would be not yet resolved). */
    public int getResolutionStatus() {
        return status;
    }

    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).fullName.equals(fullName);
    }

    public int hashCode() {
        return fullName.hashCode();
    }

    public String toString() {
        return fullName;
    }
}
