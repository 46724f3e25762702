/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of long values.
 */
public class LongMatrix extends AbstractMatrix<Long> {

    /**
     * Builds an empty long matrix.
     */
    public LongMatrix() {
        super(long.class);
    }

    @Override
    protected Class<Long> generateDefaultDataType() {
        return Long.class;
    }

}
