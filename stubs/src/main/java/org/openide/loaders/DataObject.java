// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

/** The object made of one primary file (and maybe more), recognized by a loader. */
public abstract class DataObject implements Node.Cookie, Serializable {
    public static final String PROP_VALID = "valid"; // NOI18N
    public static final String PROP_MODIFIED = "modified"; // NOI18N
    public static final String PROP_COOKIE = "cookie"; // NOI18N
    public static final String PROP_NAME = "name"; // NOI18N
    public static final String PROP_FILES = "files"; // NOI18N

    /** File object (primary or secondary) to its data object. */
    static final Map POOL = new HashMap();

    private final FileObject primary;
    private final DataLoader loader;
    private volatile boolean valid = true;
    private volatile boolean modified;
    private transient Node nodeDelegate;
    private final transient List listeners = new ArrayList();

    /** Registers the object as the one data object of the primary file. */
    protected DataObject(FileObject pf, DataLoader loader) throws DataObjectExistsException {
        this.primary = pf;
        this.loader = loader;
        synchronized (POOL) {
            DataObject d = (DataObject) POOL.get(pf);
            if (d != null && d.isValid()) {
                throw new DataObjectExistsException(d);
            }
            POOL.put(pf, this);
        }
    }

    /**
     * The data object of the file: the registered one, else the first loader of the pool
     * that recognizes the file makes one.
     */
    public static DataObject find(FileObject fo) throws DataObjectNotFoundException {
        if (fo == null || !fo.isValid()) {
            throw new DataObjectNotFoundException(fo);
        }
        synchronized (POOL) {
            DataObject d = findRegistered(fo);
            if (d != null) {
                return d;
            }
            DataLoader[] ls = DataLoaderPool.getDefault().allLoaders();
            for (int i = 0; i < ls.length; i++) {
                try {
                    d = ls[i].findDataObject(fo);
                } catch (DataObjectExistsException e) {
                    d = e.getDataObject();
                } catch (IOException e) {
                    org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, e);
                    d = null;
                }
                if (d != null) {
                    return d;
                }
            }
        }
        throw new DataObjectNotFoundException(fo);
    }

    /** The valid object registered for the file, or null. */
    static DataObject findRegistered(FileObject fo) {
        synchronized (POOL) {
            DataObject d = (DataObject) POOL.get(fo);
            return (d != null && d.isValid()) ? d : null;
        }
    }

    public FileObject getPrimaryFile() {
        return primary;
    }

    public DataLoader getLoader() {
        return loader;
    }

    public String getName() {
        return primary.getName();
    }

    /** The folder's data object, or null for a root folder. */
    public DataFolder getFolder() {
        FileObject parent = primary.getParent();
        return (parent == null) ? null : DataFolder.findFolder(parent);
    }

    public boolean isValid() {
        return valid && primary.isValid();
    }

    /** Invalidating forgets the object; the next find makes a new one. */
    public void setValid(boolean v) throws PropertyVetoException {
        if (!v && valid) {
            valid = false;
            synchronized (POOL) {
                POOL.values().removeIf(o -> o == this);
            }
            firePropertyChange(PROP_VALID, Boolean.TRUE, Boolean.FALSE);
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean m) {
        if (modified != m) {
            modified = m;
            firePropertyChange(PROP_MODIFIED, Boolean.valueOf(!m), Boolean.valueOf(m));
        }
    }

    /** This object when it is an instance of the class, else null. */
    public Node.Cookie getCookie(Class c) {
        return c.isInstance(this) ? this : null;
    }

    /** The node representing the object, made once. */
    public final Node getNodeDelegate() {
        synchronized (this) {
            if (nodeDelegate == null) {
                nodeDelegate = createNodeDelegate();
            }
            return nodeDelegate;
        }
    }

    protected abstract Node createNodeDelegate();

    /** A new node for a view filtered by the filter. */
    protected Node getClonedNodeDelegate(DataFilter filter) {
        return getNodeDelegate().cloneNode();
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /** Deletes the files and invalidates the object. */
    public void delete() throws IOException {
        handleDelete();
        try {
            setValid(false);
        } catch (PropertyVetoException e) {
            // nobody vetoes here
        }
    }

    protected void handleDelete() throws IOException {
        primary.delete();
    }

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

    protected void firePropertyChange(String name, Object o, Object n) {
        Object[] ls;
        synchronized (listeners) {
            ls = listeners.toArray();
        }
        PropertyChangeEvent ev = new PropertyChangeEvent(this, name, o, n);
        for (int i = 0; i < ls.length; i++) {
            ((PropertyChangeListener) ls[i]).propertyChange(ev);
        }
    }

    public String toString() {
        return getClass().getName() + "[" + primary + "]"; // NOI18N
    }
}
