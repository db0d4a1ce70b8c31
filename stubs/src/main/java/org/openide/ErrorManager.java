// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Reports problems: prints them to System.err and keeps them in memory. */
public class ErrorManager {
    public static final int INFORMATIONAL = 1;
    public static final int WARNING = 0x10;
    public static final int EXCEPTION = 0x1000;
    public static final int ERROR = 0x10000;

    private static final ErrorManager DEFAULT = new ErrorManager();

    private final Map annotations = Collections.synchronizedMap(new WeakHashMap());
    private final List notified = Collections.synchronizedList(new ArrayList());

    protected ErrorManager() {
    }

    public static ErrorManager getDefault() {
        return DEFAULT;
    }

    /** Attaches a message (and severity) to the throwable; returns the throwable. */
    public Throwable annotate(Throwable t, int severity, String message, String localizedMessage,
                              Throwable stackTrace, Date date) {
        List l = (List) annotations.get(t);
        if (l == null) {
            annotations.put(t, l = new ArrayList());
        }
        l.add(new Object[] { new Integer(severity), message, localizedMessage, stackTrace, date });
        return t;
    }

    /** The last localized message annotated to the throwable, or null. */
    public String findLocalizedMessage(Throwable t) {
        List l = (List) annotations.get(t);
        for (int i = (l == null) ? -1 : l.size() - 1; i >= 0; i--) {
            Object[] a = (Object[]) l.get(i);
            if (a[2] != null) {
                return (String) a[2];
            }
        }
        return null;
    }

    public void notify(Throwable t) {
        notify(EXCEPTION, t);
    }

    public void notify(int severity, Throwable t) {
        notified.add(t);
        String msg = findLocalizedMessage(t);
        System.err.println("[" + severity + "] " + ((msg != null) ? msg + ": " : "") + t); // NOI18N
        if (severity > INFORMATIONAL) {
            t.printStackTrace();
        }
    }

    public void log(int severity, String s) {
        System.err.println("[" + severity + "] " + s); // NOI18N
    }

    public void log(String s) {
        log(INFORMATIONAL, s);
    }

    /** The throwables notified so far, oldest first. */
    public List getNotified() {
        return notified;
    }
}
