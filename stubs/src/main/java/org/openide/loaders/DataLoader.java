// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import org.openide.filesystems.FileObject;
import org.openide.util.actions.SystemAction;

/** Recognizes files and makes their data objects; one shared loader per class. */
public abstract class DataLoader {
    private static final Map loaders = new HashMap();

    private final String representationClassName;
    private volatile SystemAction[] actions;
    private String displayName;

    protected DataLoader(String representationClassName) {
        this.representationClassName = representationClassName;
        synchronized (loaders) {
            if (!loaders.containsKey(getClass())) {
                loaders.put(getClass(), this);
            }
        }
    }

    protected DataLoader(Class representationClass) {
        this(representationClass.getName());
    }

    /** The shared loader of the class, made on first use. */
    public static DataLoader getLoader(Class loaderClass) {
        synchronized (loaders) {
            DataLoader l = (DataLoader) loaders.get(loaderClass);
            if (l == null) {
                try {
                    Constructor c = loaderClass.getDeclaredConstructor(new Class[0]);
                    c.setAccessible(true);
                    l = (DataLoader) c.newInstance(new Object[0]);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot create " + loaderClass.getName() + ": " + e); // NOI18N
                }
            }
            return l;
        }
    }

    /** The object of the file, or null when this loader does not recognize it. */
    public final DataObject findDataObject(FileObject fo) throws IOException {
        return handleFindDataObject(fo);
    }

    protected abstract DataObject handleFindDataObject(FileObject fo) throws IOException;

    /** The actions of the objects' nodes; defaultActions() until set. */
    public SystemAction[] getActions() {
        if (actions == null) {
            SystemAction[] d = defaultActions();
            if (actions == null) {
                actions = d;
            }
        }
        return actions;
    }

    public void setActions(SystemAction[] actions) {
        this.actions = actions;
    }

    protected SystemAction[] defaultActions() {
        return new SystemAction[0];
    }

    public String getDisplayName() {
        return (displayName != null) ? displayName : defaultDisplayName();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected String defaultDisplayName() {
        return representationClassName;
    }

    public String toString() {
        return getClass().getName();
    }
}
