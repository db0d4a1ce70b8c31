// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.awt.event.ActionEvent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/** Renames the node in the IDE's in-place editor; this host has no window system to show it in. */
public class RenameAction extends SystemAction {
    public String getName() {
        return "Rename"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(RenameAction.class);
    }

    public void actionPerformed(ActionEvent ev) {
    }
}
