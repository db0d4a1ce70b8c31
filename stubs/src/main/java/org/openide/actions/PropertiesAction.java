// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.awt.event.ActionEvent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/** Opens the property sheet of the IDE; this host has no window system to show it in. */
public class PropertiesAction extends SystemAction {
    public String getName() {
        return "Properties"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(PropertiesAction.class);
    }

    public void actionPerformed(ActionEvent ev) {
    }
}
