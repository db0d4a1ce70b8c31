// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

import org.openide.nodes.Node;

/** Cookie of a node that shows a schema element. */
public interface DBElementProvider extends Node.Cookie {
    DBElement getDBElement();
}
