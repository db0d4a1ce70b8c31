// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.awt.Component;
import javax.swing.JComponent;

/** Help context: a help ID. */
public final class HelpCtx {
    public static final HelpCtx DEFAULT_HELP = new HelpCtx(HelpCtx.class);

    private final String helpID;

    public HelpCtx(String helpID) {
        this.helpID = helpID;
    }

    public HelpCtx(Class clazz) {
        this(clazz.getName());
    }

    public String getHelpID() {
        return helpID;
    }

    /** Stores the help ID on the component. */
    public static void setHelpIDString(JComponent comp, String helpID) {
        comp.putClientProperty("HelpID", helpID); // NOI18N
    }

    /** The help ID of the component or its nearest parent that has one, else DEFAULT_HELP. */
    public static HelpCtx findHelp(Component comp) {
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof JComponent) {
                Object id = ((JComponent) c).getClientProperty("HelpID"); // NOI18N
                if (id instanceof String) {
                    return new HelpCtx((String) id);
                }
            }
        }
        return DEFAULT_HELP;
    }

    public boolean equals(Object o) {
        return o instanceof HelpCtx && String.valueOf(helpID).equals(String.valueOf(((HelpCtx) o).helpID));
    }

    public int hashCode() {
        return String.valueOf(helpID).hashCode();
    }

    public String toString() {
        return "HelpCtx[" + helpID + "]"; // NOI18N
    }
}
