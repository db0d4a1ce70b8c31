package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.util.ModelValidationException;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.text.StyledDocument;

import org.openide.compiler.CompilerGroup;
import org.openide.compiler.ErrorEvent;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.src.Element;
import org.openide.src.SourceElement;
import org.openide.text.NbDocument;

/**
 * Mapping Compiler.
 *
 * @see MappingDataObject
 * @see MappingDataLoader
 */
public class MappingCompiler
    extends org.openide.compiler.Compiler
{
    /**
     * Build compilers are never up to date, so a build always revalidates even unchanged files.
     */
    private boolean _isBuild = false;

    /**
     * Ctor.
     */
    public MappingCompiler(final MappingDataObject dob,
                           final boolean isBuild)
    {
        _dataObject = dob;
        _isBuild = isBuild;
    }

    /**
     * Returns the MappingDataObject.
     */
    public MappingDataObject getDataObject() {
        return _dataObject;
    }


    protected boolean isBuild() {
        return _isBuild;
    }

   /**
    * Returns the compiler group class.
    * @return Class
    */
    public Class compilerGroupClass()
    {
        return Group.class;
    }

    /**
     * Group of compiler invocations for a MappingFile.
     */
    public static class Group
        extends CompilerGroup
    {
        /** Constructor. */
        public Group()
        {
        }

        /** Returns the compiler. */
        protected MappingCompiler getCompiler()
        {
            return _compiler;
        }

        /**
         * Add a compiler (<B>must</B> be an instance
         * of <B>MappingCompiler</B>) to this group.
         * This is done automatically when creating jobs
         * so they can be tracked.
         */
        public void add(final org.openide.compiler.Compiler compiler)
            throws IllegalArgumentException
        {
            if (!(compiler instanceof MappingCompiler)) {
                throw new IllegalArgumentException();
            }
            MappingCompiler testCompiler = (MappingCompiler) compiler;
            // One data object per group, compared by identity; a compiler for a different object
            // is rejected.
            if ((_compiler != null)
                && _compiler.getDataObject() != testCompiler.getDataObject()) {
                throw new IllegalArgumentException();
            }
            _compiler = testCompiler;
        }

        /**
         * Validates the mapping model, reports each problem and the
         * error and warning counts, and records the validation time
         * when there are no errors.
         */
        public boolean start()
        {
            MappingDataObject dob = getCompiler().getDataObject();

            FileObject fob = dob.getPrimaryFile(); // java source
            // Stays false unless validation finishes with zero errors; a RuntimeException anywhere
            // below leaves it false.
            boolean result = false;

            try {
                // Get persistence context
                MappingContext context = dob.getMappingContext();

                boolean success = true;
                String pkg = fob.getPackageName('.');

                // Validation runs against the class of the primary java source, and every result
                // is cast to ModelValidationException.
                Collection validationResults =
                    context.getModel().validate(pkg, context.getBrandedBundle("com.sun.jdo.api.persistence.model.Bundle")); //NOI18N

                // Source editor used to locate offending elements
                SourceCookie.Editor sce =
                    (SourceCookie.Editor) dob.getCookie(SourceCookie.Editor.class);

                // Report the problems to the user.
                Iterator warningsIt = validationResults.iterator();
                // The editor cookie may be null; every problem is then reported at line 0, column
                // 0.
                int errorCount = 0;
                int warningCount = 0;
                // The loop visits errors as well as warnings.
                while (warningsIt.hasNext()) {
                    ModelValidationException mve =
                        (ModelValidationException) warningsIt.next();

                    // Only source elements can be placed in the text. Other offending objects, and
                    // an IllegalArgumentException from the lookup, leave line and column at 0.
                    Object obj = mve.getOffendingObject();
                    int line = 0;
                    int col = 0;

                    // Scan for warnings and errors
                    if (mve.getType() == ModelValidationException.WARNING) {
                        warningCount++;
                    } else {
                        errorCount++;
                    }

                    // Get text offset
                    if (sce != null && obj != null && obj instanceof Element) {
                        try {
                            javax.swing.text.Element elt = sce.sourceToText((Element) obj);
                            if (elt != null) {
                                StyledDocument doc = findDocument(sce);
                                if (doc != null) {
                                    // NbDocument returns a 0-based line and column, and both are
                                    // shifted to 1-based. An element starting at the fifth
                                    // character of the third line gives line 3, column 5.
                                    int offset = elt.getStartOffset();
                                    // Convert from offset to line number
                                    line = NbDocument.findLineNumber(doc, offset);
                                    col = NbDocument.findLineColumn(doc, offset) + 1;
                                    line++;
                                }
                            }
                        } catch (IllegalArgumentException iae) {
                        }
                    }

                    // Each result fires one event, so the error list holds warnings and errors
                    // alike.
                    fireErrorEvent(new ErrorEvent(this,
                                                  fob,
                                                  line,
                                                  col,
                                                  mve.getMessage(),
                                                  ""));

                }

                // A zero count posts nothing.
                postCountMessage("MSG_CompilationErrors", errorCount);
                postCountMessage("MSG_CompilationWarnings", warningCount);

                // Warnings alone do not fail validation. With 0 errors and 4 warnings the
                // validation time is recorded and the status is 2.
                success = errorCount == 0;
                result = success;

                if (success) {
                    dob.setLastValidated(new Date());
                    // Only a warning-free model is marked compiled.
                    if (warningCount == 0) {
                        dob.setStatus(SourceElement.STATUS_OK);
                    } else {
                        dob.setStatus(SourceElement.STATUS_PARTIAL);
                    }
                } else {
                    dob.setStatus(SourceElement.STATUS_ERROR);
                }

                // Runs whether or not validation succeeded, but is skipped when a RuntimeException
                // is thrown.
                dob.forceResolveIcons();
            } catch (RuntimeException e) {
                // Hmm, not much choice here. Just post them as errors to
                // the task
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);

                e.printStackTrace(pw);
                pw.close();

                // Reported against the primary java source at line and column 0; result stays
                // false.
                fireErrorEvent(new ErrorEvent(this,
                                              fob,
                                              0,
                                              0,
                                              sw.toString(),
                                              ""));
            }
            return result;
        }

        /**
         * Returns the editor's document, opening it if needed.
         */
        private StyledDocument findDocument(SourceCookie.Editor sce) {
            // Returns null when there is no editor or opening fails with IOException; the caller
            // then keeps position 0.
            StyledDocument doc = null;

            if (sce != null) {
                doc = sce.getDocument();
                if (doc == null) {
                    try {
                        doc = sce.openDocument();
                    } catch (IOException e) {
                    }
                }
            }

            return doc;
        }

        /**
         * Posts the formatted count message unless the count is zero.
         */
        private void postCountMessage(String msgId, int count)
        {
            String msg = null;
            if (count != 0) {
                // The count fills placeholder {0} of the bundle pattern, so a count of 2 puts "2"
                // in that place.
                msg = new MessageFormat(getCompiler().
                                        getDataObject().
                                        getMappingContext().
                                        getString(msgId)).
                          format(new Object[] {new Integer(count)});
            }
            postSummaryMessage(msg);
        }

        /**
         * Posts a message without file location, if any.
         */
        private void postSummaryMessage(String msg)
        {
            if (msg != null) {
                // No file object, so the summary is not tied to any file.
                fireErrorEvent(new ErrorEvent(this,
                                              null,
                                              0,
                                              0,
                                              msg,
                                              ""));
            }
        }

        // // Fields

        /** The compiler. */
        private MappingCompiler _compiler;
    }

    // Methods inherited from Object.

    public boolean equals(final Object obj)
    {
        if (obj instanceof MappingCompiler) {
            return ((MappingCompiler) obj).getDataObject() == getDataObject();
        }
        return false;
    }

    public int hashCode()
    {
        MappingDataObject dob = getDataObject();

        return (dob == null) ? 0 : dob.hashCode();
    }

    // Methods inherited from Compiler.

    public Object compilerGroupKey()
    {
        return getDataObject();
    }

    /**
     * Returns true if the map file is up to date.
     * It indicates that there's no need to revalidate it.
     * @return boolean.
     */
    public boolean isUpToDate()
    {
        // Build compilers skip all timestamp checks and return false.
        if (!isBuild()) {
            MappingDataObject dob = getDataObject();
            FileObject mfob = dob.getMappingFile();
            if (mfob != null) {
                // we do know map file's timestamp
                Date nb_mf = mfob.lastModified();
                Date lastCompiled = dob.getLastValidated();
                // Up to date only if the validation time is not older than the mapping file, the
                // java source and the class file. Validated at 10:00 with the mapping file saved
                // at 10:05 means revalidate.
                if (lastCompiled != null
                    && (lastCompiled.compareTo(nb_mf) >= 0)) {
                    // and we know that it's logically newer then map files timestamp
                    // now we know the map file is a newer version we should check
                    // the same for main tracked java source and it's generated class.
                    FileObject jfob = dob.getPrimaryFile();
                    FileObject cfob = dob.getClassFile();
                    // A missing or empty class file forces revalidation whatever the timestamps.
                    if (cfob != null
                        && cfob.getSize() > 0
                        && lastCompiled.compareTo(jfob.lastModified()) >= 0
                        && lastCompiled.compareTo(cfob.lastModified()) >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // / Fields

    /** Map file's DataObject. */
    private final MappingDataObject _dataObject;
}
