// Plain stand-in for the IDE's API (org.openide.compiler), only what the module uses.
package org.openide.compiler;

/**
 * One unit of compile work. Compilers of the same group class and key are started together by
 * one CompilerGroup; up-to-date ones are skipped.
 */
public abstract class Compiler {
    public static final Depth DEPTH_ONE = new Depth();

    /** The CompilerGroup subclass (with a public no-arg constructor) that runs this compiler. */
    public abstract Class compilerGroupClass();

    /** Compilers with equal keys share one group. */
    public abstract Object compilerGroupKey();

    public abstract boolean isUpToDate();

    /** How deep into folders a compile goes. */
    public static final class Depth {
        private Depth() {
        }
    }
}
