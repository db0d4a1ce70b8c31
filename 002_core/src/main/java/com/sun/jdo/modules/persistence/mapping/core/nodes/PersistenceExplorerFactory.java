/*
 * Supplies explorer nodes for class source elements. It puts mapping-specific filter nodes in
 * place of the standard nodes for classes and fields that the mapping model knows as persistent,
 * and adds one concurrency-group category under each class. There are two shared, lazily created
 * instances: an editable one and a read-only browser one, whose writeable flag is handed to each
 * category's children. A category node's "new" action yields a NewType whose create calls
 * createElement, which adds a group to the persistence class in the model. openCustomizer shows a
 * component in an OK/Cancel dialog and reports whether OK was chosen.
 */
package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.ConcurrencyGroupElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.impl.ConcurrencyGroupElementImpl;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.Component;
import java.io.IOException;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.NewAction;
import org.openide.actions.PropertiesAction;
import org.openide.actions.ToolsAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;
import org.openide.src.nodes.FilterFactory;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;

/**
 * This factory produces Mapping nodes for the ClassElement's children
 */
public class PersistenceExplorerFactory extends FilterFactory implements IconBases{

    /**
     * Category type, used as an index into FILTERS, CATEGORY_ICONS and the node's name, hint and
     * menu arrays; each of these holds one entry, so 0 is the only valid type.
     */
    static final int CONCURRENCY_GROUP = 0;

    // mapping from a category type to a filter mask
    static final int[][] FILTERS = {
                                    {PersistenceFilter.CONCURRENCY_GROUP},
                                   };

    // mapping from a category to icon name
    static final String[] CATEGORY_ICONS = {
                                            CONCURRENCY_GROUP_CATEGORY,
                                           };

    /**
     * Passed to the children of every category node this factory creates; it is false for the
     * browser instance.
     */
    private boolean _writeable;

    protected PersistenceExplorerFactory() {
        this(true);
    }
    protected PersistenceExplorerFactory(boolean writeable) {
        _writeable = writeable;
    }

    /**
     * Created with writeable true on the first call to getInstance and reused afterwards.
     */
    private static PersistenceExplorerFactory _factory;
    public static PersistenceExplorerFactory getInstance() {
        if (_factory == null)
            _factory = new PersistenceExplorerFactory();
        return _factory;
    }

    /**
     * Shared in the same way as _factory, but constructed with writeable false.
     */
    private static PersistenceExplorerFactory _browserFactory;
    public static PersistenceExplorerFactory getBrowserInstance() {
        if (_browserFactory == null)
            _browserFactory = new PersistenceExplorerFactory(false);
        return _browserFactory;
     }

    public boolean isWriteable() {
        return _writeable;
    }

    public Node createClassNode(ClassElement element) {
        Node original = super.createClassNode(element);
        // The mapping data object is looked up as a cookie on the class's source; a null element
        // yields null here, and the standard node is returned.
        MappingDataObject dataObj = element == null ? null : (MappingDataObject) element.getSource().getCookie(MappingDataObject.class);
        if (dataObj != null) {
            // Only classes for which the mapping model has a persistence class, looked up by fully
            // qualified name, get a ClassFilterNode around the standard node; other classes keep
            // the standard node.
            PersistenceClassElement persistentElement = dataObj.getMappingContext().getModel().getPersistenceClass(element.getName().getFullName());
            if (persistentElement != null) {
                return new ClassFilterNode(original);
            }
        }
        return original;
    }

    public Node createFieldNode(FieldElement element) {
        Node original = super.createFieldNode(element);
        ClassElement classElement = element.getDeclaringClass();
        // Fields are matched through their declaring class: a field node is wrapped only when that
        // class's source has a mapping data object and the model reports the class as persistent.
        MappingDataObject dataObj = (MappingDataObject) classElement.getSource().getCookie(MappingDataObject.class);
        if (dataObj != null && dataObj.getMappingContext().getModel().isPersistent(classElement.getName().getFullName())) {
            return new FieldFilterNode(original);
        }
        return original;
    }

    /**
     * Returns exactly one extra child per class, the concurrency group category, which carries
     * this factory's writeable flag.
     */
    public Node[] createAdditionalClassChildren(ClassElement classElement, PersistenceClassElement element) {
        return new Node[] {
            new PersistenceCategoryNode(CONCURRENCY_GROUP, classElement, element, isWriteable()),
        };
    }

    /**
     * Class representing category nodes
     */
    static class PersistenceCategoryNode extends AbstractNode {

        // current category type
        private int _type;

        private PersistenceElement _element;

        private ClassElement _classElement;

