// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util.actions;

import org.openide.nodes.Node;

/** A node action enabled by the nodes having given cookies. */
public abstract class CookieAction extends NodeAction {
    /** Exactly one node has a cookie. */
    public static final int MODE_ONE = 0x01;
    /** Some but not all nodes have a cookie. */
    public static final int MODE_SOME = 0x02;
    /** All nodes have a cookie. */
    public static final int MODE_ALL = 0x04;
    /** One node is given and it has a cookie. */
    public static final int MODE_EXACTLY_ONE = 0x08;
    /** At least one node has a cookie. */
    public static final int MODE_ANY = 0x07;

    protected abstract int mode();

    /** A node qualifies when it has a cookie of one of these classes. */
    protected abstract Class[] cookieClasses();

    protected boolean enable(Node[] nodes) {
        if (nodes == null || nodes.length == 0) {
            return false;
        }
        Class[] cookies = cookieClasses();
        int supported = 0;
        for (int i = 0; i < nodes.length; i++) {
            for (int j = 0; j < cookies.length; j++) {
                if (nodes[i].getCookie(cookies[j]) != null) {
                    supported++;
                    break;
                }
            }
        }
        int m = mode();
        return ((m & MODE_EXACTLY_ONE) != 0 && nodes.length == 1 && supported == 1)
            || ((m & MODE_ONE) != 0 && supported == 1)
            || ((m & MODE_SOME) != 0 && supported > 0 && supported < nodes.length)
            || ((m & MODE_ALL) != 0 && supported == nodes.length);
    }
}
