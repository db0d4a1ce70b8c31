// Plain stand-in for the IDE's API (org.openide.compiler), only what the module uses.
package org.openide.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Runs a set of compilers together and reports their errors to its listeners. */
public abstract class CompilerGroup {
    private final List listeners = new ArrayList();

    /** Adds a compiler; throws IllegalArgumentException if it does not belong here. */
    public abstract void add(Compiler compiler) throws IllegalArgumentException;

    /** Runs the compilers; true if they succeeded. */
    public abstract boolean start();

    public synchronized void addCompilerListener(CompilerListener l) {
        listeners.add(l);
    }

    protected final void fireErrorEvent(ErrorEvent event) {
        List copy;
        synchronized (this) {
            copy = new ArrayList(listeners);
        }
        for (Iterator it = copy.iterator(); it.hasNext(); ) {
            ((CompilerListener) it.next()).compilerError(event);
        }
    }
}
