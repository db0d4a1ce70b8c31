/*
 * Converts a Java class into or out of persistence-capable form while keeping its editor view in
 * place. Callers are expected to invoke preConvertClass, convertClass and postConvertClass in that
 * order on one instance, because the reopen flag and caret position that postConvertClass relies
 * on are only recorded in preConvertClass. The conversion flag picks the direction: when true,
 * postConvertClass creates a companion "mapping" file next to the Java file, and when false, the
 * existing mapping file gets hints before the model conversion and the mapping-modified state is
 * cleared beforehand.
 */
package com.sun.jdo.modules.persistence.mapping.core.actions;

import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

import org.netbeans.modules.java.JavaDataObject;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.Line;
import org.openide.text.NbDocument;

public class ConversionActionHelper {
    
    /**
     * Attribute name written onto the mapping file by setCVSHints, set to a hint and then cleared
     * right away.
     */
    private static String VCS_PROPERTY =
        "VCS_SCHEDULING_SECONDARY_FO_ACTION"; // NOI18N
    
    private String _className;
    private DataObject _dataObject;
    private boolean _conversionFlag; 
    /**
     * Set only by preConvertClass when the source has at least one open editor pane; stays false
     * otherwise, so postConvertClass then reopens nothing.
     */
    private boolean _reOpenFlag;
    /**
     * Caret offset in the first open pane, captured before conversion; a value of 0 makes
     * scrollToCursor do nothing.
     */
    private int _caretPosition;
    
    public ConversionActionHelper(String className, DataObject dataObject, 
                                  boolean conversionFlag) {
        _className = className;
        _dataObject = dataObject;
        _conversionFlag = conversionFlag;
        _reOpenFlag = false;
    }

    // Getters
    private String getClassName() {
        return _className;
    }
    private DataObject getDataObject() {
        return _dataObject;
    }
    private boolean getConversionFlag() {
        return _conversionFlag;
    }
    private boolean needsReopen() {
        return _reOpenFlag;
    }
    private int getCaretPosition() {
        return _caretPosition;
    }

    /**
     * Must run before conversion so the open-editor state is taken from the data object as it is
     * before the model changes it.
     */
    public void preConvertClass() {
        EditorCookie editorCookie = (EditorCookie)getDataObject()
            .getCookie(EditorCookie.class);
        JEditorPane[] panes = editorCookie.getOpenedPanes();

        // only reopen if this source is opened in the editor
        if ((panes != null) && (panes.length > 0)) {
            _reOpenFlag = true;
            _caretPosition = panes[0].getCaretPosition();
        }
        // With the flag false the mapping-modified state is cleared; with it true the state is
        // left as it is.
        if (!getConversionFlag()) {
            MappingDataObject mappingDataObject = getMappingDataObject();
            if (mappingDataObject != null ) {
                mappingDataObject.clearMappingModified();
            }
        }
    }

    /**
     * When the flag is true, a file with the Java file's base name and the "mapping" extension is
     * created in the same folder, so a class "Foo" gets a companion "Foo.mapping".
     */
    public void postConvertClass()
        throws IOException
    {
        DataObject dataObject = getDataObject();
        if (getConversionFlag()) {
            FileObject javaFile = dataObject.getPrimaryFile();

            // create the mapping file
            FileObject mappingFile = javaFile.getParent().createData(
                javaFile.getName(), "mapping"); // NOI18N
            setCVSHints(mappingFile);
        }

        if(needsReopen()) {
            // reopen the editor later on the event thread
            SwingUtilities.invokeLater(new java.lang.Runnable() {
                public final void run() {
                    try {
                        // The data object is looked up again from the primary file rather than
                        // reused, since conversion can leave the file represented by a data object
                        // of another class.
                        DataObject newDataObject =
                            DataObject.find(dataObject.getPrimaryFile());
                        EditorCookie editorCookie = (EditorCookie)
                            newDataObject.getCookie(EditorCookie.class);
                        // The editor is reopened only when the data object's class has changed;
                        // any exception in this deferred step is swallowed.
                        if ((editorCookie != null) && (!dataObject.getClass().equals(
                            newDataObject.getClass()))) {
                            editorCookie.open();
                            editorCookie.openDocument();

                            // scroll to cursor
                            scrollToCursor(editorCookie);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    public void convertClass()
        throws IOException
    {
        // based on the conversion flag do the magic
        MappingDataObject mappingDataObject = getMappingDataObject();
        // A mapping data object supplies its own context's model; otherwise the factory's default
        // model is used.
        Model model = (mappingDataObject != null) ?
            mappingDataObject.getMappingContext().getModel() :
            MappingContextFactory.getDefaultModel();
        boolean flag = getConversionFlag();
        // Hints go onto the existing mapping file before the model converts back, while that file
        // can still be found through the mapping data object.
        if (!flag) {
            setCVSHints(getMappingFile());
        }
        model.convertToPersistenceCapable(getClassName(), flag);

    }

    private FileObject getMappingFile() {
        FileObject mappingFile = null;
        
        MappingDataObject mappingDataObject = getMappingDataObject();
        if (mappingDataObject != null) {
            mappingFile = mappingDataObject.getMappingFile();
        }
        return mappingFile;
    }

    /**
     * @return mapping data object for the data object of this helper, or
     * <code>null</code> if there is none.
     */
    private MappingDataObject getMappingDataObject() {
        DataObject dataObject = getDataObject();

        // A JavaDataObject is looked up again, since the lookup may now produce a
        // MappingDataObject; any other type, a lookup failure or a non-mapping result gives null.
        if (dataObject instanceof MappingDataObject) {
            return (MappingDataObject)dataObject;
        } 
        else if(dataObject instanceof JavaDataObject) {
            FileObject file = dataObject.getPrimaryFile();
            try {
                dataObject = DataObject.find(file);
                if (!(dataObject instanceof MappingDataObject)){
                    return null;
                } 
                else {
                    return (MappingDataObject)dataObject;
                }
            } 
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    private void setCVSHints(FileObject mappingFile)
        throws IOException
    {
        // A null file, as when no mapping data object exists, is skipped; otherwise the attribute
        // is set to "ADD" or "REMOVE" by the conversion flag and then set back to null.
        if (mappingFile != null) {
            // hint whether the file should be added to or removed from CVS
            String vcsActionHint = getConversionFlag() ? "ADD" : "REMOVE";
            
            // set the hint
            mappingFile.setAttribute(VCS_PROPERTY, vcsActionHint);
            // and clear it again
            mappingFile.setAttribute(VCS_PROPERTY, null);
        }        
    }

    private void scrollToCursor(EditorCookie editorCookie)
    {
        int position = getCaretPosition();
        // Returns early for a caret at offset 0, a null cookie or no open panes.
        if ((position == 0) || (editorCookie == null)) {
            return;
        }
        JEditorPane[] panes = editorCookie.getOpenedPanes();
        if ((panes == null) || (panes.length <= 0)) {
            return;
        }
        
        StyledDocument document = editorCookie.getDocument();
        // The saved offset is turned into a line number and column of the current document, and
        // that line is shown at that column.
        int lineNumber = NbDocument.findLineNumber(document, position);
        Line line = editorCookie.getLineSet().getCurrent(lineNumber);
        line.show(1, NbDocument.findLineColumn(document, position));
    }

}
