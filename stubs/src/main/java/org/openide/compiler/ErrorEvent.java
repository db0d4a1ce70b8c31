// Plain stand-in for the IDE's API (org.openide.compiler), only what the module uses.
package org.openide.compiler;

import java.util.EventObject;

import org.openide.filesystems.FileObject;

/** An error or message of a compiler group, at a place in a file (the file may be null). */
public class ErrorEvent extends EventObject {
    private final FileObject file;
    private final int line, column;
    private final String message;

    public ErrorEvent(CompilerGroup group, FileObject file, int line, int column, String message, String referenceText) {
        super(group);
        this.file = file;
        this.line = line;
        this.column = column;
        this.message = message;
    }

    public FileObject getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return ((file == null) ? "" : file.getPackageNameExt('/', '.') + ":" + line + ":" + column + ": ") + message; // NOI18N
    }
}
