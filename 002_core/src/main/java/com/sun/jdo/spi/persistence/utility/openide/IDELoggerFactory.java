package com.sun.jdo.spi.persistence.utility.openide;

import com.sun.jdo.spi.persistence.utility.logging.Logger;
import com.sun.jdo.spi.persistence.utility.logging.LoggerFactory;

import org.openide.ErrorManager;

/** The factory of loggers that report through the IDE's ErrorManager. */
public class IDELoggerFactory implements LoggerFactory {
    private static final IDELoggerFactory INSTANCE = new IDELoggerFactory();

    private IDELoggerFactory() {
    }

    public static IDELoggerFactory getInstance() {
        return INSTANCE;
    }

    public Logger getLogger(String loggerName, String bundleName, ClassLoader loader) {
        return new Logger(loggerName, bundleName, loader) {
            /**
             * A throwable is notified with the text as its localized annotation, a bare text is
             * logged. Warnings and worse go out as WARNING, the rest as INFORMATIONAL.
             */
            public void log(int level, String messageKey, Throwable thrown) {
                ErrorManager errorManager = ErrorManager.getDefault();
                int severity = (level >= Logger.WARNING) ? ErrorManager.WARNING : ErrorManager.INFORMATIONAL;
                String message = getMessage(messageKey);
                if (thrown != null) {
                    errorManager.annotate(thrown, severity, null, message, null, null);
                    errorManager.notify(severity, thrown);
                } else {
                    errorManager.log(severity, message);
                }
            }
        };
    }
}
