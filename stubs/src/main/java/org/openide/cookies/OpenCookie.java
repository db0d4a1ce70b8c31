// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.cookies;

import org.openide.nodes.Node;

/** Opens an object (e.g. in an editor). */
public interface OpenCookie extends Node.Cookie {
    void open();
}
