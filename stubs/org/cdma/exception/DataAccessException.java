// Stand-in for CDMA, written from its callers in this project.
package org.cdma.exception;

/**
 * Thrown when a read of values fails.
 */
public class DataAccessException extends CDMAException {

    /** @param message the message */
    public DataAccessException(final String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public DataAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
