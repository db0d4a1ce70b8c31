// Plain stand-in for the IDE's API (org.openide.cookies), only what the module uses.
package org.openide.cookies;

import java.io.IOException;

import javax.swing.text.StyledDocument;

import org.openide.nodes.Node;
import org.openide.src.SourceElement;

/** Gives the parsed java source of a data object. */
public interface SourceCookie extends Node.Cookie {
    SourceElement getSource();

    /** Maps source elements to the text of the open document. */
    public interface Editor extends SourceCookie {
        /** The text element starting at the element's declaration, or null if unknown. */
        javax.swing.text.Element sourceToText(org.openide.src.Element element);

        /** The loaded document, or null. */
        StyledDocument getDocument();

        StyledDocument openDocument() throws IOException;
    }
}
