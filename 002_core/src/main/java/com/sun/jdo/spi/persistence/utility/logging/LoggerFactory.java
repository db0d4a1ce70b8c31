package com.sun.jdo.spi.persistence.utility.logging;

/** Makes loggers. */
public interface LoggerFactory {
    /** A logger of this name whose message keys are read from the bundle <code>bundleName</code>. */
    Logger getLogger(String loggerName, String bundleName, ClassLoader loader);
}
