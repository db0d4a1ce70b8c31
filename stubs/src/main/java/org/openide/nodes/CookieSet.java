// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.util.ArrayList;
import java.util.List;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The cookies of a node or data object, in the order added. */
public final class CookieSet {
    private final List cookies = new ArrayList();
    private final List listeners = new ArrayList();

    public void add(Node.Cookie cookie) {
        synchronized (this) {
            if (cookies.contains(cookie)) {
                return;
            }
            cookies.add(cookie);
        }
        fire();
    }

    public void remove(Node.Cookie cookie) {
        boolean removed;
        synchronized (this) {
            removed = cookies.remove(cookie);
        }
        if (removed) {
            fire();
        }
    }

    /** The first cookie that is an instance of the class, or null. */
    public synchronized Node.Cookie getCookie(Class clazz) {
        for (int i = 0; i < cookies.size(); i++) {
            if (clazz.isInstance(cookies.get(i))) {
                return (Node.Cookie) cookies.get(i);
            }
        }
        return null;
    }

    public synchronized void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    private void fire() {
        Object[] ls;
        synchronized (this) {
            ls = listeners.toArray();
        }
        ChangeEvent ev = new ChangeEvent(this);
        for (int i = 0; i < ls.length; i++) {
            ((ChangeListener) ls[i]).stateChanged(ev);
        }
    }
}
