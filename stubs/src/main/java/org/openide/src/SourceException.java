// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

/** A change of the source model failed. */
public class SourceException extends Exception {
    public SourceException(String message) {
        super(message);
    }
}
