// Stand-in for CDMA, written from its callers in this project.
package org.cdma.exception;

/**
 * Thrown when a range lies outside the values.
 */
public class InvalidRangeException extends CDMAException {

    /** @param message the message */
    public InvalidRangeException(final String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public InvalidRangeException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
