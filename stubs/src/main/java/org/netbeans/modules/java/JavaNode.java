// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.modules.java.tools.BadgeCache;
import org.openide.loaders.DataNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.SourceElement;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The node of a java source: its icon carries badges (registered once per node class in a
 * BadgeCache); its children are the source's classes, made by the explorer factory chain.
 */
public class JavaNode extends DataNode {
    private static final Map caches = new HashMap();

    private final BadgeCache cache;
    private String[] badges = new String[0];

    public JavaNode(JavaDataObject dob) {
        super(dob, new SourceChildren(dob.getSource()));
        setIconBase("org/netbeans/modules/java/resources/class"); // NOI18N
        synchronized (caches) {
            BadgeCache c = (BadgeCache) caches.get(getClass());
            if (c == null) {
                c = new BadgeCache();
                initializeBadges(c);
                caches.put(getClass(), c);
            }
            cache = c;
        }
        dob.getSource().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("status".equals(evt.getPropertyName())) { // NOI18N
                    requestResolveIcons();
                }
            }
        });
        requestResolveIcons();
    }

    public JavaDataObject getJavaDataObject() {
        return (JavaDataObject) getDataObject();
    }

    /** Registers the badges of this node class: "error". */
    protected void initializeBadges(BadgeCache cache) {
        cache.registerBadge("error", "org/netbeans/modules/java/resources/error-badge", 8, 8); // NOI18N
    }

    /** The badges the source calls for: "error" when it was parsed with errors. */
    protected String[] getBadges() {
        return hasErrors() ? new String[] {"error"} : new String[0]; // NOI18N
    }

    /** Shows these badges on the icon. */
    public void setBadges(String[] ids) {
        badges = (ids == null) ? new String[0] : (String[]) ids.clone();
        fireIconChange();
        fireOpenedIconChange();
    }

    /** Sets the badges and the short description from the source's state. */
    protected void resolveIcons() {
        setBadges(getBadges());
        setShortDescription(hasErrors() ? NbBundle.getMessage(JavaNode.class, "HINT_SourceErrors") // NOI18N
            : getDataObject().getPrimaryFile().getPackageNameExt('/', '.'));
    }

    /** Runs resolveIcons later, in the request processor. */
    public void requestResolveIcons() {
        RequestProcessor.postRequest(new Runnable() {
            public void run() {
                resolveIcons();
            }
        });
    }

    public Image getIcon(int type) {
        return cache.getIcon(super.getIcon(type), badges);
    }

    public Image getOpenedIcon(int type) {
        return cache.getIcon(super.getOpenedIcon(type), badges);
    }

    private boolean hasErrors() {
        int status = getJavaDataObject().getSource().getStatus();
        return status == SourceElement.STATUS_ERROR || status == SourceElement.STATUS_PARTIAL;
    }

    /** The classes of the source, through the explorer factory chain. */
    static final class SourceChildren extends Children.Keys implements PropertyChangeListener {
        private final SourceElement source;

        SourceChildren(SourceElement source) {
            this.source = source;
        }

        protected void addNotify() {
            source.addPropertyChangeListener(this);
            setKeys(source.getClasses());
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if ("classes".equals(evt.getPropertyName())) { // NOI18N
                setKeys(source.getClasses());
            }
        }

        protected Node[] createNodes(Object key) {
            return new Node[] {JavaDataObject.getExplorerFactory().createClassNode((ClassElement) key)};
        }
    }
}
