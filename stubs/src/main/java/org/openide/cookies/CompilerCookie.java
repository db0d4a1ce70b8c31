// Plain stand-in for the IDE's API (org.openide.cookies), only what the module uses.
package org.openide.cookies;

import org.openide.compiler.CompilerJob;
import org.openide.nodes.Node;

/** Adds the compilers of a data object to a job. */
public interface CompilerCookie extends Node.Cookie {
    void addToJob(CompilerJob job, org.openide.compiler.Compiler.Depth depth);

    /** Compiles what is out of date. */
    public interface Compile extends CompilerCookie {
    }

    /** Compiles everything. */
    public interface Build extends CompilerCookie {
    }

    /** Removes what compiling made. */
    public interface Clean extends CompilerCookie {
    }
}
