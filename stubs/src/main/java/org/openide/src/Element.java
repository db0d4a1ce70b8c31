// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.openide.cookies.SourceCookie;
import org.openide.nodes.Node;

/** An element of a parsed java source; fires property changes when it changes. */
public abstract class Element implements Node.Cookie {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /** Text offset of the declaration in the last parsed text, -1 if unknown. */
    int offset = -1;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

    /** This element if it is of the type, else a cookie of the source's data object. */
    public Node.Cookie getCookie(Class type) {
        if (type.isInstance(this)) {
            return this;
        }
        SourceElement source = findSource();
        return (source == null) ? null : source.getCookie(type);
    }

    /** Text offset of the declaration in the document, -1 if unknown. */
    public int getTextOffset() {
        return offset;
    }

    abstract SourceElement findSource();

    /** Parses the open document again if it was changed since the last parse, so offsets fit it. */
    void sync() {
        SourceElement source = findSource();
        SourceCookie.Editor editor = (source == null) ? null
            : (SourceCookie.Editor) source.getCookie(SourceCookie.Editor.class);
        StyledDocument doc = (editor == null) ? null : editor.getDocument();
        try {
            if (doc != null && !doc.getText(0, doc.getLength()).equals(source.lastText)) {
                source.reparse();
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Replaces the text between the offsets in the source's document, then parses it again. */
    void editText(int start, int end, String text) throws SourceException {
        SourceElement source = findSource();
        SourceCookie.Editor editor = (source == null) ? null
            : (SourceCookie.Editor) source.getCookie(SourceCookie.Editor.class);
        if (start < 0 || editor == null) {
            return;
        }
        try {
            StyledDocument doc = editor.openDocument();
            doc.remove(start, end - start);
            doc.insertString(start, text, null);
        } catch (Exception e) {
            throw (SourceException) new SourceException(e.toString()).initCause(e);
        }
        source.reparse();
    }
}
