// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java.tools;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Utilities;

/** Badge images by id, and icons with badges drawn over them. */
public class BadgeCache {
    private final Map badges = new HashMap();

    /** Registers the image resource (without ".gif") to be drawn at (x, y) for the id. */
    public void registerBadge(String id, String iconResource, int x, int y) {
        badges.put(id, new Object[] {Utilities.loadImage(iconResource + ".gif"), new int[] {x, y}}); // NOI18N
    }

    /** The base image with the badges of the ids drawn over it; unknown ids are skipped. */
    public Image getIcon(Image base, String[] ids) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            Object[] b = (Object[]) badges.get(ids[i]);
            if (b != null && b[0] != null) {
                int[] at = (int[]) b[1];
                base = Utilities.mergeImages(base, (Image) b[0], at[0], at[1]);
            }
        }
        return base;
    }
}
