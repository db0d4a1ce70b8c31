// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.options;

import org.openide.util.HelpCtx;
import org.openide.util.SharedClassObject;

/** Settings of a module: a shared property store (see SharedClassObject) with a name and help. */
public abstract class SystemOption extends SharedClassObject {
    public abstract String displayName();

    public HelpCtx getHelpCtx() {
        return new HelpCtx(getClass());
    }
}
