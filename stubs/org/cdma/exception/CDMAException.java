// Stand-in for CDMA, written from its callers in this project.
package org.cdma.exception;

/**
 * Thrown when CDMA fails.
 */
public class CDMAException extends Exception {

    /** @param message the message */
    public CDMAException(final String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public CDMAException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
