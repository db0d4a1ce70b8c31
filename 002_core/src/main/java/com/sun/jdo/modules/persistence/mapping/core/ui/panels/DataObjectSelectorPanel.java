package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Stack;

import javax.swing.JTextField;
import javax.swing.JTree;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerPanel;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;
import org.openide.explorer.view.BeanTreeView;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFilter;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.RepositoryNodeFactory;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.nodes.NodeOp;
import org.openide.util.HelpCtx;
import org.openide.util.UserCancelException;

/**
 * Explorer container for selecting data objects by browsing file system
 *
 */
public class DataObjectSelectorPanel extends MappingContextPanel implements PropertyChangeListener, EnhancedCustomPropertyEditor {

    //-------------------------------------------------------------------------------
    //                              Attribute
    //-------------------------------------------------------------------------------

    /** Explorer manager
     */
    private ExplorerManager explorerManager;

    /** Selected DataObject
     */
    private DataObject _selectedObject;

    /** DataObject class target
     */
    private Class dataObjectTemplate;

    /** Imitation of status bar
     */
    private JTextField _statusBar;

    /** Use at additional Accessibility element
     */
    private JTree _tree;

    //-------------------------------------------------------------------------------
    //                      Constructor of DataObjectSelectorPanel
    //-------------------------------------------------------------------------------

    /**
     *  Constructor for DataObjectSelectorPanel
     */
    public DataObjectSelectorPanel(Class dataObjectClass, MappingContext mappingContext) {
        // Order matters: initComponents creates explorerManager and the status bar that
        // initListeners and setSelectedObject rely on.
        super(mappingContext);
        this.dataObjectTemplate = dataObjectClass;
        initComponents();
        initAccessibility();
        initListeners();
    }

    private void initAccessibility() {
        getAccessibleContext().setAccessibleDescription(
            getMappingContext().getString("ACSD_Selector"));
    }

