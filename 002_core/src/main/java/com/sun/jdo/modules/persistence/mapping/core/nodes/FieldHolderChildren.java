package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.jdo.FieldElementHolder;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;

import java.util.Collections;
import java.util.LinkedList;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeOp;

/**
 * This class represents the fields of a <code>FieldElementHolder</code>.
 */
public class FieldHolderChildren extends Children.Keys {

    /** The element that holds the fields */
    private FieldElementHolder _element;

    /** Creates a new instance of FieldHolderChildren */
    public FieldHolderChildren(FieldElementHolder fieldHolder) {
        _element = fieldHolder;

    }

    /**
     * Gets the element with the fields.
     * @return The element with the fields.
     */
    public FieldElementHolder getElement(){
        return _element;
    }

    /**
     * Keys exist only while the children are in use, and are released on removeNotify.
     */
    protected void addNotify() {
        refreshKeys();
    }

    protected void removeNotify() {
        setKeys(Collections.EMPTY_SET);
    }

    /**
     * The keys are the field elements themselves, in the order getFields returns them. They are
     * rebuilt in full on each call.
     */
    protected void refreshKeys() {
        // Recreate the keys.
        LinkedList keys = new LinkedList();
        // Obtain all the field elements and set them as keys.
        PersistenceFieldElement[] fields = getElement().getFields();
        for (int i = 0, count = fields.length; i < count; i++) {
            keys.add(fields[i]);
        }
        setKeys(keys);
    }

    protected Node[] createNodes (Object key) {
        // There is a leaf node for each field, using the icon of the matching
        // node in the "Fields" folder

        if (key instanceof PersistenceFieldElement) {
           PersistenceFieldElement fieldElement = (PersistenceFieldElement)key;
           String val = fieldElement.getName();
           // This expects two parent levels above this node, with the "Fields" folder under the
           // grandparent. The cast below requires the children of that folder to be
           // FieldFilterNode instances.
           org.openide.nodes.Node parentNode = this.getNode().getParentNode().getParentNode();
           org.openide.nodes.Node fieldNode = 
            NodeOp.findChild(parentNode, "Fields"); //NOI18N
           org.openide.nodes.Node realNode = 
            NodeOp.findChild(fieldNode, val);
           AbstractNode baseNode = new AbstractNode(org.openide.nodes.Children.LEAF); 
           baseNode.setName(val);
           // Without a matching field node, the leaf keeps the default icon.
           if (realNode != null) {
               baseNode.setIconBase(((FieldFilterNode)realNode).resolveIconBase());
           }
           return new Node[] {baseNode}; 
      }
      // Any key that is not a field element yields no node.
      return null;
    }

}
