package com.sun.jdo.spi.persistence.utility.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A logger of messages given by their keys in a resource bundle. */
public abstract class Logger {
    /** The java.util.logging level numbers the callers log at. */
    public static final int INFO = java.util.logging.Level.INFO.intValue();
    public static final int WARNING = java.util.logging.Level.WARNING.intValue();

    private final String name;
    private final String bundleName;
    private final ClassLoader loader;

    protected Logger(String name, String bundleName, ClassLoader loader) {
        this.name = name;
        this.bundleName = bundleName;
        this.loader = (loader != null) ? loader : Logger.class.getClassLoader();
    }

    public String getName() {
        return name;
    }

    /**
     * Logs the text of <code>messageKey</code> with <code>thrown</code> (may be null) at
     * <code>level</code>, a java.util.logging level number such as INFO or WARNING.
     */
    public abstract void log(int level, String messageKey, Throwable thrown);

    /** The text of the key in this logger's bundle, or the key itself if there is none. */
    protected String getMessage(String messageKey) {
        if (bundleName == null) {
            return messageKey;
        }
        try {
            return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader).getString(messageKey);
        } catch (MissingResourceException e) {
            return messageKey;
        }
    }
}
