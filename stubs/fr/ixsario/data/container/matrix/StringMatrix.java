/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

import javax.activation.UnsupportedDataTypeException;

/**
 * A matrix of strings.
 */
public class StringMatrix extends AbstractMatrix<String> {

    /**
     * Builds an empty string matrix.
     */
    public StringMatrix() {
        super(String.class);
    }

    @Override
    protected Class<String> generateDefaultDataType() {
        return String.class;
    }

    /**
     * Sets the flat value, read row by row; a length that is not height × width is refused with an
     * IllegalArgumentException.
     */
    public void setFlatValue(final String[] value, final int height, final int width) {
        try {
            super.setFlatValue(value, height, width);
        } catch (final UnsupportedDataTypeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

}
