// Plain stand-in for the IDE's API (org.openide.text), only what the module uses.
package org.openide.text;

/** A line of a document that can be shown in its editor. */
public abstract class Line {
    /** Opens the editor and puts the caret at the column of this line. */
    public abstract void show(int kind, int column);

    /** The lines of one document. */
    public abstract static class Set {
        /** The line of the given 0-based number. */
        public abstract Line getCurrent(int line);
    }
}
