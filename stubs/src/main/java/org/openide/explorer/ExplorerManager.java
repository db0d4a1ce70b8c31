// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import org.openide.nodes.Node;

/** What an explorer view shows: the root, the explored node and the selected nodes. */
public class ExplorerManager {
    public static final String PROP_ROOT_CONTEXT = "rootContext"; // NOI18N
    public static final String PROP_EXPLORED_CONTEXT = "exploredContext"; // NOI18N
    public static final String PROP_SELECTED_NODES = "selectedNodes"; // NOI18N

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);
    private Node rootContext;
    private Node exploredContext;
    private Node[] selectedNodes = new Node[0];

    public Node getRootContext() {
        return rootContext;
    }

    /** Sets the root; it becomes the explored context and the selection is cleared. */
    public void setRootContext(Node root) {
        Node old = rootContext;
        rootContext = root;
        support.firePropertyChange(PROP_ROOT_CONTEXT, old, root);
        setExploredContext(root);
    }

    public Node getExploredContext() {
        return exploredContext;
    }

    /** Sets the explored node and clears the selection. */
    public void setExploredContext(Node explored) {
        Node old = exploredContext;
        exploredContext = explored;
        support.firePropertyChange(PROP_EXPLORED_CONTEXT, old, explored);
        Node[] oldSelection = selectedNodes;
        selectedNodes = new Node[0];
        if (oldSelection.length > 0) {
            support.firePropertyChange(PROP_SELECTED_NODES, oldSelection, selectedNodes);
        }
    }

    public Node[] getSelectedNodes() {
        return (Node[]) selectedNodes.clone();
    }

    /** Selects the nodes unless a vetoable listener refuses them. */
    public void setSelectedNodes(Node[] value) throws PropertyVetoException {
        Node[] old = selectedNodes;
        vetoSupport.fireVetoableChange(PROP_SELECTED_NODES, old, value);
        selectedNodes = (Node[]) value.clone();
        support.firePropertyChange(PROP_SELECTED_NODES, old, value);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetoSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        vetoSupport.removeVetoableChangeListener(l);
    }
}
