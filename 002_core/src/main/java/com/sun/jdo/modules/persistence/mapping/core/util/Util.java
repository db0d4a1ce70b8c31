package com.sun.jdo.modules.persistence.mapping.core.util;

import com.sun.jdo.api.persistence.model.ModelException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.NotifyDescriptor;
import org.openide.TopManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;

/**
 * Helpers of the mapping module: file lookup and the user dialogs.
 */
public class Util
{
    /** Veto text of a change whose user question is asked later (see MappingNode). */
    private static final String SUPPRESS_DIALOG = "suppressDialog"; // NOI18N

    private static Icon _illegalIcon;

    /**
     * Returns the file with the given extension that belongs to a class
     * file: named like its top-level class, beside it or in the same
     * package of a mounted filesystem; null if there is none.
     */
    public static FileObject findFile(FileObject classFile, String ext)
    {
        String name = classFile.getName();
        int inner = name.indexOf('$');
        if (inner > 0) {
            name = name.substring(0, inner);
        }
        FileObject folder = classFile.getParent();
        FileObject file = (folder == null) ? null : folder.getFileObject(name, ext);
        if (file == null && folder != null) {
            file = Repository.getDefault().find(folder.getPackageName('.'), name, ext);
        }
        return file;
    }

    /**
     * Shows the warning and asks whether to go on.
     * @return true for no warning or when the user accepts it
     */
    public static boolean checkForWarning(String warning)
    {
        if (warning == null) {
            return true;
        }
        Object ret = TopManager.getDefault().notify(new NotifyDescriptor.Confirmation(
            warning, NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.WARNING_MESSAGE));
        return NotifyDescriptor.OK_OPTION.equals(ret);
    }

    /**
     * Shows the warning with the given options; the first is the default.
     * @return the option the user chose
     */
    public static Object notifyWarning(String msg, Object[] options, String helpId)
    {
        return TopManager.getDefault().notify(new NotifyDescriptor(msg, null,
            NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.WARNING_MESSAGE, options, options[0]));
    }

    /** Shows the exception's message as an error. */
    public static void showError(Exception e)
    {
        String msg = e.getLocalizedMessage();
        TopManager.getDefault().notify(new NotifyDescriptor.Message(
            (msg != null) ? msg : e.toString(), NotifyDescriptor.ERROR_MESSAGE));
    }

    /**
     * Returns the message to show for the exception, or null when the
     * change was vetoed to ask the user separately.
     */
    public static String getErrorMessage(ModelException e)
    {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (SUPPRESS_DIALOG.equals(t.getMessage())) {
                return null;
            }
        }
        return e.getLocalizedMessage();
    }

    /** Returns the icon marking a name that is not found. */
    public static synchronized Icon getIllegalIcon()
    {
        if (_illegalIcon == null) {
            _illegalIcon = new ImageIcon(Util.class.getResource(
                "/com/sun/jdo/modules/persistence/mapping/core/resources/illegal.gif")); // NOI18N
        }
        return _illegalIcon;
    }
}
