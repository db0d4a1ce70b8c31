// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util.datatransfer;

import java.io.IOException;
import org.openide.util.HelpCtx;

/** A kind of new object a node can create. */
public abstract class NewType {
    public String getName() {
        return getClass().getName();
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /** Creates the new object. */
    public abstract void create() throws IOException;
}
