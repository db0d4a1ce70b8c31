// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.io.IOException;

import org.openide.cookies.SaveCookie;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.src.SourceElement;
import org.openide.src.nodes.DefaultFactory;
import org.openide.src.nodes.ElementNodeFactory;
import org.openide.src.nodes.FilterFactory;

/**
 * A java source. Its SourceElement is parsed on first use and again after each save, reload or
 * element edit; its editor support gives the EditorCookie and SourceCookie.Editor.
 */
public class JavaDataObject extends MultiDataObject implements SourceCookie {
    private static ElementNodeFactory explorerFactory = new DefaultFactory();

    private final SourceElement source = new SourceElement(this, new Runnable() {
        public void run() {
            parse();
        }
    });
    private JavaEditor editor;

    public JavaDataObject(FileObject primaryFile, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(primaryFile, loader);
    }

    /** Puts the factory on top of the chain that makes the explorer nodes of sources, unless it is in it. */
    public static synchronized void addExplorerFilterFactory(FilterFactory factory) {
        if (factory.attachTo(explorerFactory)) {
            explorerFactory = factory;
        }
    }

    /** The top of the explorer node factory chain. */
    public static synchronized ElementNodeFactory getExplorerFactory() {
        return explorerFactory;
    }

    public SourceElement getSource() {
        return source;
    }

    /** Parses the open document's text, or the file's, and tells the Parsing listeners. */
    public void parse() {
        String text;
        try {
            text = getJavaEditor().getText();
        } catch (IOException e) {
            text = null;
        }
        source.parse(text);
        Parsing.fireParsed(this);
    }

    protected JavaEditor createJavaEditor() {
        return new JavaEditor(getPrimaryEntry());
    }

    public synchronized JavaEditor getJavaEditor() {
        if (editor == null) {
            editor = createJavaEditor();
        }
        return editor;
    }

    /** The cookie set's cookie, this object, or the editor support. */
    public Node.Cookie getCookie(Class type) {
        Node.Cookie c = super.getCookie(type);
        return (c == null && type.isInstance(getJavaEditor())) ? getJavaEditor() : c;
    }

    /** Called while the document is modified. */
    public void addSaveCookie(SaveCookie save) {
        getCookieSet().add(save);
    }

    /** Called when the document is no more modified. */
    public void removeSaveCookie(SaveCookie save) {
        getCookieSet().remove(save);
    }

    protected Node createNodeDelegate() {
        return new JavaNode(this);
    }
}
