// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The child nodes of a node; built lazily when first asked for. */
public abstract class Children {
    /** The children of leaf nodes: always empty. */
    public static final Children LEAF = new Array() {
        public boolean add(Node[] arr) {
            return false;
        }
    };

    private Node parent;
    private List nodes = new ArrayList();
    private boolean initialized;

    protected Children() {
    }

    final void attachTo(Node n) {
        if (this == LEAF) {
            return;
        }
        if (parent != null && parent != n) {
            throw new IllegalStateException("Children already belong to " + parent); // NOI18N
        }
        parent = n;
    }

    /** The node owning these children. */
    public final Node getNode() {
        return parent;
    }

    public Node[] getNodes() {
        boolean init;
        synchronized (this) {
            init = !initialized;
            initialized = true;
        }
        if (init) {
            addNotify();
        }
        synchronized (this) {
            return (Node[]) nodes.toArray(new Node[nodes.size()]);
        }
    }

    public final int getNodesCount() {
        return getNodes().length;
    }

    /** The child of that name, or null. */
    public Node findChild(String name) {
        Node[] arr = getNodes();
        for (int i = 0; i < arr.length; i++) {
            if (name != null && name.equals(arr[i].getName())) {
                return arr[i];
            }
        }
        return null;
    }

    public abstract boolean add(Node[] arr);

    public abstract boolean remove(Node[] arr);

    /** Called before the nodes are first needed. */
    protected void addNotify() {
    }

    protected void removeNotify() {
    }

    /** Replaces the nodes, adopting the new ones, and tells the parent's listeners. */
    final void setNodes(List newNodes) {
        synchronized (this) {
            for (int i = 0; i < nodes.size(); i++) {
                Node n = (Node) nodes.get(i);
                if (!newNodes.contains(n) && n.parentChildren == this) {
                    n.parentChildren = null;
                }
            }
            for (int i = 0; i < newNodes.size(); i++) {
                ((Node) newNodes.get(i)).parentChildren = this;
            }
            nodes = new ArrayList(newNodes);
        }
        if (parent != null) {
            parent.fireChildrenChanged();
        }
    }

    final synchronized List currentNodes() {
        return new ArrayList(nodes);
    }

    /** Children kept as an explicit list. */
    public static class Array extends Children {
        public Array() {
        }

        public boolean add(Node[] arr) {
            List l = currentNodes();
            l.addAll(Arrays.asList(arr));
            setNodes(l);
            return true;
        }

        public boolean remove(Node[] arr) {
            List l = currentNodes();
            boolean changed = l.removeAll(Arrays.asList(arr));
            setNodes(l);
            return changed;
        }
    }

    /** Children made from keys: each key gives its nodes through createNodes; nodes added by add(..) follow them. */
    public static abstract class Keys extends Array {
        private List keys = new ArrayList();
        private Map keyNodes = new HashMap();
        private final List added = new ArrayList();

        public Keys() {
        }

        protected final void setKeys(Collection keysSet) {
            synchronized (this) {
                keys = new ArrayList(keysSet);
            }
            refresh();
        }

        protected final void setKeys(Object[] keysSet) {
            setKeys(Arrays.asList(keysSet));
        }

        /** Adds nodes after the key nodes; they stay across setKeys. */
        public boolean add(Node[] arr) {
            synchronized (this) {
                added.addAll(Arrays.asList(arr));
            }
            refresh();
            return true;
        }

        /** Removes nodes added by add(..). */
        public boolean remove(Node[] arr) {
            boolean changed;
            synchronized (this) {
                changed = added.removeAll(Arrays.asList(arr));
            }
            if (changed) {
                refresh();
            }
            return changed;
        }

        /** The nodes for the key; null for none. */
        protected abstract Node[] createNodes(Object key);

        private void refresh() {
            List ks;
            Map old;
            synchronized (this) {
                ks = keys;
                old = keyNodes;
            }
            Map map = new HashMap();
            List l = new ArrayList();
            for (int i = 0; i < ks.size(); i++) {
                Object k = ks.get(i);
                Node[] ns = (Node[]) map.get(k);
                if (ns == null) {
                    ns = (Node[]) old.get(k);
                    if (ns == null) {
                        ns = createNodes(k);
                    }
                    if (ns == null) {
                        ns = new Node[0];
                    }
                    map.put(k, ns);
                    l.addAll(Arrays.asList(ns));
                }
            }
            synchronized (this) {
                keyNodes = map;
                l.addAll(added);
            }
            setNodes(l);
        }
    }
}
