/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of double values.
 */
public class DoubleMatrix extends AbstractMatrix<Double> {

    /**
     * Builds an empty double matrix.
     */
    public DoubleMatrix() {
        super(double.class);
    }

    @Override
    protected Class<Double> generateDefaultDataType() {
        return Double.class;
    }

}
