// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import org.openide.filesystems.FileObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/** The node of a data object: its cookies and help come from the object, its actions from the loader. */
public class DataNode extends AbstractNode {
    private final DataObject obj;

    public DataNode(DataObject obj, Children ch) {
        super(ch);
        this.obj = obj;
        FileObject pf = obj.getPrimaryFile();
        super.setName(pf.isRoot() ? pf.getFileSystem().getSystemName() : obj.getName());
        if (pf.isRoot()) {
            super.setDisplayName(pf.getFileSystem().getDisplayName());
        }
        obj.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                if (DataObject.PROP_COOKIE.equals(ev.getPropertyName())) {
                    fireCookieChange();
                } else if (DataObject.PROP_VALID.equals(ev.getPropertyName())) {
                    fireNodeDestroyed();
                }
            }
        });
    }

    public DataObject getDataObject() {
        return obj;
    }

    /** The node's own cookies, then the data object's. */
    public Node.Cookie getCookie(Class c) {
        Node.Cookie cookie = super.getCookie(c);
        return (cookie != null) ? cookie : obj.getCookie(c);
    }

    /** createActions() if it gives any, else the loader's actions. */
    public SystemAction[] getActions() {
        SystemAction[] own = createActions();
        return (own != null) ? own : obj.getLoader().getActions();
    }

    public HelpCtx getHelpCtx() {
        return obj.getHelpCtx();
    }

    public boolean canDestroy() {
        return !obj.getPrimaryFile().isReadOnly();
    }

    /** Deletes the data object. */
    public void destroy() throws IOException {
        obj.delete();
        super.destroy();
    }
}
