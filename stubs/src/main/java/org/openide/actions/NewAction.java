// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.io.IOException;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.datatransfer.NewType;

/** Creates the new type of a single node that offers exactly one (the IDE asks through a submenu otherwise). */
public class NewAction extends NodeAction {
    protected boolean enable(Node[] nodes) {
        return nodes.length == 1 && nodes[0].getNewTypes().length == 1;
    }

    protected void performAction(Node[] nodes) {
        NewType[] types = nodes[0].getNewTypes();
        try {
            types[0].create();
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    public String getName() {
        return "New"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(NewAction.class);
    }
}
