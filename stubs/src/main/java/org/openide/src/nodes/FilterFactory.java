// Plain stand-in for the IDE's API (org.openide.src.nodes), only what the module uses.
package org.openide.src.nodes;

import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;

/**
 * A link of a factory chain: by default it passes each request to the factory it is attached to.
 * The nodes of the chain's plain factory make their children through the top of the chain.
 */
public class FilterFactory implements ElementNodeFactory {
    private ElementNodeFactory generator;

    public FilterFactory() {
        DefaultFactory plain = new DefaultFactory();
        plain.top = this;
        generator = plain;
    }

    /** Puts this factory on top of the chain of the given factory; false if it is in that chain already. */
    public final boolean attachTo(ElementNodeFactory next) {
        ElementNodeFactory bottom = next;
        for (; bottom instanceof FilterFactory; bottom = ((FilterFactory) bottom).generator) {
            if (bottom == this) {
                return false;
            }
        }
        generator = next;
        if (bottom instanceof DefaultFactory) {
            ((DefaultFactory) bottom).top = this;
        }
        return true;
    }

    public Node createClassNode(ClassElement element) {
        return generator.createClassNode(element);
    }

    public Node createFieldNode(FieldElement element) {
        return generator.createFieldNode(element);
    }
}
