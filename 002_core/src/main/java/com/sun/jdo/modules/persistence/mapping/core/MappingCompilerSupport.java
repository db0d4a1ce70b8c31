package com.sun.jdo.modules.persistence.mapping.core;

import org.netbeans.modules.java.JCompilerSupport;
import org.openide.compiler.CompilerJob;
import org.openide.cookies.CompilerCookie;
import org.openide.loaders.MultiDataObject;

/**
 * Compilation support of MappingDataObject.
 *
 * @see MappingCompiler
 * @see MappingCleanCompiler
 */
public abstract class MappingCompilerSupport
    extends JCompilerSupport
{
    /**
     * Ctor.
     *
     * @param entry the entry to compile
     * @param compilerClass the compiler cookie class
     */
    MappingCompilerSupport(MultiDataObject.Entry entry, Class compilerClass)
    {
        super(entry, compilerClass);
        _entry = entry;
    }

    protected MultiDataObject.Entry getEntry()
    {
        return _entry;
    }

    // JCompilerSupport overrides.

    /**
     * Adds the java compilation as a separate job and our compiler
     * depending on it.
     */
    public void addToJob(CompilerJob job, org.openide.compiler.Compiler.Depth depth) {
        // It's Java's responsibity to do
        // the work
        CompilerJob javaJob = new CompilerJob(job.getInitialDepth());

        // Java compilation is added to a separate job so it can serve as a dependency. The
        // dependsOn call below makes the mapping compiler run only after that job completes.
        super.addToJob(javaJob, depth);
        // Add our compiler after java's done
        job.add(getCompiler((MappingDataObject)getEntry().getDataObject()));
        // Make sure java source compilation is finished before our compiler starts compiling
        job.dependsOn(javaJob);
    }

    /**
     * Returns the compiler for the given data object.
     */
    protected abstract org.openide.compiler.Compiler getCompiler(MappingDataObject dob);

    private MultiDataObject.Entry _entry;

    /**
     * Compile support.
     */
    public static class Compile
        extends MappingCompilerSupport
        implements CompilerCookie.Compile
    {
        public Compile(final MultiDataObject.Entry entry) {
            super(entry, CompilerCookie.Compile.class);
        }

        protected org.openide.compiler.Compiler getCompiler(final MappingDataObject dob) {
            // A non-build compiler may be skipped when its timestamps show the file up to date.
            return new MappingCompiler(dob, false);
        }
    }

    /**
     * Build support.
     */
    public static class Build
        extends MappingCompilerSupport
        implements CompilerCookie.Build
    {
        public Build(final MultiDataObject.Entry entry)  {
            super(entry, CompilerCookie.Build.class);
        }

        protected org.openide.compiler.Compiler getCompiler(final MappingDataObject dob) {
            // A build compiler always revalidates.
            return new MappingCompiler(dob, true);
        }
    }

    /**
     * Clean support.
     */
    public static class Clean
        extends MappingCompilerSupport
        implements CompilerCookie.Clean
    {
        public Clean(final MultiDataObject.Entry entry) {
            super(entry, CompilerCookie.Clean.class);
        }

        protected org.openide.compiler.Compiler getCompiler(final MappingDataObject dob)
        {
            // Cleaning only drops the stored validation time, so the next compile validates again.
            return new MappingCleanCompiler(dob);
        }
    }
}
