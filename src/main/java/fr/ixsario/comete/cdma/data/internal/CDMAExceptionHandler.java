package fr.ixsario.comete.cdma.data.internal;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cdma.exception.CDMAException;
import org.cdma.exception.CDMAExceptionManager;

/**
 * Keeps the last read error, per thread, so that a CDMA data source throws it after a read.
 * 
 */
public final class CDMAExceptionHandler {

    private static final ThreadLocal<CDMAException> LAST_ERROR = new ThreadLocal<CDMAException>();
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private CDMAExceptionHandler() {
    }

    /**
     * Forgets the last error of this thread
     */
    public static void resetError() {
        LAST_ERROR.remove();
    }

    /**
     * @return the last error of this thread, null when none
     */
    public static CDMAException getLastError() {
        return LAST_ERROR.get();
    }

    /**
     * Records an error as the last one of this thread
     * 
     * @param source
     *            the URI that was read
     * @param exception
     *            the error, wrapped in a {@link CDMAException} naming the source unless it is one
     */
    public static void handleCDMAException(final URI source, final Exception exception) {
        record(source, exception);
    }

    /**
     * Records the errors that CDMA plug-ins report, the first time it is called
     */
    public static void registerToCDMAExceptionManager() {
        if (REGISTERED.compareAndSet(false, true)) {
            CDMAExceptionManager.addCDMAExceptionHandler((source, exception) -> record(source, exception));
        }
    }

    private static void record(final Object source, final Exception exception) {
        final CDMAException error;
        if (exception instanceof CDMAException) {
            error = (CDMAException) exception;
        } else {
            error = new CDMAException("Cannot read " + source + ": " + exception, exception);
        }
        LAST_ERROR.set(error);
    }

}
