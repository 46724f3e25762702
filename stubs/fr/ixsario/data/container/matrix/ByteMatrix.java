/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

/**
 * A matrix of byte values.
 */
public class ByteMatrix extends AbstractMatrix<Byte> {

    /**
     * Builds an empty byte matrix.
     */
    public ByteMatrix() {
        super(byte.class);
    }

    @Override
    protected Class<Byte> generateDefaultDataType() {
        return Byte.class;
    }

}
