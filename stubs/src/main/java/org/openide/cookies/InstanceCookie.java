// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.cookies;

import java.io.IOException;
import org.openide.nodes.Node;

/** Gives an instance of a class. */
public interface InstanceCookie extends Node.Cookie {
    String instanceName();

    Class instanceClass() throws IOException, ClassNotFoundException;

    Object instanceCreate() throws IOException, ClassNotFoundException;
}
