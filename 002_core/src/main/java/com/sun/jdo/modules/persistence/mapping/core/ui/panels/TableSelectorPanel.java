package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.forte4j.modules.dbmodel.DBElement;
import com.sun.forte4j.modules.dbmodel.DBElementProvider;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import org.openide.explorer.ExplorerManager;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.UserCancelException;

/** 
 * Selector window panel that filters for only tables
 */
public class TableSelectorPanel extends DBSchemaSelectorPanel {

    /** Creates a new instance of TableSelectorPanel */
    public TableSelectorPanel(MappingContext context) {
        super(context);
    }

    public void propertyChange(PropertyChangeEvent ev) {
        super.propertyChange(ev);
        // Only the first selected node counts. A node that is not a table, or a table with no
        // primary key, clears the selected value. For the missing key, the status line also names
        // the table.
        if (ExplorerManager.PROP_SELECTED_NODES.equals(ev.getPropertyName())) {
            Node [] nodes = (Node []) ev.getNewValue();
            Node selection = 
                (nodes != null && nodes.length > 0 ? nodes[0] : null);
            if (selection != null) {
                TableElement table = getTableElement(selection);
                if (table == null) {
                    //selection not a table
                    setSelectedObject(null);
                } else {
                    //check for primary key
                    if (table.getPrimaryKey() == null) {
                        setSelectedObject(null);
                        MessageFormat formatter = new MessageFormat(
                            getMappingContext().getString("MSG_NeedPrimaryKey")); 
                        updateStatus(formatter.format(new Object[] {table}));
                    }
                }
            }
        }
    }

    /**
     * Launch selector window for tables and filter nodes
     * to contain only ones matching TableElement
     */
    public static TableElement launchWindow(String title, TableElement initialState,
            SchemaElement schema, String className, MappingContext context) 
        throws UserCancelException {
            TableSelectorPanel lSelectorPanel = new TableSelectorPanel(context);
            lSelectorPanel.setInitialState(initialState);
            // An initial context is only set when no initial table is given. The schema falls back
            // to the default schema, and then to the class name.
            if (initialState == null) {
                if (schema == null) {
                    schema = DBSchemaSelectorPanel.getDefaultSchemaValue();
                }
                if (schema != null) {
                    lSelectorPanel.setInitialContext(schema);
                } else if (className != null) {
                    lSelectorPanel.setInitialContext(className);
                }
            }
            // The returned value comes from getPropertyValue, so it is a TableElement or null.
            return (TableElement) DataObjectSelectorPanel.launchWindow(title, 
                    lSelectorPanel); 
    }
    
    /**
     * Finds the file (data object) associated with <code>dbObject</code>
     * Overriden to return the file of its schema if not found.
     */
    protected FileObject findFileObject(Object dbObject) {
        // When no file is found for a table, the file of its declaring schema is used instead.
        FileObject fo = super.findFileObject(dbObject);
        if (fo == null && dbObject instanceof TableElement) {
            fo = super.findFileObject(
                ((TableElement) dbObject).getDeclaringSchema());   
        }
        return fo;
    }

    /**
     * Finds the object asociated with <code>dbObject</code>
     * and makes it visible in the explorer.
     */
    public void setInitialState(Object dbObject) {
        if (dbObject instanceof TableElement) {
            DataObject dbDataObject = findDataObject(dbObject);
            if (dbDataObject != null) {
                if (dbObject != null) {
                    selectNode(findNode(dbDataObject), (TableElement) dbObject);
                }
            }            
        }
    }    

    /**
     * Finds the object asociated with <code>dbObject</code>
     * and explores it in the explorer.
     */
    public void setInitialContext(Object dbObject) {
        if (dbObject instanceof SchemaElement) {
            DataObject dbDataObject = findDataObject(dbObject);
            if (dbDataObject != null) {
                if (dbObject != null) {
                    final Node node = findNode(dbDataObject);
                    // Deferred to the AWT thread so the schema node's children can be read after
                    // they are created. Explores the first child, or the schema node itself if it
                    // has none.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Node [] arr = node.getChildren().getNodes();
                            int count = arr != null ? arr.length : 0;
                            exploreNode(count > 0 ? arr[0] : node);
                        }
                    });
                }
            }            
        } else {
            //fallback to default
            super.setInitialContext(dbObject);
        }
    }    

    /** 
     * Attempts to select table on a node. If node not present yet, 
     * schedules itself in AWT thread as runnable invoked later.
     */
    private void selectNode(Node node, final TableElement tableElement) {
        if (node != null) {
            // The child is first looked up by the table's display name. If it is not there yet,
            // the lookup is retried later on the AWT thread.
            Node n = node.getChildren().findChild(tableElement.toString());
            if (n == null) {
                // invoke in awt thread later
                final Node runNode = node;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Node [] arr = runNode.getChildren().getNodes();
                        int count = arr != null ? arr.length : 0;
                        for (int i = 0; i < count; i++) {
                            TableElement testElement = 
                                TableSelectorPanel.getTableElement(arr[i]);
                            if (tableElement.equals(testElement)) {
                                // The scan stops at the first child matching the table. Children
                                // that are not tables are searched recursively, and each may defer
                                // again.
                                selectNode(arr[i]);
                                break;
                            } else if (testElement == null)  {
                                selectNode(arr[i], tableElement);
                            }
                        }
                    }
                });
            } else {
                selectNode(n);        
            }
        }
    }    

    /** 
     * Returns an instance of <code>TableElement</code> or null.
     * Ascends the node tree until a <code>DataObject</code> node,
     * checking for the <code>DBElement</code> cookie.
     */
    private static TableElement getTableElement(Node selection) {
        TableElement tableElement = null;
        if (selection != null) {
            Node parent = selection.getParentNode();
            //check if DO to avoid tree ascend for good
            for (   tableElement = getTableElementExact(selection);
                    tableElement == null 
                    && parent != null && parent.getCookie(DataObject.class) == null; 
                    tableElement = getTableElementExact(selection),
                    parent = selection.getParentNode()) {
                selection = parent;
            }
        }
        return tableElement;
    }

    /** 
     * Returns an instance of <code>TableElement</code> or null.
     * Checks for <code>DBElement</code> cookie.
     */
    private static TableElement getTableElementExact(Node node) {
        if (node != null) {
            DBElementProvider provider = (DBElementProvider) 
                node.getCookie(DBElementProvider.class);
            if (provider != null) {
                DBElement element = provider.getDBElement();
                if (element instanceof TableElement) {
                    return (TableElement) element;     
                }
            } 
        }
        return null;
    }

    public Object getPropertyValue() throws IllegalStateException {
        Node [] nodes = getManager().getSelectedNodes();
        Node selection = 
            (nodes != null && nodes.length > 0 ? nodes[0] : null);
        TableElement value = getTableElement(selection);
        SchemaElement schemaValue = (value != null ? 
            value.getDeclaringSchema() : null); 
        if (schemaValue != null) {
            // The chosen table's schema is stored as the default, which launchWindow reads through
            // getDefaultSchemaValue when no schema is passed.
            setDefaultValue(schemaValue);
        }
        return value;
    }
}
