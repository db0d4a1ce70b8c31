package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.jdo.ConcurrencyGroupElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

/**
 * This class represents a node that wraps a ConcurrencyGroupElement.
 */
public class ConcurrencyGroupElementNode extends PersistenceElementNode {
    /**
     * Constructs a self-sourcing node for the element.
     *
     * @param  element the concurrency group
     */
    public ConcurrencyGroupElementNode(ConcurrencyGroupElement element,
                                       MappingContext mappingContext,
                                       boolean writeable)
    {
        // The group is both the element this node wraps and the source of its child nodes.
        super(element, new FieldHolderChildren(element), mappingContext);
    }
    
    /**
     * Provides the Group icon.
     *
     * @return  the base part of the name of the group icon resource
     */
    protected String resolveIconBase() {
	return CONCURRENCY_GROUP_ELEMENT;
    }
}
