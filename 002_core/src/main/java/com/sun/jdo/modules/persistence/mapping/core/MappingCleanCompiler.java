package com.sun.jdo.modules.persistence.mapping.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.openide.compiler.CompilerGroup;
import org.openide.compiler.ErrorEvent;

/**
 * Compiler that clears the last validation time of a map file,
 * so that the next compilation validates it again.
 *
 * @see MappingCompilerSupport
 * @see MappingDataObject
 *
 */
public class MappingCleanCompiler
    extends org.openide.compiler.Compiler
{
    /**
     * Ctor.
     *
     * @param dob map DataObject.
     */
    public MappingCleanCompiler(final MappingDataObject dob)
    {
        _dataObject = dob;
    }

    /**
     * Returns the MappingDataObject.
     * @return MappingDataObject
     */
    public MappingDataObject getDataObject()
    {
        return _dataObject;
    }

   /**
    * Returns the compiler group class.
    * @return Group.class
    */
    public Class compilerGroupClass()
    {
        return Group.class;
    }

    // Compiler implementation.

    /**
     * Group of compiler invocations for one mapping data object.
     */
    public static class Group
        extends CompilerGroup
    {
        /** Constructor. */
        public Group()
        {
        }

        /** Returns the compiler. */
        protected MappingCleanCompiler getCompiler()
        {
            return _compiler;
        }

        /**
         * Add a compiler (<B>must</B> be an instance
         * of <B>MappingCleanCompiler</B>) to this group.
         * This is done automatically when creating jobs
         * so they can be tracked.
         */
        public void add(final org.openide.compiler.Compiler compiler)
            throws IllegalArgumentException
        {
            if (!(compiler instanceof MappingCleanCompiler)) {
                throw new IllegalArgumentException();
            }
            MappingCleanCompiler testCompiler = (MappingCleanCompiler) compiler;
            // A group serves one data object, compared by identity. A later compiler for the same
            // object replaces the held one, and one for any other object is rejected.
            if ((_compiler != null)
                && _compiler.getDataObject() != testCompiler.getDataObject()) {
                throw new IllegalArgumentException();
            }
            _compiler = testCompiler;
        }

        /**
         * Clears the last validation time; failures are posted as errors.
         */
        public boolean start()
        {
            MappingDataObject dob = getCompiler().getDataObject();

            // Storing null makes isUpToDate return true, so a clean followed by another clean has
            // nothing left to do.
            try {
                // forget the last validation time
                dob.setLastValidated(null);

            } catch (RuntimeException e) {
                // Hmm, not much choice here. Just post them as errors to
                // the task
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);

                // The stack trace becomes the error text; with no source position it is reported
                // at line and column 0 and start returns false.
                e.printStackTrace(pw);
                pw.close();

                fireErrorEvent(new ErrorEvent(this,
                                              dob.getPrimaryFile(),
                                              0,
                                              0,
                                              sw.toString(),
                                              ""));
                 return false;
            }
            return true;
        }

        // // Fields

        /** The compiler. */
        private MappingCleanCompiler _compiler;
    }

    // Methods inherited from Object.

    public boolean equals(final Object obj)
    {
        // Equality is identity of the data object, the same value compilerGroupKey returns, so
        // equal compilers map to one group.
        if (obj instanceof MappingCleanCompiler) {
            return ((MappingCleanCompiler) obj).getDataObject() == getDataObject();
        }
        return false;
    }

    public int hashCode()
    {
        MappingDataObject dob = getDataObject();

        // A null data object hashes to 0, consistent with equals treating two null data objects as
        // equal.
        return (dob == null) ? 0 : dob.hashCode();
    }

    // Methods inherited from Compiler.

    public Object compilerGroupKey()
    {
        return getDataObject();
    }

    /**
     * Up to date once no validation time is recorded.
     */
    public boolean isUpToDate()
    {
        Date compilation = getDataObject().getLastValidated();
        // True exactly when no validation time is stored, which is the state start leaves behind.
        return (compilation == null);
    }


    /** Map file's DataObject. */
    private final MappingDataObject _dataObject;
}
