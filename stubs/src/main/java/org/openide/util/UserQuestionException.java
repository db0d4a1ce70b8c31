// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.io.IOException;

/** An operation that needs the user's consent first; confirmed() carries it out. */
public abstract class UserQuestionException extends IOException {
    public UserQuestionException() {
    }

    public UserQuestionException(String msg) {
        super(msg);
    }

    /** Called when the user agreed; performs the operation. */
    public abstract void confirmed() throws IOException;
}
