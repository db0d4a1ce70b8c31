// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.beans.PropertyChangeListener;

/** Hears a node's property changes, changes of its children and its destruction. */
public interface NodeListener extends PropertyChangeListener {
    /** The node's children were added, removed or reordered. */
    void childrenChanged(Node parent);

    void nodeDestroyed(Node node);
}
