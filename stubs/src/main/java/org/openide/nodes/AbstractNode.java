// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.nodes;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.util.HashMap;
import java.util.Map;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.openide.util.HelpCtx;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

/** A node with an icon base, a property sheet, a cookie set and its own actions. */
public class AbstractNode extends Node {
    private static final Map images = new HashMap();

    private String iconBase = "org/openide/resources/defaultNode"; // NOI18N
    private SystemAction[] actions;
    private Sheet sheet;
    private CookieSet cookieSet;

    public AbstractNode(Children children) {
        super(children);
    }

    /**
     * Sets the icon resource without extension: base.gif, baseOpen.gif for the opened icon,
     * base32.gif for the large ones.
     */
    public void setIconBase(String base) {
        iconBase = base;
        fireIconChange();
        fireOpenedIconChange();
    }

    public Image getIcon(int type) {
        return findIcon(iconBase, type);
    }

    public Image getOpenedIcon(int type) {
        Image i = findImage(iconBase + "Open" + (large(type) ? "32" : "") + ".gif"); // NOI18N
        return (i != null) ? i : getIcon(type);
    }

    private static boolean large(int type) {
        return type == BeanInfo.ICON_COLOR_32x32 || type == BeanInfo.ICON_MONO_32x32;
    }

    /** The icon of the base; a blank image when the resource is missing. */
    static Image findIcon(String base, int type) {
        String res = base + (large(type) ? "32" : "") + ".gif"; // NOI18N
        Image i = findImage(res);
        if (i == null && large(type)) {
            i = findImage(base + ".gif"); // NOI18N
        }
        if (i == null) {
            synchronized (images) {
                i = (Image) images.get(res);
                if (i == null) {
                    int size = large(type) ? 32 : 16;
                    images.put(res, i = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
                }
            }
        }
        return i;
    }

    private static Image findImage(String res) {
        synchronized (images) {
            if (images.containsKey(res)) {
                return (Image) images.get(res);
            }
        }
        Image i = Utilities.loadImage(res);
        if (i != null) {
            synchronized (images) {
                images.put(res, i);
            }
        }
        return i;
    }

    public SystemAction[] getActions() {
        if (actions == null) {
            actions = createActions();
            if (actions == null) {
                actions = super.getActions();
            }
        }
        return actions;
    }

    /** The node's actions, asked once; null means none. */
    protected SystemAction[] createActions() {
        return null;
    }

    /** The sheet, asked once. */
    protected Sheet createSheet() {
        return new Sheet();
    }

    protected final synchronized Sheet getSheet() {
        if (sheet == null) {
            sheet = createSheet();
        }
        return sheet;
    }

    public Node.PropertySet[] getPropertySets() {
        return getSheet().toArray();
    }

    public Node.Cookie getCookie(Class type) {
        CookieSet s;
        synchronized (this) {
            s = cookieSet;
        }
        return (s == null) ? null : s.getCookie(type);
    }

    /** The node's cookies; changes are told as cookie changes. */
    protected final synchronized CookieSet getCookieSet() {
        if (cookieSet == null) {
            cookieSet = new CookieSet();
            cookieSet.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fireCookieChange();
                }
            });
        }
        return cookieSet;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /** A filter node over this one. */
    public Node cloneNode() {
        return new FilterNode(this);
    }
}
