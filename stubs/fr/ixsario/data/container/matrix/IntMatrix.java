/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of int values.
 */
public class IntMatrix extends AbstractMatrix<Integer> {

    /**
     * Builds an empty int matrix.
     */
    public IntMatrix() {
        super(int.class);
    }

    @Override
    protected Class<Integer> generateDefaultDataType() {
        return Integer.class;
    }

}
