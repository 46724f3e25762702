/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of short values.
 */
public class ShortMatrix extends AbstractMatrix<Short> {

    /**
     * Builds an empty short matrix.
     */
    public ShortMatrix() {
        super(short.class);
    }

    @Override
    protected Class<Short> generateDefaultDataType() {
        return Short.class;
    }

}
