// Plain stand-in for the IDE's API (org.openide.text), only what the module uses.
package org.openide.text;

import javax.swing.text.StyledDocument;

/** Line arithmetic on documents. */
public class NbDocument {
    private NbDocument() {
    }

    /** The 0-based line of the offset. */
    public static int findLineNumber(StyledDocument doc, int offset) {
        return doc.getDefaultRootElement().getElementIndex(offset);
    }

    /** The 0-based column of the offset in its line. */
    public static int findLineColumn(StyledDocument doc, int offset) {
        return offset - doc.getDefaultRootElement().getElement(findLineNumber(doc, offset)).getStartOffset();
    }
}
