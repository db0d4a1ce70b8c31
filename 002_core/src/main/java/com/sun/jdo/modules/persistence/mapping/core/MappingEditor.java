package com.sun.jdo.modules.persistence.mapping.core;

import java.io.IOException;
import java.util.ResourceBundle;

import org.netbeans.modules.java.JavaEditor;
import org.openide.NotifyDescriptor;
import org.openide.TopManager;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.MultiDataObject;
import org.openide.text.DataEditorSupport;
import org.openide.util.NbBundle;

/** The java editor implementation class.
 *  This class solve the problem when mapping is modified then java file
 *  is also modified.
 */
public class MappingEditor extends JavaEditor {

    // wrappers that expose JavaEditor methods to this package
    
    /** Constructs an editor.
     * @param javaData the entry of the java data object
     */
    public MappingEditor (MultiDataObject.Entry javaData){
        super(javaData);
    }


    /** Updates title of the window using current display name */
    void updateTitle () {
        updateTitles();
    }   
    
    /** Reloads the document. */
    void reload () {
        reloadDocument ();
    }
    
    /** Keeps the save cookie disabled while the superclass marks the document modified. */
    protected boolean notifyModified() {
        boolean ret;
        // The cast assumes the entry belongs to a MappingDataObject. Any other data object type
        // throws ClassCastException here.
        MappingDataObject mdo = (MappingDataObject)entry.getDataObject();
        // The save cookie is disabled only for the duration of the superclass call, then enabled
        // again whatever the call returns.
        mdo.setSaveCookieEnabled(false);
        ret = super.notifyModified();
        mdo.setSaveCookieEnabled(true);
        return ret;
	}
		
	    /* Keeps the save cookie disabled while the superclass marks the document unmodified. */
	    protected void notifyUnmodified() {
		    // The same cast and the same disable/enable bracket as notifyModified, around the
		    // unmodified notification.
		    MappingDataObject mdo = (MappingDataObject)entry.getDataObject();
		    mdo.setSaveCookieEnabled(false);
		    super.notifyUnmodified();
		    mdo.setSaveCookieEnabled(true);
	}
    // Shows a warning when the document is about to be closed
    // and helps to avoid loosing changes inside a mapping
    /*
     * @see org.openide.text.EditorSupport#canClose()
     */
    protected boolean canClose() {
        // An unmodified environment skips the prompt, and the editor may close.
        if (env.isModified()) {
            // [save & discard]
            String msg = messageSave();
            // The title and button labels come from the bundle of DataEditorSupport, not from this
            // package.
            ResourceBundle editorBundle = NbBundle.getBundle(DataEditorSupport.class);
            String saveOption = editorBundle.getString("CTL_Save");
            String discardOption = editorBundle.getString("CTL_Discard");
            NotifyDescriptor nd = new NotifyDescriptor(msg, editorBundle.getString("LBL_SaveFile_Title"), NotifyDescriptor.YES_NO_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE, new Object[]{saveOption, discardOption, NotifyDescriptor.CANCEL_OPTION}, saveOption);
            Object ret = TopManager.getDefault().notify(nd);
            // Cancelling or closing the dialog refuses the close and keeps all changes.
            if (NotifyDescriptor.CANCEL_OPTION.equals(ret) || NotifyDescriptor.CLOSED_OPTION.equals(ret)) {
                return false;
            }
            // discard changes
            if (discardOption.equals(ret)) {
                ((MappingDataObject) entry.getDataObject()).restoreFromCache();
            }
            // save file
            if (saveOption.equals(ret)) {
                try {
                    // The data object's save cookie is preferred. When it is null, the document is
                    // saved directly through the editor.
                    SaveCookie savec = (SaveCookie) entry.getDataObject()
                            .getCookie(SaveCookie.class);
                    if (savec != null) {
                        savec.save();
                    } else {
                        saveDocument();
                    }
                } catch (IOException e) {
                    // A failed save is reported and the close refused, so the unsaved text stays
                    // open.
                    TopManager.getDefault().getErrorManager().notify(e);
                    return false;
                }
            }
        }
        return true;
    }
}
