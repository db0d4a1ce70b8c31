// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util.actions;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import org.openide.util.HelpCtx;
import org.openide.util.Utilities;

/** An action of which each class has one shared instance. */
public abstract class SystemAction extends AbstractAction {
    private static final Map instances = new HashMap();

    /** The shared instance of the class, made on first use. */
    public static SystemAction get(Class actionClass) {
        synchronized (instances) {
            SystemAction a = (SystemAction) instances.get(actionClass);
            if (a == null) {
                try {
                    Constructor c = actionClass.getDeclaredConstructor(new Class[0]);
                    c.setAccessible(true);
                    a = (SystemAction) c.newInstance(new Object[0]);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot create " + actionClass.getName() + ": " + e); // NOI18N
                }
                instances.put(actionClass, a);
            }
            return a;
        }
    }

    public abstract String getName();

    public abstract HelpCtx getHelpCtx();

    /** The icon resource ("a/b/c.gif"), or null. */
    protected String iconResource() {
        return null;
    }

    public Icon getIcon() {
        String res = iconResource();
        java.awt.Image i = (res == null) ? null : Utilities.loadImage(res);
        return (i == null) ? null : new ImageIcon(i);
    }

    /** NAME and SMALL_ICON come from getName and iconResource. */
    public Object getValue(String key) {
        if (NAME.equals(key)) {
            return getName();
        }
        if (SMALL_ICON.equals(key)) {
            return getIcon();
        }
        return super.getValue(key);
    }

    public String toString() {
        return getClass().getName();
    }
}
