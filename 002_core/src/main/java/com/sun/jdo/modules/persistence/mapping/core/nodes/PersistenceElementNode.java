/*
 * Wraps a persistence model element as an explorer node, and subclasses specialise it by supplying
 * an icon base. The constructor fixes the element and the mapping context, then sets the icon,
 * name and tooltip once. The mapping context is consulted again later for help, and the properties
 * sheet offers only the node name.
 */
package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import org.openide.actions.DeleteAction;
import org.openide.actions.OpenLocalExplorerAction;
import org.openide.actions.PropertiesAction;
import org.openide.actions.RenameAction;
import org.openide.actions.ToolsAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public abstract class PersistenceElementNode extends AbstractNode implements IconBases {

    private final PersistenceElement _element;
    private final MappingContext                     _mappingContext;

    /**
     * Builds a node with no children, for elements shown as leaves.
     */
    public PersistenceElementNode(PersistenceElement element,
                                  MappingContext mappingContext) {
        this(element, Children.LEAF, mappingContext);
    }

    public PersistenceElementNode(PersistenceElement element,
                                  Children children,
                                  MappingContext mappingContext) {
        super(children);
        _element = element;
        _mappingContext = mappingContext;
        // The abstract resolveIconBase runs here, before any subclass constructor body, so an
        // override must not depend on fields that a subclass initialises.
        setIconBase(resolveIconBase());
        // The name and the tooltip both come from the element's name as it is at construction.
        setName(element.getName());
        setShortDescription(element.getName());
    }

    /**
     * @return the associated PersistenceElement
     */
    public PersistenceElement getElement() {
        return _element;
    }

    public MappingContext getMappingContext() {
        return _mappingContext;
    }

    /**
     * @return icon base for this kind of element
     */
    protected abstract String resolveIconBase();

    // Override standard actions
    protected SystemAction[] createActions() {
        // Null entries are separators in the action list.
        return new SystemAction[] {
            SystemAction.get(OpenLocalExplorerAction.class),
            null,
            SystemAction.get(DeleteAction.class),
            SystemAction.get(RenameAction.class),
            null,
            SystemAction.get(ToolsAction.class),
            null,
            SystemAction.get(PropertiesAction.class),
        };
    }

    // Help context
    public HelpCtx getHelpCtx() {
        // Help lookup goes to the mapping context given at construction, with this node passed as
        // the key.
        return getMappingContext().getHelpCtx(this);
    }

    // Default properties
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        // Sheet.createDefault supplies the standard properties set, and only the node's Name
        // property is added to it, so the sheet offers renaming and nothing else.
        Sheet.Set props = sheet.get(Sheet.PROPERTIES);
        props.put(new PropertySupport.Name(this));
        return sheet;
    }
}
