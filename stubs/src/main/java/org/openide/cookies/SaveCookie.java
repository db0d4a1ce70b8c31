// Plain stand-in for the IDE's API (org.openide.cookies), only what the module uses.
package org.openide.cookies;

import java.io.IOException;

import org.openide.nodes.Node;

/** Saves a modified data object. */
public interface SaveCookie extends Node.Cookie {
    void save() throws IOException;
}
