// Plain stand-in for the IDE's API (org.openide.compiler), only what the module uses.
package org.openide.compiler;

import java.util.EventListener;

/** Hears the errors a compiler group reports. */
public interface CompilerListener extends EventListener {
    void compilerError(ErrorEvent event);
}
