// Plain stand-in for the IDE's API (org.openide.src.nodes), only what the module uses.
package org.openide.src.nodes;

import org.openide.nodes.Node;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;

/** Makes the explorer nodes of source elements. */
public interface ElementNodeFactory {
    Node createClassNode(ClassElement element);

    Node createFieldNode(FieldElement element);
}
