// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/** Listeners that hold their delegate weakly. */
public abstract class WeakListener {
    private WeakListener() {
    }

    /**
     * A listener passing events to l while l is reachable; once l is collected it removes
     * itself from source by calling source.removePropertyChangeListener(this).
     */
    public static PropertyChangeListener propertyChange(PropertyChangeListener l, final Object source) {
        final WeakReference ref = new WeakReference(l);
        final WeakReference src = new WeakReference(source);
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                PropertyChangeListener target = (PropertyChangeListener) ref.get();
                if (target != null) {
                    target.propertyChange(evt);
                    return;
                }
                Object s = src.get();
                if (s == null) {
                    s = evt.getSource();
                }
                try {
                    Method m = s.getClass().getMethod("removePropertyChangeListener", // NOI18N
                        new Class[] { PropertyChangeListener.class });
                    m.invoke(s, new Object[] { this });
                } catch (Exception e) {
                    // the source offers no removal; the listener stays inert
                }
            }
        };
    }
}
