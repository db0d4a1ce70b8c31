package com.sun.jdo.spi.persistence.utility;

import java.util.Iterator;
import java.util.List;

/** String utilities. */
public class StringHelper {
    private StringHelper() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The text of the elements joined by ", "; "" for null. */
    public static String arrayToSeparatedList(List list) {
        StringBuffer result = new StringBuffer();
        if (list != null) {
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                result.append(i.next());
                if (i.hasNext()) {
                    result.append(", "); // NOI18N
                }
            }
        }
        return result.toString();
    }
}
