/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of boolean values.
 */
public class BooleanMatrix extends AbstractMatrix<Boolean> {

    /**
     * Builds an empty boolean matrix.
     */
    public BooleanMatrix() {
        super(boolean.class);
    }

    @Override
    protected Class<Boolean> generateDefaultDataType() {
        return Boolean.class;
    }

}
