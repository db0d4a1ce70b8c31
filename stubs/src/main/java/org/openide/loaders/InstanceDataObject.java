// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import java.lang.reflect.Constructor;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileObject;
import org.openide.util.SharedClassObject;
import org.openide.util.actions.SystemAction;

/** The object of a file name.instance, whose name is a class name with '-' for '.'. */
public class InstanceDataObject extends MultiDataObject implements InstanceCookie {
    InstanceDataObject(FileObject fo, MultiFileLoader loader) throws DataObjectExistsException {
        super(fo, loader);
    }

    /** The class name from the file name. */
    public String instanceName() {
        return getPrimaryFile().getName().replace('-', '.');
    }

    public Class instanceClass() throws IOException, ClassNotFoundException {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(instanceName(), false, (l != null) ? l : getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return Class.forName(instanceName());
        }
    }

    /** The shared instance of actions and options, else a new instance. */
    public Object instanceCreate() throws IOException, ClassNotFoundException {
        Class c = instanceClass();
        if (SystemAction.class.isAssignableFrom(c)) {
            return SystemAction.get(c);
        }
        if (SharedClassObject.class.isAssignableFrom(c)) {
            return SharedClassObject.findObject(c, true);
        }
        try {
            Constructor ctor = c.getDeclaredConstructor(new Class[0]);
            ctor.setAccessible(true);
            return ctor.newInstance(new Object[0]);
        } catch (Exception e) {
            IOException ioe = new IOException("Cannot create " + c.getName()); // NOI18N
            ioe.initCause(e);
            throw ioe;
        }
    }
}