    private void initComponents() {
        ExplorerPanel explorerPanel = new ExplorerPanel();
        SingleSelectionBeanTreeView tree = new SingleSelectionBeanTreeView();
        // The tree is only for choosing a node, so default actions and popup menus are turned off.
        tree.setDefaultActionAllowed(false);
        tree.setPopupAllowed(false);
        explorerPanel.setLayout(new BorderLayout());
        explorerPanel.add(tree, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(explorerPanel, BorderLayout.CENTER);
        explorerManager = explorerPanel.getExplorerManager();
        _statusBar = new JTextField();
        _statusBar.setEditable(false);
        add(_statusBar, BorderLayout.SOUTH);
        _tree = tree.getTree();
    }

    private void initListeners() {
        // The root is set before this panel listens, so installing it does not reach
        // propertyChange.
        explorerManager.setRootContext(getRootContextNode());
        explorerManager.addPropertyChangeListener(this);
    }

    //------------------------------------------------------------------------
    //               Utility code
    //-----------------------------------------------------------------------

    /**
     * Create a filtered and wrapped node tree to target <code>DataObject</code>
     *
     * @return rootContextNode with filter
     */
    protected Node getRootContextNode() {
        Node node = RepositoryNodeFactory.getDefault().repository(new DataFilter() {
            public boolean acceptDataObject(DataObject obj) {
                // Folders always pass so the user can browse down to matches. Other objects pass
                // only if they are instances of the template class.
                return (obj instanceof DataFolder)
                    || dataObjectTemplate.isAssignableFrom(obj.getClass());
            }
        });
        // The wrapper forbids renaming anywhere in the browsed tree.
        return new NoRenameFilterNode(node);
    }

    /**
     * Extract <code>DataObject</code> being accepted
     *
     * @param selection a given selection
     * @return specified <code>DataObject</code> accepted
     */
    private DataObject getDataObject(Node selection) {
        Object dob = null;
        if (selection != null) {
            Node parent = selection.getParentNode();
            dob = selection.getCookie(dataObjectTemplate);
            // Walks up from a nested node, such as an element inside a file, to the node carrying
            // the template cookie. It stops below any node whose parent is a folder, so it never
            // climbs into folders and gives null if nothing matches.
            while ((dob == null)
                   && (parent != null)
                   && (parent.getCookie(DataFolder.class) == null))
            {
                selection = parent;
                dob = selection.getCookie(dataObjectTemplate);
                parent = selection.getParentNode();
            }
        }
        return (DataObject)dob;
    }

    //-----------------------------------------------------------------------
    //                    Custom property editor methods
    //-----------------------------------------------------------------------

    /**
     * Reaction on chosen selection
     *
     * @param ev PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent ev) {
        if (ExplorerManager.PROP_SELECTED_NODES.equals(ev.getPropertyName())) {
            Node[] nodes = (Node[])ev.getNewValue();
            // Only the first selected node counts. A null or empty selection yields null, which
            // marks the panel invalid.
            Node selection = ((nodes != null) && (nodes.length > 0)) ? nodes[0] : null;
            setSelectedObject(getDataObject(selection));
        }
    }

    public Object getDefaultValue() {
        return null;
    }

    /**
     * Show the modal dialog for choosing an object.
     *
     * @param title title of the dialog window.
     * @param selectorPanel the panel shown in the dialog
     * @return the selected value or <code>null</code> if no acceptable result found
     * @exception UserCancelException User cancel the dialog
     */
    public static Object launchWindow(String title, DataObjectSelectorPanel selectorPanel) throws UserCancelException {
        // A null panel returns null without showing anything.
        if (selectorPanel != null) {
            DialogDescriptor descriptor = new DialogDescriptor(selectorPanel, title);
            Object ret = null;
            descriptor.setHelpCtx(HelpCtx.findHelp(selectorPanel));
            // Keeps the dialog's OK state in step with the panel's "valid" events while it is
            // open.
            PropertyChangeListener validListener =
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("valid".equals(evt.getPropertyName())) {
                            descriptor.setValid(((Boolean)evt.getNewValue()).booleanValue());
                        }
                    }
                };
            selectorPanel.addPropertyChangeListener(validListener);
            // Events fired before this listener existed were missed, so the initial validity is
            // taken from the current value.
            descriptor.setValid(selectorPanel.getPropertyValue() != null);
            // The dialog is modal; execution continues once it is closed.
            DialogDisplayer.getDefault().createDialog(descriptor).setVisible(true);
            selectorPanel.removePropertyChangeListener(validListener);

            ret = descriptor.getValue();

            // Test the return value and raise the UserCancelException if neccassary
            if (ret == NotifyDescriptor.OK_OPTION) {
                try {
                    // A subclass may throw IllegalStateException for an unusable selection; that
                    // is reported as null.
                    return selectorPanel.getPropertyValue();
                }
                catch (IllegalStateException lError) {
                    // returns null in the illegal state
                    return null;
                }
            }
            else if ((ret == NotifyDescriptor.CANCEL_OPTION)
                || (ret == NotifyDescriptor.CLOSED_OPTION))
            {
                // Cancel and window close raise the exception. Any other closing value falls
                // through to null.
                throw new UserCancelException();
            }
        }
        return null;
    }

    //--------------------------------------------------------------------
    //                  State developers must be aware of
    //--------------------------------------------------------------------

    /**
     * Return selected data object
     *
     * @return selected data object or <code>null</code>
     */
    public DataObject getSelectedObject() {
        return _selectedObject;
    }

    /**
     * Set selected DataObject
     *
     * @param anObject selected data object
     */
    public void setSelectedObject(DataObject anObject) {
        // Compares the new object with the old one before the field changes, so the "valid" event
        // carries both states.
        updateValid(anObject, _selectedObject);
        _selectedObject = anObject;
        updateStatus(null);
    }

    private void updateValid(Object newObject, Object oldObject) {
        // Swing suppresses the event when both Booleans are equal, so only changes between
        // selected and empty are announced.
        firePropertyChange("valid", new Boolean(oldObject != null), new Boolean(newObject != null));
    }

    /**
     * Show the specified status at  status bar.
     *
     * @param message a status message.
     */
    protected void updateStatus(String message) {
        // A null message clears the status text.
        _statusBar.setText((message != null) ? message : "");
        _tree.getAccessibleContext().setAccessibleDescription(message);
    }

    /**
     * Return explorer manager helping with selection node in explorer view
     *
     * @return explorer manager
     */
    protected org.openide.explorer.ExplorerManager getManager() {
        return explorerManager;
    }

    /**
     *  Set the initial value of the property.
     *
     * @param initialState the initial explored and selected Object
     * @see #setInitialContext
     * @see #setInitialState(Node)
     * @see #setInitialState(DataObject)
     */
    public void setInitialState(Object initialState) {
        // A null argument falls back to getDefaultValue().
        setInitialState(findDataObject(initialState!=null ? initialState : getDefaultValue()));
    }

    /**
     *  Set the initial value of the property, e.g. the explored and selected <code>DataObject</code>.
     *
     * @param dataObject the initial explored and selected <code>DataObject</code>
     * @see #setInitialContext
     * @see #setInitialState(Node)
     * @see #setInitialState(Object)
     */
    public void setInitialState(DataObject dataObject) {
        setInitialState(findNode(dataObject));
    }

    /**
     *  Set the initial value of the property.
     *
     * @param selection the initial explored and selected node
     * @see #setInitialContext
     * @see #setInitialState(DataObject)
     * @see #setInitialState(Object)
     */
    public void setInitialState(Node selection) {
        selectNode(selection);
    }

    /**
     * Set Initial context root node
     *
     * @param initialContext the initial explored and selected Object
     * @see #setInitialState
     * @see #setInitialContext(Node)
     * @see #setInitialContext(DataObject)
     */
    public void setInitialContext(Object initialContext) {
        setInitialContext(findDataObject(initialContext));
    }

    /**
     * Set Initial context root node
     *
     * @param dataObject the initial explored <code>DataObject</code>
     * @see #setInitialState
     * @see #setInitialContext(Node)
     * @see #setInitialContext(Object)
     */
    public void setInitialContext(DataObject dataObject) {
        setInitialContext(findNode(dataObject));
    }

    /**
     * Set Initial context root node
     *
     * @param aNode the initial explored node
     * @see #setInitialState
     * @see #setInitialContext(DataObject)
     * @see #setInitialContext(Object)
     */
    public void setInitialContext(Node aNode) {
        exploreNode(aNode);
    }

    /**
     * Initialization (contract from PropertyEditor support)
     *
     * @param initialState the initial explored and selected Object
     * @param initialContext an optional context property (listener, context DataObject)
     */
    public void setInitialStateAndContext(Object initialState, Object initialContext) {
        // Old value this (non-null) and new value null force a "valid" = false event, so listeners
        // start invalid before any selection is restored.
        updateValid(null, this);
        if (initialState == null) {
            Object defaultValue = getDefaultValue();
            if (defaultValue != null) {
                setInitialState(defaultValue);
            }
        }
        else {
            setInitialState(initialState);
        }
        // The context is explored only if no object ended up selected, so it cannot override a
        // selection made above.
        if ((initialContext != null) && (getSelectedObject() == null)) {
            setInitialContext(initialContext);
        } // end of if
    }

    //----------------------------------------------------------------------------------
    //                            Accessor developers must behaviour to
    //-----------------------------------------------------------------------------------

    /**
     * Explore node in explorer manager
     *
     * @param aNode a node to be explored
     */
    protected void exploreNode(Node aNode) {
        if (aNode != null) {
            // A null node leaves the explored context unchanged.
            getManager().setExploredContext(aNode);
        } // end of if
    }

    /**
     * Select node in explorer manager
     *
     * @param aNode a node to be selected
     */
    protected void selectNode(Node aNode) {
        if (aNode != null) {
            try {
                // If the selection is vetoed, the previous selection stays as it was.
                getManager().setSelectedNodes(new Node[] { aNode });
            }
            catch (PropertyVetoException lError) {
                // Could be returned as error but not at this moment
            }
        } // end of if
    }

    /**
     * Find node matching to paramater specified or to his target <code>DataObject</code> deep inside nodes tree
     *
     * @param dataObject a <code>DataObject</code> stored inside targeted node
     * @return matching node under the root context or <code>null</code>
     */
    protected org.openide.nodes.Node findNode(DataObject dataObject) {
        Node returnNode = null;
        if (dataObject != null) {
            // Try this node if it is contained in the exploreManager rootContext
            // -------------------------------------------------------------------
            Node rootContext = getManager().getRootContext();
            Node nodeDelegate = dataObject.getNodeDelegate();
            // The node delegate can be used directly only when it belongs to the panel's own root.
            // Otherwise the matching filtered node is searched for under the root.
            if (nodeDelegate != null
                && NodeOp.findRoot(nodeDelegate).equals(rootContext)) {

                returnNode = nodeDelegate;
            }
            else {
                // Try to search this node inside the root context
                // -------------------------------------------------------------------
                nodeDelegate = findNode(dataObject, null);
                if (nodeDelegate != null
                    && NodeOp.findRoot(nodeDelegate).equals(rootContext)) {

                    returnNode = nodeDelegate;
                }
            }
        }
        return returnNode;
    }

    /**
     * Find node matching to the <code>DataObject</code> specified by walking down from the root context
     *
     * @param obj a <code>DataObject</code> stored inside targeted node
     * @param stop folder at which the upward walk of parents stops
     * @return matching node or <code>null</code>
     */
    protected org.openide.nodes.Node findNode(DataObject obj, DataFolder stop) {
        Node current = getManager().getRootContext();
        // Pushes obj and each enclosing folder up to the top, or up to stop (not included).
        // Popping then walks down from the root: a/b/c.x is matched as root folder, a, b, c.x. The
        // result is null at the first level with no matching child.
        Stack stack = new Stack();
        Object o = obj;
        while ((o != null) && (o != stop)) {
            stack.push(o);
            o = ((DataObject)o).getFolder();
        }
        Node n;
        while (!stack.isEmpty()) {
            n = findDataObject(current, (DataObject)stack.pop());
            if (n == null) {
                return n;
            }
            current = n;
        }
        return current;
    }

    /**
     * Find DataObject node inside parent node specified
     *
     * @param node Parent node for finding exactly matching node
     * @param obj DataObject node for lookup
     * @return child node matching the specified DataObject or <code>null</code>
     */
    private static Node findDataObject(Node node, DataObject obj) {
        // First a fast lookup by the delegate's name. If that fails, children are scanned for one
        // whose DataObject cookie is this exact object.
        Node n = node.getChildren().findChild(obj.getNodeDelegate().getName());
        if (n == null) {
            Node[] arr = node.getChildren().getNodes();
            int count = (arr != null) ? arr.length : 0;
            for (int i = 0; i < count; i++) {
                if (obj == arr[i].getCookie(DataObject.class))
                {
                    return arr[i];
                }
            }
        }
        return n;
    }

    /**
     * Transform Object to DataObject
     *
     * @param anObject an object to find for returned DataObject
     * @return found matching DataObject or <code>null</code>
     */
    protected DataObject findDataObject(Object anObject) {
        // instanceof is already false for null; non-DataObjects go through findFileObject.
        DataObject dataObject = ((anObject != null) && (anObject instanceof DataObject)) ? (DataObject)anObject : null;
        if (dataObject == null) {
            FileObject fo = findFileObject(anObject);
            if (fo != null) {
                // try DataObject can be accepted
                try {
                    DataObject testObject = DataObject.find(fo);
                    if (testObject != null) {
                        dataObject = testObject;
                    } // end of if
                }
                catch (Exception e) {
                }
            } // end of if
        } // end of if
        return dataObject;
    }

    /**
     * Transform Object to FileObject
     *
     * @param anObject an object to find for returned DataObject
     * @return found matching FileObject or <code>null</code>
     */
    protected FileObject findFileObject(Object anObject) {
        if (anObject != null) {
            if (anObject instanceof FileObject) {
                return (FileObject)anObject;
            }
            else if (anObject instanceof String) {
                char packageSeparator = '.';
                String className = (String)anObject;
                // A String is read as a dotted class name, and the text before the last '.' is the
                // package: "com.x.Foo" gives "com.x", and a name without '.' gives "".
                int index = className.lastIndexOf(packageSeparator);
                String packageName = (index == -1) ? "" : className.substring(0, index);
                return Repository.getDefault().find(packageName, null, null);
            }
        }
        return null;
    }

    /**
     * Return the selected object
     *
     * @return selected object or <code>null</code>
     */
    public Object getPropertyValue() throws IllegalStateException {
        return getSelectedObject();
    }

    /**
     * Internal class performing filter for selection only one's element inside tree
     */
    static class SingleSelectionBeanTreeView extends BeanTreeView {
        SingleSelectionBeanTreeView() {
            // Single selection matches propertyChange, which only ever looks at the first selected
            // node.
            tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        }

        JTree getTree() {
            return tree;
        }
    }

    static class NoRenameFilterChildren extends FilterNode.Children {
        NoRenameFilterChildren(Node n) {
            super(n);
        }

        protected Node[] createNodes(Object key) {
            return new Node[] { new NoRenameFilterNode((Node)key) };
        }
    }

    static class NoRenameFilterNode extends FilterNode {
        NoRenameFilterNode(Node original) {
            // Leaves keep no children. Other nodes get wrapped children, so every node in the tree
            // is a NoRenameFilterNode.
            super(original, (original.isLeaf()) ? FilterNode.Children.LEAF : new NoRenameFilterChildren(original));
        }

        public boolean canRename() {
            return false;
        }
    }
}
