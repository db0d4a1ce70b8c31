// Plain stand-in for the IDE's API (org.openide.cookies), only what the module uses.
package org.openide.cookies;

import java.io.IOException;

import javax.swing.text.StyledDocument;

import org.openide.nodes.Node;

/** Opens and edits the document of a data object. */
public interface EditorCookie extends Node.Cookie {
    void open();

    boolean close();

    StyledDocument openDocument() throws IOException;

    /** The loaded document, or null. */
    StyledDocument getDocument();

    void saveDocument() throws IOException;

    boolean isModified();
}
