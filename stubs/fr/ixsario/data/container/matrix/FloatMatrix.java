/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of float values.
 */
public class FloatMatrix extends AbstractMatrix<Float> {

    /**
     * Builds an empty float matrix.
     */
    public FloatMatrix() {
        super(float.class);
    }

    @Override
    protected Class<Float> generateDefaultDataType() {
        return Float.class;
    }

}
