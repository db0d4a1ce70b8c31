// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An object of which each class has one shared instance, with a property store that tells its changes. */
public abstract class SharedClassObject implements Serializable {
    private static final Map instances = new HashMap();

    /** Class to its {properties, listeners}: every instance of a class shares them. */
    private static final Map data = new HashMap();

    private final transient Map properties;
    private final transient List listeners;

    /** The first instance of a class becomes its shared instance. */
    protected SharedClassObject() {
        synchronized (instances) {
            if (!instances.containsKey(getClass())) {
                instances.put(getClass(), this);
            }
            Object[] d = (Object[]) data.get(getClass());
            if (d == null) {
                data.put(getClass(), d = new Object[] { new HashMap(), new ArrayList() });
            }
            properties = (Map) d[0];
            listeners = (List) d[1];
        }
    }

    /** The shared instance of the class; made when create is true and there is none yet. */
    public static SharedClassObject findObject(Class clazz, boolean create) {
        synchronized (instances) {
            SharedClassObject o = (SharedClassObject) instances.get(clazz);
            if (o == null && create) {
                try {
                    Constructor c = clazz.getDeclaredConstructor(new Class[0]);
                    c.setAccessible(true);
                    c.newInstance(new Object[0]);
                    o = (SharedClassObject) instances.get(clazz);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot create " + clazz.getName() + ": " + e); // NOI18N
                }
            }
            return o;
        }
    }

    public Object getProperty(Object key) {
        synchronized (properties) {
            return properties.get(key);
        }
    }

    /** Stores the value; with notify, listeners hear the change (named key.toString()). Returns the old value. */
    public final Object putProperty(Object key, Object value, boolean notify) {
        Object old;
        synchronized (properties) {
            old = properties.put(key, value);
        }
        if (notify && (old == null || !old.equals(value))) {
            Object[] ls;
            synchronized (listeners) {
                ls = listeners.toArray();
            }
            PropertyChangeEvent ev = new PropertyChangeEvent(this, String.valueOf(key), old, value);
            for (int i = 0; i < ls.length; i++) {
                ((PropertyChangeListener) ls[i]).propertyChange(ev);
            }
        }
        return old;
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
}
