// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import java.io.IOException;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/** Destroys the nodes, when all of them can be destroyed. */
public class DeleteAction extends NodeAction {
    protected boolean enable(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            if (!nodes[i].canDestroy()) {
                return false;
            }
        }
        return nodes.length > 0;
    }

    protected void performAction(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            try {
                nodes[i].destroy();
            } catch (IOException e) {
                ErrorManager.getDefault().notify(e);
            }
        }
    }

    public String getName() {
        return "Delete"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(DeleteAction.class);
    }
}
