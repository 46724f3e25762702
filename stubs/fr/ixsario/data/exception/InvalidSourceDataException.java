/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.exception;

/**
 * Thrown when data can't be written to a source.
 */
public class InvalidSourceDataException extends Exception {

    /**
     * Builds the exception with a message.
     */
    public InvalidSourceDataException(final String message) {
        super(message);
    }

}
