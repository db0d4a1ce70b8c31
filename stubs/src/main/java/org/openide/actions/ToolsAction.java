// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.awt.event.ActionEvent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/** The Tools submenu of the IDE; this host has no tools to list. */
public class ToolsAction extends SystemAction {
    public String getName() {
        return "Tools"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(ToolsAction.class);
    }

    public void actionPerformed(ActionEvent ev) {
    }
}