        /**
         * The type must be 0 because it indexes one-entry arrays, and the display name and hint
         * need getMappingContext to find a mapping data object on the class's source.
         */
        PersistenceCategoryNode(final int type,final ClassElement classElement,final PersistenceElement anElement, boolean writeable) {
            super(new PersistenceChildren(classElement, anElement, writeable));
            _type = type;
            _element = anElement;
            _classElement = classElement;

            // setup name,description,icon,filter
            setDisplayName(getNames()[type]);
            setShortDescription(getShortDescriptions()[type]);
            ((PersistenceChildren)getChildren()).setFilter(new PersistenceFilter(FILTERS[type]));
            setIconBase(CATEGORY_ICONS[type]);
        }

        public int getType() {
            return _type;
        }

        public PersistenceElement getElement() {
            return _element;
        }

        public ClassElement getClassElement() {
            return _classElement;
        }

        /**
         * Resolves the context again on each call from the class source's cookie; it returns null
         * when the class element is null or has no mapping data object.
         */
        private MappingContext getMappingContext() {
            ClassElement element = getClassElement();
            final MappingDataObject dataObj = element == null ? null : (MappingDataObject) element.getSource().getCookie(MappingDataObject.class);
            return dataObj != null ? dataObj.getMappingContext() : null;
        }

        // display names for categories
        private final String[] getNames() {
            // The strings are fetched from the mapping context on every call and are not cached.
            return new String[] {
                getMappingContext().getString("ConcurrencyGroups"),
                };
        }

        private final String[] getShortDescriptions() {
            return new String[] {
                getMappingContext().getString("ConcurrencyGroups_HINT"),
                };
        }

        private final String[] getMenuNames() {
            return new String[] {
                getMappingContext().getString("MENU_CREATE_CONCURRENCY_GROUP"),
            };
        }

        // Override standard actions
        protected SystemAction[] createActions() {
            return new SystemAction[] {
                SystemAction.get(NewAction.class),
                null,
                SystemAction.get(ToolsAction.class),
                null,
                SystemAction.get(PropertiesAction.class),
            };
        }

        // Creatable nodes
        public NewType[] getNewTypes() {
            // For the concurrency category, the node's element is cast to PersistenceClassElement,
            // so the category must have been built with a persistence class; any other type falls
            // back to the inherited new types.
            int type = getType();
            switch (type) {
                case CONCURRENCY_GROUP:
                    return new NewType[] {
                        createNewType(type, (PersistenceClassElement)getElement(), getMenuNames()),
                    };

                default:
                    return super.getNewTypes();
            }
        }

        public HelpCtx getHelpCtx() {
            return getMappingContext().getHelpCtx(this);
        }
    }

    /**
     * Adds a group named "newGroup" to the class. When the class has no groups yet, that first
     * group receives all its persistent fields. For example, a class with three persistent fields
     * and no groups gets a group holding those three, while a second call adds an empty group. An
     * unknown type does nothing.
     */
    static void createElement(int type, PersistenceClassElement element) throws ModelException {
        switch (type) {
            case CONCURRENCY_GROUP: {
                ConcurrencyGroupElement e = new ConcurrencyGroupElement(new ConcurrencyGroupElementImpl("newGroup"),element);
                ConcurrencyGroupElement[] groups = element.getConcurrencyGroups();
                if (groups == null || groups.length == 0) {
                    PersistenceFieldElement[] persistentFields = element.getFields();
                    if (persistentFields != null && persistentFields.length > 0) {
                        e.addFields(persistentFields);
                    }
                }
                element.addConcurrencyGroup(e);
                break;
            }
        }
    }

    static NewType createNewType(final int type, final PersistenceClassElement element, final String[] menuNames) {
        return new NewType() {
            public String getName() {
                return menuNames[type];
            }
            public void create() throws IOException {
                // A ModelException is printed and rethrown as an IOException that carries only its
                // message, because create declares only IOException.
                try {
                    createElement(type, element);
                } catch (ModelException e) {
                    e.printStackTrace();
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    /**
     * Show customizer
     */
    static boolean openCustomizer(Component customizer,
                                  String titleKey) {
        // Create the notification descriptor
        NotifyDescriptor desriptor =
            new NotifyDescriptor(customizer,
                                 titleKey,
                                 NotifyDescriptor.OK_CANCEL_OPTION,
                                 NotifyDescriptor.PLAIN_MESSAGE,
                                 null,
                                 /*default value*/ null);
        // Display the notification
        Object ret = DialogDisplayer.getDefault().notify(desriptor);

        // test the pressed button
        return (ret == NotifyDescriptor.OK_OPTION);
    }
}
