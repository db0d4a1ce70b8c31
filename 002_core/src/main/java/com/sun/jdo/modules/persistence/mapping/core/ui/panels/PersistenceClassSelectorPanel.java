package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import org.openide.TopManager;
import org.openide.filesystems.FileObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.UserCancelException;

/**
 * This panel allows user to select a persistence class.
 */
public class PersistenceClassSelectorPanel extends DataObjectSelectorPanel {

    /**
     * Both fields are null until setSchemaAndClass runs. During the superclass constructor
     * getRootContextNode therefore sees no schema and returns the unfiltered root.
     */
    private String _className;
    private String _schema;

    public PersistenceClassSelectorPanel (MappingContext mappingContext) {
        super(MappingDataObject.class, mappingContext);
    }

    protected Node getRootContextNode() {
        Node lReturn = super.getRootContextNode();

        // no schema information so cannot filter
        String lSchema = getSchema();
        // With a null or empty schema nothing can be matched, so every mapping object stays
        // visible.
        if ((lSchema == null) || (lSchema.length() == 0))
            return lReturn;

        return new FilterNode(lReturn,
                new SchemaMatchFilterChildren(lReturn,
                                              lSchema,
                                              getClassName(),
                                              getMappingContext()));
    }

    // --------------------------------------------------------------------
    // Default handling

    public static PersistenceClassElement launchWindow(String title,
                                           PersistenceClassElement initialState,
                                           String initialContext,
                                           String schemaName,
                                           MappingContext mappingContext)
                                    throws UserCancelException {
        PersistenceClassSelectorPanel lSelectorPanel = new PersistenceClassSelectorPanel(mappingContext);
        // Must come before setInitialStateAndContext, so the initial node is searched in the
        // filtered tree. The same initialContext string serves as the class name used for
        // filtering.
        lSelectorPanel.setSchemaAndClass(schemaName, initialContext);
        lSelectorPanel.setInitialStateAndContext(initialState, initialContext);

        return (PersistenceClassElement)DataObjectSelectorPanel.launchWindow(title, lSelectorPanel);
    }

    /** Locates the FileObject representing the specified object. If
     * the superclass is unable to locate it, a check is made for an
     * attempt to resolve it as a mapping file.
     * @param anObject may be a FileObject, a String primative
     *                 or a PersistenceClassElement.
     */
    protected FileObject findFileObject(Object anObject) {
        FileObject lReturn = super.findFileObject(anObject);

        if ((lReturn == null) && (anObject instanceof PersistenceClassElement)) {
            PersistenceClassElement lMappingClass = (PersistenceClassElement)anObject;
            String lBaseName = lMappingClass.getName();
            // For example, "pkg.sub.Emp" gives the package "pkg.sub" and the class "Emp", looked
            // up as Emp.mapping in that package. A name without '.' is searched in the root
            // package.
            int lPackageExt = lBaseName.lastIndexOf('.');
            String lPackageName = (lPackageExt == -1) ? ""
                                        : lBaseName.substring(0, lPackageExt);
            String lClassName = (lPackageExt == -1) ? lBaseName
                                        : lBaseName.substring(lPackageExt + 1);

            lReturn = TopManager.getDefault().getRepository().find(lPackageName,
                                                                   lClassName,
                                                                   "mapping"); // NOI18N
        }
        return lReturn;
    }

    /** Property getter. Returns the schema name specified at UI initialization. */
    private String getSchema() {
        return _schema;
    }

    /** Property getter. Returns the class name specified at UI initialization. */
    private String getClassName() {
        return _className;
    }

    /**
     * Sets the initial state and context Objects to consider when
     * validating model selections. Also initializes the navigation filter
     * to activate only those nodes reflecting mappable selections.
     */
    public void setSchemaAndClass(String schemaName, String className) {
        // The root context is rebuilt right after this, so the filter picks up the new values.
        // Call this before selecting nodes, because replacing the root discards the current tree.
        _schema = schemaName;
        _className = className;

        // Reset the navigator context to force
        // the use of a newly filtered node;
        getManager().setRootContext(getRootContextNode());
    }

    /**
     * Returns the persistence element corresponding to the selected data object.
     * @return <code>&lt;Object&gt;</code> the persistence element corresponding to
     *     the selected data object or <code>null</code>.
     */
    public Object getPropertyValue() throws IllegalStateException {
        MappingDataObject lDataObject = (MappingDataObject)super.getPropertyValue();
        // Returns the persistence element rather than the data object; no selection gives null.
        // launchWindow casts this result to PersistenceClassElement.
        return (lDataObject != null) ? lDataObject.getPersistenceElement() : null;
    }

    // ------------------------------------------------------------------
    // The filter node

    static class SchemaMatchFilterChildren extends FilterNode.Children {
        private String _className;
        private String _schema;
        private MappingContext _mappingContext;

        SchemaMatchFilterChildren(Node n, String schema, String className,
                                    MappingContext mappingContext) {
            super(n);
            _schema = schema;
            _className = className;
            _mappingContext = mappingContext;
        }

        /**
         * Nodes without a mapping cookie, such as folders, are always kept. A mapping object is
         * hidden only when its class differs from the current class and its database root is
         * non-empty and differs from the schema. Returning null drops the node.
         */
        protected Node[] createNodes(Object key) {
            Node node = (Node)key;
            MappingDataObject testValue = (MappingDataObject)node.getCookie(MappingDataObject.class);
            String schema = getSchema();
            String className = getClassName();

            if (testValue != null) {
                PersistenceElement testMappingElement = testValue.getPersistenceElement();
                // Non-class persistence elements get a null name. getSchemaForClass then returns
                // "", so such nodes are kept.
                String testClassName =
                    (testMappingElement instanceof PersistenceClassElement) &&
                    (testMappingElement != null) ?
                        testMappingElement .getName() : null;

                if (!className.equals(testClassName)) {
                    String testSchema = getSchemaForClass(testClassName);

                    if ((testSchema .length() > 0) &&
                            (!testSchema.equals(schema))) {
                        return null;
                    }
                }
            }
            // Every kept node, leaves included, gets the same filter for its children, so the rule
            // applies at every depth.
            return new Node[] {
                new FilterNode(node, new SchemaMatchFilterChildren(node,
                                                                   schema,
                                                                   className,
                                                                   getMappingContext()))
            };
        }

        private String getSchema() {
            return _schema;
        }

        private String getClassName() {
            return _className;
        }

        private MappingContext getMappingContext() {
            return _mappingContext;
        }

        /** Returns the database root specifed by the specified mapping class. */
        private String getSchemaForClass(String className) {
            MappingClassElement mappingClass =
                    (className != null) ? getMappingContext().getModel().getMappingClass(className) : null;
            String schema = (mappingClass != null) ? mappingClass.getDatabaseRoot() : null;

            // A null name, an unknown class, or a missing root all give "". The value is trimmed,
            // so an all-blank root also counts as none.
            return (schema == null) ? "" : schema.trim(); // NOI18N
        }
    }
}
