// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.awt.event.ActionEvent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/** Opens an explorer window on the node; this host has no window system to show it in. */
public class OpenLocalExplorerAction extends SystemAction {
    public String getName() {
        return "Explore from Here"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(OpenLocalExplorerAction.class);
    }

    public void actionPerformed(ActionEvent ev) {
    }
}
