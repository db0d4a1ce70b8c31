// Plain stand-in for the IDE's API (org.openide.src.nodes), only what the module uses.
package org.openide.src.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;

/** The member nodes of a class, kind by kind, as its filter orders them; made by the factory. */
public class ClassChildren extends Children.Keys {
    protected ClassElement element;
    protected ElementNodeFactory factory;
    private ClassElementFilter filter;
    private final Map keysByType = new LinkedHashMap();
    private PropertyChangeListener listener;

    public ClassChildren(ClassElement element) {
        this(new DefaultFactory(), element);
    }

    public ClassChildren(ElementNodeFactory factory, ClassElement element) {
        this.factory = factory;
        this.element = element;
    }

    public Class getFilterClass() {
        return ClassElementFilter.class;
    }

    public void setFilter(ClassElementFilter filter) {
        if (filter != null && !getFilterClass().isInstance(filter)) {
            throw new IllegalArgumentException();
        }
        this.filter = filter;
        if (listener != null) {
            refreshAllKeys();
        }
    }

    protected void addNotify() {
        listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a change of "fields" refreshes the keys in this stub, whereas the IDE's
                // ClassChildren also listens for its other member kinds.
                if ("fields".equals(evt.getPropertyName())) { // NOI18N
                    refreshAllKeys();
                }
            }
        };
        element.addPropertyChangeListener(listener);
        refreshAllKeys();
    }

    /** Takes the keys of every kind anew. */
    protected void refreshAllKeys() {
        // Refreshes the fields alone, unlike the IDE's ClassChildren, which also refreshes
        // methods, constructors, initializers and inner classes.
        refreshKeys(ClassElementFilter.FIELD);
    }

    /** Takes the keys of one kind anew. */
    protected void refreshKeys(int type) {
        List keys = new ArrayList();
        Set used = new HashSet();
        int[] order = (filter == null || filter.getOrder() == null) ? new int[] {-1} : filter.getOrder();
        synchronized (keysByType) {
            keysByType.put(Integer.valueOf(type), getKeysOfType(type));
            for (int i = 0; i < order.length; i++) {
                for (Iterator it = keysByType.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry e = (Map.Entry) it.next();
                    int t = ((Integer) e.getKey()).intValue();
                    if ((t & order[i]) != 0 && used.add(e.getKey())) {
                        keys.addAll((Collection) e.getValue());
                    }
                }
            }
        }
        setKeys(keys);
    }

    /** The keys of one kind: the fields for FIELD. */
    protected Collection getKeysOfType(int type) {
        // Any kind other than FIELD yields no keys in this stub.
        return ((type & ClassElementFilter.FIELD) != 0) ? Arrays.asList(element.getFields()) : Collections.EMPTY_LIST;
    }

    protected Node[] createNodes(Object key) {
        if (key instanceof FieldElement) {
            return new Node[] {factory.createFieldNode((FieldElement) key)};
        }
        if (key instanceof ClassElement) {
            return new Node[] {factory.createClassNode((ClassElement) key)};
        }
        return null;
    }
}
