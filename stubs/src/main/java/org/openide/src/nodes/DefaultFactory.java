// Plain stand-in for the IDE's API (org.openide.src.nodes), only what the module uses.
package org.openide.src.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;
import org.openide.src.MemberElement;
import org.openide.src.SourceException;
import org.openide.src.Type;

/**
 * The plain factory at the bottom of a chain. A class node holds category nodes (one, "Fields",
 * with a node per field); their children are made by the top of the chain.
 */
public class DefaultFactory implements ElementNodeFactory {
    /** The factory that makes the children of the nodes. */
    ElementNodeFactory top = this;

    public Node createClassNode(ClassElement element) {
        Children categories = new Children.Array();
        ClassChildren fields = new ClassChildren(top, element);
        ClassElementFilter filter = new ClassElementFilter();
        filter.setOrder(new int[] {ClassElementFilter.FIELD});
        fields.setFilter(filter);
        AbstractNode category = new AbstractNode(fields);
        category.setName("Fields"); // NOI18N
        category.setIconBase("org/openide/src/resources/fields"); // NOI18N
        categories.add(new Node[] {category});
        return new MemberNode(element, categories, "org/openide/src/resources/class"); // NOI18N
    }

    public Node createFieldNode(FieldElement element) {
        return new MemberNode(element, Children.LEAF, "org/openide/src/resources/field"); // NOI18N
    }

    /** The node of a class or field: named after it, answering it as a cookie, with its properties. */
    static final class MemberNode extends AbstractNode implements PropertyChangeListener {
        private final MemberElement element;

        MemberNode(MemberElement element, Children children, String iconBase) {
            super(children);
            this.element = element;
            setName(element.getName().getName());
            setIconBase(iconBase);
            element.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if ("name".equals(evt.getPropertyName())) { // NOI18N
                setName(element.getName().getName());
            }
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }

        /** The element if it is of the type, else the node's or the element's cookie. */
        public Node.Cookie getCookie(Class type) {
            if (type.isInstance(element)) {
                return element;
            }
            Node.Cookie c = super.getCookie(type);
            return (c != null) ? c : element.getCookie(type);
        }

        protected Sheet createSheet() {
            Sheet sheet = Sheet.createDefault();
            Sheet.Set set = sheet.get(Sheet.PROPERTIES);
            set.put(new PropertySupport.ReadOnly("name", String.class, "Name", "Name") { // NOI18N
                public Object getValue() {
                    return element.getName().getName();
                }
            });
            set.put(new PropertySupport.ReadWrite("modifiers", Integer.class, "Modifiers", "Modifiers") { // NOI18N
                public Object getValue() {
                    return Integer.valueOf(element.getModifiers());
                }

                public void setValue(Object val) throws InvocationTargetException {
                    try {
                        element.setModifiers(((Integer) val).intValue());
                    } catch (SourceException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
            if (element instanceof FieldElement) {
                final FieldElement field = (FieldElement) element;
                set.put(new PropertySupport.ReadWrite("type", Type.class, "Type", "Type") { // NOI18N
                    public Object getValue() {
                        return field.getType();
                    }

                    public void setValue(Object val) throws InvocationTargetException {
                        try {
                            field.setType((val instanceof Type) ? (Type) val : Type.parse(val.toString()));
                        } catch (SourceException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            }
            return sheet;
        }
    }
}
