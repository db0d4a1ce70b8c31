// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.awt.Image;
import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;

/** A node of the explorer tree: name, icon, children, properties, cookies and actions. */
public abstract class Node extends FeatureDescriptor {
    public static final String PROP_NAME = "name"; // NOI18N
    public static final String PROP_DISPLAY_NAME = "displayName"; // NOI18N
    public static final String PROP_SHORT_DESCRIPTION = "shortDescription"; // NOI18N
    public static final String PROP_ICON = "icon"; // NOI18N
    public static final String PROP_OPENED_ICON = "openedIcon"; // NOI18N
    public static final String PROP_PROPERTY_SETS = "propertySets"; // NOI18N
    public static final String PROP_COOKIE = "cookie"; // NOI18N

    /** Marker of the objects a node can be asked for. */
    public interface Cookie {
    }

    private final Children children;
    /** The children list this node belongs to, or null for a root. */
    Children parentChildren;
    private final List listeners = new ArrayList();

    protected Node(Children h) {
        children = h;
        h.attachTo(this);
    }

    public final Children getChildren() {
        return children;
    }

    public final Node getParentNode() {
        Children p = parentChildren;
        return (p == null) ? null : p.getNode();
    }

    public final boolean isLeaf() {
        return children == Children.LEAF;
    }

    public void setName(String s) {
        String old = getName();
        super.setName(s);
        fireNameChange(old, s);
    }

    public void setDisplayName(String s) {
        String old = getDisplayName();
        super.setDisplayName(s);
        fireDisplayNameChange(old, s);
    }

    public void setShortDescription(String s) {
        String old = getShortDescription();
        super.setShortDescription(s);
        fireShortDescriptionChange(old, s);
    }

    /** The icon of the given java.beans.BeanInfo type. */
    public abstract Image getIcon(int type);

    public abstract Image getOpenedIcon(int type);

    public abstract HelpCtx getHelpCtx();

    /**
     * A default of false in this stub; in the IDE's Node, canRename and canDestroy are abstract,
     * so every subclass must answer them.
     */
    public boolean canRename() {
        return false;
    }

    public boolean canDestroy() {
        return false;
    }

    /** Removes the node from its parent and tells the listeners. */
    public void destroy() throws IOException {
        Children p = parentChildren;
        if (p != null) {
            p.remove(new Node[] { this });
        }
        fireNodeDestroyed();
    }

    /** The actions for the node's popup menu; null entries are separators. */
    public SystemAction[] getActions() {
        // Gives no actions in this stub, where the IDE's Node returns the default actions of
        // NodeOp.getDefaultActions().
        return new SystemAction[0];
    }

    public SystemAction getDefaultAction() {
        return null;
    }

    public abstract PropertySet[] getPropertySets();

    public abstract Cookie getCookie(Class type);

    public NewType[] getNewTypes() {
        return new NewType[0];
    }

    public abstract Node cloneNode();

    public void addPropertyChangeListener(PropertyChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void addNodeListener(NodeListener l) {
        addPropertyChangeListener(l);
    }

    public void removeNodeListener(NodeListener l) {
        removePropertyChangeListener(l);
    }

    private Object[] listeners() {
        synchronized (listeners) {
            return listeners.toArray();
        }
    }

    /** Tells the listeners, unless old and new value are equal and not null. */
    protected void firePropertyChange(String name, Object o, Object n) {
        if (o != null && o.equals(n)) {
            return;
        }
        Object[] ls = listeners();
        if (ls.length == 0) {
            return;
        }
        PropertyChangeEvent ev = new PropertyChangeEvent(this, name, o, n);
        for (int i = 0; i < ls.length; i++) {
            ((PropertyChangeListener) ls[i]).propertyChange(ev);
        }
    }

    protected final void fireNameChange(String o, String n) {
        firePropertyChange(PROP_NAME, o, n);
    }

    protected final void fireDisplayNameChange(String o, String n) {
        firePropertyChange(PROP_DISPLAY_NAME, o, n);
    }

    protected final void fireShortDescriptionChange(String o, String n) {
        firePropertyChange(PROP_SHORT_DESCRIPTION, o, n);
    }

    protected final void fireIconChange() {
        firePropertyChange(PROP_ICON, null, null);
    }

    protected final void fireOpenedIconChange() {
        firePropertyChange(PROP_OPENED_ICON, null, null);
    }

    protected final void firePropertySetsChange(PropertySet[] o, PropertySet[] n) {
        firePropertyChange(PROP_PROPERTY_SETS, o, n);
    }

    protected final void fireCookieChange() {
        firePropertyChange(PROP_COOKIE, null, null);
    }

    protected final void fireNodeDestroyed() {
        Object[] ls = listeners();
        for (int i = 0; i < ls.length; i++) {
            if (ls[i] instanceof NodeListener) {
                ((NodeListener) ls[i]).nodeDestroyed(this);
            }
        }
    }

    /** Called by the children when their nodes changed. */
    final void fireChildrenChanged() {
        // One childrenChanged call for any change of the children in this stub; the IDE's
        // NodeListener instead gets childrenAdded, childrenRemoved or childrenReordered with a
        // NodeMemberEvent.
        Object[] ls = listeners();
        for (int i = 0; i < ls.length; i++) {
            if (ls[i] instanceof NodeListener) {
                ((NodeListener) ls[i]).childrenChanged(this);
            }
        }
    }

    public String toString() {
        // Shows only the class and name in this stub; the IDE's Node also puts the display name in
        // this text.
        return getClass().getName() + "[" + getName() + "]"; // NOI18N
    }

    /** A property of a node. */
    public static abstract class Property extends FeatureDescriptor {
        private final Class type;

        public Property(Class valueType) {
            type = valueType;
        }

        public Class getValueType() {
            return type;
        }

        public abstract boolean canRead();

        public abstract Object getValue() throws IllegalAccessException, InvocationTargetException;

        public abstract boolean canWrite();

        public abstract void setValue(Object val)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;

        /** The editor registered for the value type. */
        public PropertyEditor getPropertyEditor() {
            return (type == null) ? null : PropertyEditorManager.findEditor(type);
        }
    }

    /** A named group of properties. */
    public static abstract class PropertySet extends FeatureDescriptor {
        public PropertySet() {
        }

        public PropertySet(String name, String displayName, String shortDescription) {
            setName(name);
            setDisplayName(displayName);
            setShortDescription(shortDescription);
        }

        public abstract Property[] getProperties();
    }
}
