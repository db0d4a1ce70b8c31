// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.io.IOException;

/** Thrown when the user cancels an operation. */
public class UserCancelException extends IOException {
    public UserCancelException() {
    }
}
