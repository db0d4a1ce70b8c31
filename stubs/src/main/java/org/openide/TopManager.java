// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import org.openide.filesystems.Repository;

/** Entry point to the IDE's services. */
public class TopManager {
    private static final TopManager DEFAULT = new TopManager();

    protected TopManager() {
    }

    public static TopManager getDefault() {
        return DEFAULT;
    }

    public Repository getRepository() {
        return Repository.getDefault();
    }

    /** Shows the descriptor through the current DialogDisplayer; returns the chosen option. */
    public Object notify(NotifyDescriptor nd) {
        return DialogDisplayer.getDefault().notify(nd);
    }

    public ErrorManager getErrorManager() {
        return ErrorManager.getDefault();
    }
}
