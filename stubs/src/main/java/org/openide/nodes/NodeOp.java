// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

/** Node helpers. */
public final class NodeOp {
    private NodeOp() {
    }

    /** The top node above the node (the node itself when it has no parent). */
    public static Node findRoot(Node node) {
        for (Node p = node.getParentNode(); p != null; p = p.getParentNode()) {
            node = p;
        }
        return node;
    }

    /** The child of that name, or null. */
    public static Node findChild(Node node, String name) {
        return node.getChildren().findChild(name);
    }
}
