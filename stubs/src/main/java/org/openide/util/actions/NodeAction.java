// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util.actions;

import java.awt.event.ActionEvent;
import org.openide.nodes.Node;

/** An action over nodes. */
public abstract class NodeAction extends SystemAction {
    /** Whether the action can run on these nodes. */
    protected abstract boolean enable(Node[] activatedNodes);

    protected abstract void performAction(Node[] activatedNodes);

    /** The nodes are the event's source (a Node or a Node[]); runs when enabled for them. */
    public void actionPerformed(ActionEvent ev) {
        Object src = (ev == null) ? null : ev.getSource();
        Node[] nodes = (src instanceof Node[]) ? (Node[]) src
            : (src instanceof Node) ? new Node[] { (Node) src } : new Node[0];
        if (enable(nodes)) {
            performAction(nodes);
        }
    }
}
