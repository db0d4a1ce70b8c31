// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.io.IOException;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.openide.cookies.SaveCookie;
import org.openide.cookies.SourceCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.src.SourceElement;
import org.openide.text.DataEditorSupport;

/** The editor support of a java source: keeps a SaveCookie while modified and parses after save and reload. */
public class JavaEditor extends DataEditorSupport implements SourceCookie.Editor {
    private final SaveCookie saveCookie = new SaveCookie() {
        public void save() throws IOException {
            saveDocument();
        }
    };

    public JavaEditor(MultiDataObject.Entry entry) {
        super(entry);
    }

    public SourceElement getSource() {
        return javaObject().getSource();
    }

    /** A text element at the declaration of the element in the (opened) document, or null. */
    public javax.swing.text.Element sourceToText(org.openide.src.Element element) {
        int offset = element.getTextOffset();
        StyledDocument doc;
        try {
            doc = openDocument();
        } catch (IOException e) {
            return null;
        }
        if (offset < 0 || offset > doc.getLength() || !(doc instanceof AbstractDocument)) {
            return null;
        }
        return ((AbstractDocument) doc).new LeafElement(null, null, offset, offset);
    }

    public void saveDocument() throws IOException {
        boolean modified = isModified();
        super.saveDocument();
        if (modified) {
            javaObject().parse();
        }
    }

    public void reloadDocument() {
        super.reloadDocument();
        javaObject().parse();
    }

    public boolean close() {
        boolean modified = isModified();
        boolean closed = super.close();
        if (closed && modified) {
            javaObject().parse();
        }
        return closed;
    }

    protected boolean notifyModified() {
        boolean ret = super.notifyModified();
        javaObject().addSaveCookie(saveCookie);
        return ret;
    }

    protected void notifyUnmodified() {
        super.notifyUnmodified();
        javaObject().removeSaveCookie(saveCookie);
    }

    /** The text to parse: the loaded document's, else the file's. */
    String getText() throws IOException {
        StyledDocument doc = getDocument();
        if (doc == null) {
            return readText();
        }
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            throw new IOException(e.toString());
        }
    }

    private JavaDataObject javaObject() {
        return (JavaDataObject) entry.getDataObject();
    }
}
