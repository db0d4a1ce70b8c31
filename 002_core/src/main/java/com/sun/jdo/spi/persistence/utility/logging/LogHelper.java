package com.sun.jdo.spi.persistence.utility.logging;

import java.util.logging.Level;

/** Hands out loggers made by the registered factory, by default ones that log through java.util.logging. */
public class LogHelper {
    private LogHelper() {
    }

    private static final LoggerFactory DEFAULT_FACTORY = new LoggerFactory() {
        public Logger getLogger(String loggerName, String bundleName, ClassLoader loader) {
            return new Logger(loggerName, bundleName, loader) {
                public void log(int level, String messageKey, Throwable thrown) {
                    java.util.logging.Logger.getLogger(getName()).log(
                        Level.parse(String.valueOf(level)), getMessage(messageKey), thrown);
                }
            };
        }
    };

    private static LoggerFactory factory = DEFAULT_FACTORY;

    /** Makes <code>factory</code> the factory of the loggers made afterwards; null restores the default. */
    public static synchronized void registerLoggerFactory(LoggerFactory loggerFactory) {
        factory = (loggerFactory != null) ? loggerFactory : DEFAULT_FACTORY;
    }

    /** A logger from the factory registered now; <code>loader</code> (may be null) loads the bundle. */
    public static synchronized Logger getLogger(String loggerName, String bundleName, ClassLoader loader) {
        return factory.getLogger(loggerName, bundleName, loader);
    }
}
