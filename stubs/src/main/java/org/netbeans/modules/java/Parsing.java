// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.openide.src.SourceElement;

/** Tells its listeners after each parse of a java source. */
public class Parsing {
    private static final List listeners = new ArrayList();

    private Parsing() {
    }

    public static synchronized void addParsingListener(Listener l) {
        listeners.add(l);
    }

    static void fireParsed(JavaDataObject dob) {
        List copy;
        synchronized (Parsing.class) {
            copy = new ArrayList(listeners);
        }
        Event evt = new Event(dob, dob.getSource());
        for (Iterator it = copy.iterator(); it.hasNext(); ) {
            ((Listener) it.next()).objectParsed(evt);
        }
    }

    /** Hears finished parses. */
    public interface Listener extends EventListener {
        void objectParsed(Event evt);
    }

    /** A finished parse of a data object's source. */
    public static class Event extends EventObject {
        private final SourceElement source;

        Event(JavaDataObject dob, SourceElement source) {
            super(dob);
            this.source = source;
        }

        public JavaDataObject getJavaDataObject() {
            return (JavaDataObject) getSource();
        }

        public SourceElement getSourceElement() {
            return source;
        }
    }
}
