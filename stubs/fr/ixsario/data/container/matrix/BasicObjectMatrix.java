/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of any element type.
 */
public class BasicObjectMatrix extends AbstractMatrix<Object> {

    /**
     * Builds an empty matrix whose elements are of the given type.
     */
    public BasicObjectMatrix(final Class<?> type) {
        super(type);
    }

    @Override
    protected Class<Object> generateDefaultDataType() {
        return Object.class;
    }

}
