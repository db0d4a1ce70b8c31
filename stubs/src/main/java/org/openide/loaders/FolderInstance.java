// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.openide.cookies.InstanceCookie;

/**
 * An instance built from the instance cookies of the objects in a folder (e.g. its
 * .instance files), in the folder's order.
 */
public abstract class FolderInstance implements InstanceCookie {
    protected DataFolder folder;
    private boolean built;
    private Object object;
    private Exception error;

    public FolderInstance(DataFolder folder) {
        this.folder = folder;
    }

    /** The folder's name. */
    public String instanceName() {
        return folder.getPrimaryFile().getPackageName('.');
    }

    /** The class of the built instance. */
    public Class instanceClass() throws IOException, ClassNotFoundException {
        Object o = instanceCreate();
        return (o == null) ? Object.class : o.getClass();
    }

    /** The built instance; waits for the building and throws what it threw. */
    public Object instanceCreate() throws IOException, ClassNotFoundException {
        waitFinished();
        synchronized (this) {
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            if (error instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) error;
            }
            return object;
        }
    }

    /** Builds the instance anew from the folder's current objects. */
    public void recreate() {
        build();
    }

    /** Makes sure the instance is built. */
    public void waitFinished() {
        boolean b;
        synchronized (this) {
            b = built;
        }
        if (!b) {
            build();
        }
    }

    private void build() {
        Object o = null;
        Exception ex = null;
        try {
            DataObject[] ch = folder.getChildren();
            List cookies = new ArrayList();
            for (int i = 0; i < ch.length; i++) {
                InstanceCookie ic = (InstanceCookie) ch[i].getCookie(InstanceCookie.class);
                if (ic != null) {
                    ic = acceptCookie(ic);
                    if (ic != null) {
                        cookies.add(ic);
                    }
                }
            }
            o = createInstance((InstanceCookie[]) cookies.toArray(new InstanceCookie[cookies.size()]));
        } catch (IOException e) {
            ex = e;
        } catch (ClassNotFoundException e) {
            ex = e;
        }
        synchronized (this) {
            object = o;
            error = ex;
            built = true;
        }
    }

    /** The cookie to use for an object of the folder, or null to skip it. */
    protected InstanceCookie acceptCookie(InstanceCookie cookie) throws IOException, ClassNotFoundException {
        return cookie;
    }

    protected abstract Object createInstance(InstanceCookie[] cookies) throws IOException, ClassNotFoundException;
}
