package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.jdo.ConcurrencyGroupElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.nodes.ClassChildren;
import org.openide.src.nodes.ElementNodeFactory;
import org.openide.util.WeakListener;

/**
 * Children for folders. When expanded, their children are filtered Java elements
 * instead of real JavaSource child elements.
 * This class extends ClassChildren and loads instances of correctly filtered nodes.
 */
public class PersistenceChildren extends ClassChildren {

    // the element to which are these children assigned
    private PersistenceElement _element;

    /**
     * Passed on to concurrency group nodes to control whether they can be edited.
     */
    private boolean _writeable;

    /** Creates a new instance of PersistenceChildren */
    public PersistenceChildren(ClassElement classElement,
            PersistenceElement persistenceElement, boolean writeable) {
        super(classElement);
        _element = persistenceElement;
        _writeable = writeable;
    }
    
    public PersistenceChildren(ElementNodeFactory factory,
            ClassElement classElement, PersistenceElement persistenceElement,
            boolean writeable) {
        super(factory, classElement);
        _element = persistenceElement;
        _writeable = writeable;
    }
    
    /**
     * Gets the element which should represents the children.
     * @return The element which should represents the children.
     */
    public PersistenceElement getElement() {
        return _element;
    }

    public boolean isWriteable() {
        return _writeable;
    }

    /**
     * Returns class of filter that should be used for filtering members. This is the PersistenceFilter
     * class.
     */
    public Class getFilterClass() {
        return PersistenceFilter.class;
    }

    /**
     * Refreshes the concurrency group keys when the persistence element's groups change.
     */
    private final PropertyChangeListener _groupListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("concurrencyGroups".equals(evt.getPropertyName())) // NOI18N
                refreshKeys(PersistenceFilter.CONCURRENCY_GROUP);
        }
    };

    /**
     * Also follows the persistence element, so that a new group gets its node.
     */
    protected void addNotify() {
        super.addNotify();
        if (_element != null)
            _element.addPropertyChangeListener(
                WeakListener.propertyChange(_groupListener, _element));
    }

    /**
     * Refresh all keys. It is overridden to also refresh the keys of the 0x800 mask in order
     * to refresh the concurrency group elements.
     */
    protected void refreshAllKeys() {
        // Refresh beans keys.
        super.refreshAllKeys();
        // Refresh the concurrency group mask.
        refreshKeys(PersistenceFilter.CONCURRENCY_GROUP);
    }

    /**
     * Gets the keys of type <code>elementType</code>. For the 0x800 mask of a persistence
     * class it returns the concurrency group keys.
     * @param elementType Type whose keys we want to obtain.
     * @return The keys of type <code>elementType</code>.
     */
    protected Collection getKeysOfType(int elementType) {
        // Is this a component element?
        PersistenceElement element = getElement();
        // Only persistence classes have concurrency groups. Other elements, and masks without the
        // 0x800 bit, fall through to ClassChildren.
        if (element instanceof PersistenceClassElement) {
            PersistenceClassElement classElement = (PersistenceClassElement) element;
            // Look into the element type.
            if ((elementType & PersistenceFilter.CONCURRENCY_GROUP) != 0) {
                // Return the concurrency groups.
                Object[] groups = classElement.getConcurrencyGroups();
                // Null groups become an empty list so no keys are added.
                return (groups != null) ? Arrays.asList(groups) :
                    Collections.EMPTY_LIST;
            }
        }
        return super.getKeysOfType(elementType);
    }

    /**
     * Create nodes for the key. It is overridden to handle the concurrency group elements.
     * @param key The key to use to create the node.
     */
    protected Node[] createNodes(Object key) {
        Node[] nodes = null;
        // Concurrency group keys come only from the 0x800 mask. Every other key is left to
        // ClassChildren.
        if (key instanceof ConcurrencyGroupElement) {
            // The context may be null when the source has no MappingDataObject cookie.
            nodes = new Node[] {new ConcurrencyGroupElementNode(
                    (ConcurrencyGroupElement) key, getMappingContext(), isWriteable())};
        } else {
            nodes = super.createNodes(key);
        }
        return nodes;
    }

    /**
     * Gets the mapping context.
     * @return The mapping context. <code>null</code> if can't be obtained.
     */
    private MappingContext getMappingContext() {
        // This uses the inherited class element field, not _element. The result is null when there
        // is no element or no such cookie.
        MappingDataObject dataObj = (element == null) ? null :
                (MappingDataObject)element.getSource().getCookie(MappingDataObject.class);
        return (dataObj != null) ? dataObj.getMappingContext() : null;
    }
}
