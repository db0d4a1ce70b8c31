// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;

/** A node that passes everything to its original node, and re-tells the original's changes. */
public class FilterNode extends Node {
    private final Node original;

    public FilterNode(Node original) {
        this(original, null);
    }

    /** With null children the original's children are filtered too. */
    public FilterNode(Node original, org.openide.nodes.Children children) {
        super((children != null) ? children
              : original.isLeaf() ? org.openide.nodes.Children.LEAF : new Children(original));
        this.original = original;
        original.addNodeListener(new NodeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                firePropertyChange(ev.getPropertyName(), ev.getOldValue(), ev.getNewValue());
            }

            public void childrenChanged(Node parent) {
            }

            public void nodeDestroyed(Node node) {
                fireNodeDestroyed();
            }
        });
    }

    protected Node getOriginal() {
        return original;
    }

    public String getName() {
        return original.getName();
    }

    public void setName(String s) {
        original.setName(s);
    }

    public String getDisplayName() {
        return original.getDisplayName();
    }

    public void setDisplayName(String s) {
        original.setDisplayName(s);
    }

    public String getShortDescription() {
        return original.getShortDescription();
    }

    public void setShortDescription(String s) {
        original.setShortDescription(s);
    }

    public Image getIcon(int type) {
        return original.getIcon(type);
    }

    public Image getOpenedIcon(int type) {
        return original.getOpenedIcon(type);
    }

    public HelpCtx getHelpCtx() {
        return original.getHelpCtx();
    }

    public boolean canRename() {
        return original.canRename();
    }

    public boolean canDestroy() {
        return original.canDestroy();
    }

    public void destroy() throws IOException {
        original.destroy();
    }

    public SystemAction[] getActions() {
        return original.getActions();
    }

    public SystemAction getDefaultAction() {
        return original.getDefaultAction();
    }

    public Node.PropertySet[] getPropertySets() {
        return original.getPropertySets();
    }

    public Node.Cookie getCookie(Class type) {
        return original.getCookie(type);
    }

    public NewType[] getNewTypes() {
        return original.getNewTypes();
    }

    public Node cloneNode() {
        return new FilterNode(this);
    }

    /** Equal to its original and to other filters of the same original. */
    public boolean equals(Object o) {
        return this == o || original.equals(o)
            || (o instanceof FilterNode && original.equals(((FilterNode) o).original));
    }

    public int hashCode() {
        return original.hashCode();
    }

    /** Children following the original's children; each key is an original child node. */
    public static class Children extends org.openide.nodes.Children.Keys {
        protected Node original;

        public Children(Node original) {
            this.original = original;
        }

        /**
         * The listener added here stays on the original, as nothing here overrides removeNotify;
         * the IDE's FilterNode.Children clears its keys and detaches its listener in removeNotify.
         */
        protected void addNotify() {
            original.addNodeListener(new NodeListener() {
                public void propertyChange(PropertyChangeEvent ev) {
                }

                public void childrenChanged(Node parent) {
                    updateKeys();
                }

                public void nodeDestroyed(Node node) {
                }
            });
            updateKeys();
        }

        private void updateKeys() {
            setKeys(original.getChildren().getNodes());
        }

        /** One copy of the original child. */
        protected Node[] createNodes(Object key) {
            return new Node[] { copyNode((Node) key) };
        }

        protected Node copyNode(Node node) {
            return node.cloneNode();
        }
    }
}
