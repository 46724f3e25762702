// Stand-in for CDMA, written from its callers in this project.
package org.cdma.exception;

/**
 * Told of the errors that CDMA meets.
 */
public interface ICDMAExceptionHandler {

    /** Handles an error met on the given source. */
    public void handleCDMAException(Object source, CDMAException exception);

}
