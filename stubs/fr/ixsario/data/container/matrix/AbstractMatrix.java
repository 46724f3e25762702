/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.container.matrix;

import java.lang.reflect.Array;

import javax.activation.UnsupportedDataTypeException;

/**
 * A matrix of height rows and width columns, kept as one flat array of its element type.
 */
public abstract class AbstractMatrix<T> {

    private final Class<?> mType;
    private Object mValue;
    private int mHeight;
    private int mWidth;

    /**
     * Builds an empty matrix whose elements are of the given type.
     */
    public AbstractMatrix(final Class<?> type) {
        mType = type;
    }

    /**
     * Returns the class of one element, as an object.
     */
    protected abstract Class<T> generateDefaultDataType();

    /**
     * Returns the element type given to the constructor.
     */
    public Class<?> getType() {
        return mType;
    }

    /**
     * Sets the flat value, read row by row. Null empties the matrix; a value that is not an array of
     * the element type, or whose length is not height × width, is refused.
     */
    public void setFlatValue(final Object value, final int height, final int width)
            throws UnsupportedDataTypeException {
        if (value == null) {
            mValue = null;
            mHeight = 0;
            mWidth = 0;
        } else if (!mType.equals(value.getClass().getComponentType())) {
            throw new UnsupportedDataTypeException("Expected an array of " + mType.getName() + ", got "
                    + value.getClass().getName());
        } else if (Array.getLength(value) != height * width) {
            throw new UnsupportedDataTypeException("Length " + Array.getLength(value) + " does not fit "
                    + height + "x" + width);
        } else {
            mValue = value;
            mHeight = height;
            mWidth = width;
        }
    }

    /**
     * Returns the flat value, or null when the matrix is empty.
     */
    public Object getFlatValue() {
        return mValue;
    }

    /**
     * Returns the number of rows.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the number of columns.
     */
    public int getWidth() {
        return mWidth;
    }

}
