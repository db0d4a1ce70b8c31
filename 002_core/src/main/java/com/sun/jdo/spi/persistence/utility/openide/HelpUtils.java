package com.sun.jdo.spi.persistence.utility.openide;

import org.openide.util.HelpCtx;

/** Help utilities. */
public class HelpUtils {
    private HelpUtils() {
    }

    /** The help context whose id is the class name of <code>obj</code>. */
    public static HelpCtx getHelpCtx(Object obj) {
        return new HelpCtx(obj.getClass().getName());
    }
}
