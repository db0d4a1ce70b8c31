// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.actions;

import org.openide.cookies.OpenCookie;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CookieAction;

/** Opens the nodes that have an OpenCookie. */
public class OpenAction extends CookieAction {
    protected int mode() {
        return MODE_ANY;
    }

    protected Class[] cookieClasses() {
        return new Class[] { OpenCookie.class };
    }

    protected void performAction(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            OpenCookie oc = (OpenCookie) nodes[i].getCookie(OpenCookie.class);
            if (oc != null) {
                oc.open();
            }
        }
    }

    public String getName() {
        return "Open"; // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(OpenAction.class);
    }
}
