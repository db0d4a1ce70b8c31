// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import org.openide.util.HelpCtx;

/** A dialog around an inner pane, with OK and Cancel. */
public class DialogDescriptor extends NotifyDescriptor {
    public DialogDescriptor(Object innerPane, String title) {
        super(innerPane, title, OK_CANCEL_OPTION, PLAIN_MESSAGE, null, OK_OPTION);
    }

    /** Help is not shown by these dialogs. */
    public void setHelpCtx(HelpCtx helpCtx) {
    }
}
