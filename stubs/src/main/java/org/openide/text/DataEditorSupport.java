// Plain stand-in for the IDE's API (org.openide.text), only what the module uses.
package org.openide.text;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.TopManager;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.util.NbBundle;

/**
 * Editor support over the document of a data object's file: loads it, tracks modification,
 * saves, reloads and closes it; shows it in a window unless headless.
 */
public class DataEditorSupport implements EditorCookie, OpenCookie {
    protected final MultiDataObject.Entry entry;
    protected final Env env = new Env();
    private StyledDocument doc;
    private JFrame frame;
    private boolean loading;
    private final DocumentListener listener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public DataEditorSupport(MultiDataObject.Entry entry) {
        this.entry = entry;
    }

    /** Loads the document and shows it in a window (not when headless). */
    public void open() {
        try {
            openDocument();
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // Shows the document in a plain JFrame, unlike the IDE's editor support, which opens it in
        // an editor component of the IDE's window system.
        if (frame == null) {
            JEditorPane pane = new JEditorPane();
            pane.setEditorKit(new StyledEditorKit());
            pane.setDocument(doc);
            frame = new JFrame();
            frame.getContentPane().add(new JScrollPane(pane));
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    close();
                }
            });
            frame.setSize(640, 480);
            updateTitles();
        }
        frame.setVisible(true);
        frame.toFront();
    }

    public synchronized StyledDocument openDocument() throws IOException {
        if (doc == null) {
            StyledDocument d = new DefaultStyledDocument();
            setText(d, readText());
            d.addDocumentListener(listener);
            doc = d;
        }
        return doc;
    }

    public StyledDocument getDocument() {
        return doc;
    }

    /** Writes the modified document to the file. */
    public void saveDocument() throws IOException {
        StyledDocument d = doc;
        if (d == null || !env.modified) {
            return;
        }
        OutputStream os = entry.getFile().getOutputStream();
        try {
            // Writes the text with "\n" line ends in the platform's default charset, unlike the
            // IDE's editor support, which writes through the editor kit and puts back the line
            // ends the file was read with.
            os.write(d.getText(0, d.getLength()).getBytes());
        } catch (BadLocationException e) {
            throw new IOException(e.toString());
        } finally {
            os.close();
        }
        env.modified = false;
        notifyUnmodified();
    }

    /** Reads the file into the loaded document again, dropping its changes. */
    public void reloadDocument() {
        if (doc == null) {
            return;
        }
        try {
            setText(doc, readText());
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }
        if (env.modified) {
            env.modified = false;
            notifyUnmodified();
        }
    }

    public boolean isModified() {
        return env.isModified();
    }

    /** Called when the document is first changed; marks the data object modified. */
    protected boolean notifyModified() {
        entry.getDataObject().setModified(true);
        updateTitles();
        return true;
    }

    /** Called when the document is saved, reloaded or dropped. */
    protected void notifyUnmodified() {
        entry.getDataObject().setModified(false);
        updateTitles();
    }

    public void updateTitles() {
        if (frame != null) {
            frame.setTitle(entry.getDataObject().getName() + (env.modified ? " *" : "")); // NOI18N
        }
    }

    protected String messageSave() {
        return NbBundle.getMessage(DataEditorSupport.class, "MSG_SaveFile", entry.getFile().getNameExt()); // NOI18N
    }

    /** Asks whether to save a modified document: save, discard or cancel (false). */
    protected boolean canClose() {
        if (!env.isModified()) {
            return true;
        }
        ResourceBundle bundle = NbBundle.getBundle(DataEditorSupport.class);
        String save = bundle.getString("CTL_Save"); // NOI18N
        String discard = bundle.getString("CTL_Discard"); // NOI18N
        Object ret = TopManager.getDefault().notify(new NotifyDescriptor(messageSave(),
            bundle.getString("LBL_SaveFile_Title"), NotifyDescriptor.YES_NO_CANCEL_OPTION, // NOI18N
            NotifyDescriptor.QUESTION_MESSAGE, new Object[] {save, discard, NotifyDescriptor.CANCEL_OPTION}, save));
        if (save.equals(ret)) {
            try {
                saveDocument();
            } catch (IOException e) {
                ErrorManager.getDefault().notify(e);
                return false;
            }
        }
        return save.equals(ret) || discard.equals(ret);
    }

    /** Closes the window and drops the document if canClose allows it. */
    public boolean close() {
        if (!canClose()) {
            return false;
        }
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
        if (doc != null) {
            doc.removeDocumentListener(listener);
            doc = null;
        }
        if (env.modified) {
            env.modified = false;
            notifyUnmodified();
        }
        return true;
    }

    /** The file's text with line ends as in the document ("\n"). */
    protected String readText() throws IOException {
        InputStream is = entry.getFile().getInputStream();
        try {
            return new String(is.readAllBytes()).replace("\r\n", "\n").replace('\r', '\n'); // NOI18N
        } finally {
            is.close();
        }
    }

    private void setText(StyledDocument d, String text) throws IOException {
        loading = true;
        try {
            d.remove(0, d.getLength());
            d.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IOException(e.toString());
        } finally {
            loading = false;
        }
    }

    private void changed() {
        if (!loading && !env.modified) {
            env.modified = true;
            env.modified = notifyModified();
        }
    }

    /** The state of the edited document. */
    public final class Env {
        boolean modified;

        public boolean isModified() {
            return modified;
        }
    }
}
