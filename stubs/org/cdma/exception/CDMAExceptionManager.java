// Stand-in for CDMA, written from its callers in this project.
package org.cdma.exception;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the errors that CDMA meets to the handlers added.
 */
public final class CDMAExceptionManager {

    private static final List<ICDMAExceptionHandler> HANDLERS =
            new CopyOnWriteArrayList<ICDMAExceptionHandler>();

    private CDMAExceptionManager() {
    }

    /** Adds a handler told of every error. */
    public static void addCDMAExceptionHandler(final ICDMAExceptionHandler handler) {
        HANDLERS.add(handler);
    }

    /** Hands an error met on the given source to each handler. */
    public static void notifyHandler(final Object source, final CDMAException exception) {
        for (final ICDMAExceptionHandler handler : HANDLERS) {
            handler.handleCDMAException(source, exception);
        }
    }

}
