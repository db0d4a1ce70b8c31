// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer.view;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerPanel;
import org.openide.nodes.Node;
import org.openide.nodes.NodeListener;
import org.openide.util.actions.SystemAction;

/**
 * A tree over the nodes of the explorer manager of the enclosing ExplorerPanel. Selection
 * in the tree and the manager's selected nodes follow each other.
 */
public class BeanTreeView extends JScrollPane {
    protected JTree tree;
    private NodeModel model = new NodeModel(null);
    private final PropertyChangeListener managerListener = e -> managerChanged(e);
    private ExplorerManager manager;
    private boolean defaultActionAllowed = true;
    private boolean popupAllowed = true;
    private boolean synchronizing;

    public BeanTreeView() {
        tree = new JTree(model);
        tree.setCellRenderer(new NodeRenderer());
        tree.addTreeSelectionListener(e -> treeSelectionChanged());
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouse(e);
            }

            public void mouseReleased(MouseEvent e) {
                mouse(e);
            }
        });
        setViewportView(tree);
    }

    public void setDefaultActionAllowed(boolean value) {
        defaultActionAllowed = value;
    }

    public void setPopupAllowed(boolean value) {
        popupAllowed = value;
    }

    /** Joins the manager of the nearest enclosing ExplorerPanel. */
    public void addNotify() {
        super.addNotify();
        Component c = getParent();
        while (c != null && !(c instanceof ExplorerPanel)) {
            c = c.getParent();
        }
        ExplorerManager found = (c == null) ? null : ((ExplorerPanel) c).getExplorerManager();
        if (found != manager) {
            if (manager != null) {
                manager.removePropertyChangeListener(managerListener);
            }
            manager = found;
            if (manager != null) {
                manager.addPropertyChangeListener(managerListener);
                setRoot(manager.getRootContext());
                showExplored();
                showSelection();
            }
        }
    }

    private void managerChanged(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        if (ExplorerManager.PROP_ROOT_CONTEXT.equals(name)) {
            setRoot(manager.getRootContext());
        } else if (ExplorerManager.PROP_EXPLORED_CONTEXT.equals(name)) {
            showExplored();
        } else if (ExplorerManager.PROP_SELECTED_NODES.equals(name)) {
            showSelection();
        }
    }

    /** A new model over the root: the tree forgets the old nodes. */
    private void setRoot(Node root) {
        model.detach();
        model = new NodeModel(root);
        tree.setModel(model);
    }

    private void showExplored() {
        TreePath path = model.pathOf(manager.getExploredContext());
        if (path != null) {
            tree.expandPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    private void showSelection() {
        if (synchronizing) {
            return;
        }
        synchronizing = true;
        try {
            Node[] nodes = manager.getSelectedNodes();
            List paths = new ArrayList();
            for (int i = 0; i < nodes.length; i++) {
                TreePath p = model.pathOf(nodes[i]);
                if (p != null) {
                    paths.add(p);
                }
            }
            tree.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
            if (!paths.isEmpty()) {
                tree.scrollPathToVisible((TreePath) paths.get(0));
            }
        } finally {
            synchronizing = false;
        }
    }

    private void treeSelectionChanged() {
        if (synchronizing || manager == null) {
            return;
        }
        TreePath[] paths = tree.getSelectionPaths();
        Node[] nodes = new Node[(paths == null) ? 0 : paths.length];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = (Node) paths[i].getLastPathComponent();
        }
        synchronizing = true;
        try {
            manager.setSelectedNodes(nodes);
        } catch (PropertyVetoException ex) {
            synchronizing = false;
            showSelection();
        } finally {
            synchronizing = false;
        }
    }

    /** Double click runs the node's default action; the popup trigger shows its actions. */
    private void mouse(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        Node node = (Node) path.getLastPathComponent();
        if (e.isPopupTrigger() && popupAllowed) {
            tree.setSelectionPath(path);
            final Node[] nodes = (manager != null) ? manager.getSelectedNodes() : new Node[] { node };
            SystemAction[] actions = node.getActions();
            JPopupMenu menu = new JPopupMenu();
            for (int i = 0; i < actions.length; i++) {
                final SystemAction a = actions[i];
                if (a == null) {
                    menu.addSeparator();
                    continue;
                }
                JMenuItem item = new JMenuItem(a.getName());
                item.setEnabled(a.isEnabled());
                item.addActionListener(ev -> a.actionPerformed(new ActionEvent(nodes, ActionEvent.ACTION_PERFORMED, a.getName())));
                menu.add(item);
            }
            menu.show(tree, e.getX(), e.getY());
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 2 && defaultActionAllowed) {
            SystemAction a = node.getDefaultAction();
            if (a != null && a.isEnabled()) {
                a.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, a.getName()));
            }
        }
    }

    /** The tree model: each tree node is a Node, its children are getChildren().getNodes(). */
    private class NodeModel implements TreeModel, NodeListener {
        private final Node root;
        private final List listeners = new ArrayList();
        private final Map listened = new IdentityHashMap();

        NodeModel(Node root) {
            this.root = root;
        }

        /** Stops listening to the nodes. */
        void detach() {
            for (Iterator it = listened.keySet().iterator(); it.hasNext(); ) {
                ((Node) it.next()).removeNodeListener(this);
            }
            listened.clear();
        }

        /** The path from the root to the node, or null if it is not under the root. */
        TreePath pathOf(Node node) {
            List list = new ArrayList();
            for (Node n = node; n != null; n = n.getParentNode()) {
                list.add(0, n);
                if (n == root) {
                    return new TreePath(list.toArray());
                }
            }
            return null;
        }

        private Node[] children(Object parent) {
            Node n = (Node) parent;
            Node[] arr = n.getChildren().getNodes();
            if (!listened.containsKey(n)) {
                listened.put(n, n);
                n.addNodeListener(this);
            }
            return arr;
        }

        public Object getRoot() {
            return root;
        }

        public Object getChild(Object parent, int index) {
            return children(parent)[index];
        }

        public int getChildCount(Object parent) {
            return children(parent).length;
        }

        public boolean isLeaf(Object node) {
            return ((Node) node).isLeaf();
        }

        public int getIndexOfChild(Object parent, Object child) {
            Node[] arr = children(parent);
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == child) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Cells are never edited in this stub, and a value handed here is dropped. The IDE's tree
         * view is different: editing a cell in place renames a node that can be renamed.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }

        /** Tells the tree later, on its own thread, that the structure below the node changed. */
        public void childrenChanged(final Node parent) {
            SwingUtilities.invokeLater(() -> {
                TreePath path = pathOf(parent);
                Object[] ls = listeners.toArray();
                for (int i = 0; path != null && i < ls.length; i++) {
                    ((TreeModelListener) ls[i]).treeStructureChanged(new TreeModelEvent(this, path));
                }
            });
        }

        public void nodeDestroyed(Node node) {
        }

        /** Names and icons are painted again. */
        public void propertyChange(PropertyChangeEvent e) {
            tree.repaint();
        }
    }

    /** Paints a node with its display name and icon. */
    private static class NodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean focus) {
            super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
            if (value instanceof Node) {
                Node n = (Node) value;
                setText(n.getDisplayName());
                Image img = expanded ? n.getOpenedIcon(BeanInfo.ICON_COLOR_16x16) : n.getIcon(BeanInfo.ICON_COLOR_16x16);
                setIcon((img == null) ? null : new ImageIcon(img));
            }
            return this;
        }
    }
}
