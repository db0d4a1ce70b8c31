// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Finds the Bundle.properties beside a class. */
public class NbBundle {
    private NbBundle() {
    }

    public static ResourceBundle getBundle(Class clazz) {
        String name = clazz.getName();
        int i = name.lastIndexOf('.');
        String base = (i == -1) ? "Bundle" : name.substring(0, i) + ".Bundle"; // NOI18N
        ClassLoader l = clazz.getClassLoader();
        return ResourceBundle.getBundle(base, java.util.Locale.getDefault(),
            (l != null) ? l : ClassLoader.getSystemClassLoader());
    }

    public static String getMessage(Class clazz, String key) {
        return getBundle(clazz).getString(key);
    }

    public static String getMessage(Class clazz, String key, Object arg) {
        return MessageFormat.format(getMessage(clazz, key), new Object[] { arg });
    }
}
