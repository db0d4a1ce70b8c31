// Plain stand-in for the IDE's API (org.openide.compiler), only what the module uses.
package org.openide.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compilers to run, and jobs that must run first. start() runs the jobs this one depends on, then
 * groups its compilers that are not up to date and starts the groups; it collects their errors.
 */
public class CompilerJob {
    private final Compiler.Depth depth;
    private final Set compilers = new LinkedHashSet();
    private final List dependencies = new ArrayList();
    private final List errors = new ArrayList();

    public CompilerJob(Compiler.Depth depth) {
        this.depth = depth;
    }

    public Compiler.Depth getInitialDepth() {
        return depth;
    }

    /** Adds a compiler; one equal to an added one is added once. */
    public void add(Compiler compiler) {
        compilers.add(compiler);
    }

    /** The job must have succeeded before this one's compilers run. */
    public void dependsOn(CompilerJob job) {
        dependencies.add(job);
    }

    /** The error events of the last start, those of the jobs it depended on included. */
    public List getErrors() {
        return Collections.unmodifiableList(errors);
    }

    /** Runs the job; true if every job it depends on and every group succeeded. */
    public boolean start() {
        errors.clear();
        return run(new HashSet());
    }

    private boolean run(Set done) {
        boolean ok = true;
        for (Iterator it = dependencies.iterator(); it.hasNext(); ) {
            CompilerJob job = (CompilerJob) it.next();
            if (done.add(job)) {
                job.errors.clear();
                ok &= job.run(done);
                errors.addAll(job.errors);
            }
        }
        if (!ok) {
            return false;
        }
        Map groups = new LinkedHashMap();
        for (Iterator it = compilers.iterator(); it.hasNext(); ) {
            Compiler c = (Compiler) it.next();
            if (c.isUpToDate()) {
                continue;
            }
            List key = Arrays.asList(new Object[] {c.compilerGroupClass(), c.compilerGroupKey()});
            CompilerGroup group = (CompilerGroup) groups.get(key);
            if (group == null) {
                try {
                    java.lang.reflect.Constructor ctor = c.compilerGroupClass().getDeclaredConstructor();
                    ctor.setAccessible(true);
                    group = (CompilerGroup) ctor.newInstance();
                } catch (Exception e) {
                    throw (IllegalStateException) new IllegalStateException(e.toString()).initCause(e);
                }
                group.addCompilerListener(new CompilerListener() {
                    public void compilerError(ErrorEvent event) {
                        errors.add(event);
                    }
                });
                groups.put(key, group);
            }
            group.add(c);
        }
        for (Iterator it = groups.values().iterator(); it.hasNext(); ) {
            ok &= ((CompilerGroup) it.next()).start();
        }
        return ok;
    }
}
