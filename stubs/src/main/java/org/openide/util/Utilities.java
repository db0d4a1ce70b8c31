// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import javax.swing.ImageIcon;

/** Image helpers. */
public class Utilities {
    private Utilities() {
    }

    /** Draws image2 over image1 at (x, y); the result is large enough for both. */
    public static Image mergeImages(Image image1, Image image2, int x, int y) {
        ImageIcon i1 = new ImageIcon(image1);
        ImageIcon i2 = new ImageIcon(image2);
        int w = Math.max(i1.getIconWidth(), x + i2.getIconWidth());
        int h = Math.max(i1.getIconHeight(), y + i2.getIconHeight());
        BufferedImage result = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics g = result.createGraphics();
        g.drawImage(i1.getImage(), 0, 0, null);
        g.drawImage(i2.getImage(), x, y, null);
        g.dispose();
        return result;
    }

    /** Loads an image from a class path resource ("a/b/c.gif"); null if there is none. */
    public static Image loadImage(String resource) {
        if (resource.startsWith("/")) { // NOI18N
            resource = resource.substring(1);
        }
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        URL url = (l != null) ? l.getResource(resource) : null;
        if (url == null) {
            url = Utilities.class.getClassLoader().getResource(resource);
        }
        return (url == null) ? null : new ImageIcon(url).getImage();
    }
}
