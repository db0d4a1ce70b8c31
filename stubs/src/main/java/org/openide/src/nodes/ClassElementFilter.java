// Plain stand-in for the IDE's API (org.openide.src.nodes), only what the module uses.
package org.openide.src.nodes;

/** Which kinds of class members children show, in which order (masks of the kinds). */
public class ClassElementFilter {
    public static final int FIELD = 4;

    private int[] order;

    public void setOrder(int[] order) {
        this.order = order;
    }

    /** The masks in showing order; null shows every kind. */
    public int[] getOrder() {
        return order;
    }
}
