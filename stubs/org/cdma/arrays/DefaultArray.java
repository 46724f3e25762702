// Stand-in for CDMA, written from its callers in this project: an array over flat Java values.
package org.cdma.arrays;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.cdma.interfaces.IArray;
import org.cdma.utils.IArrayUtils;

/**
 * An array over a flat Java array and a shape, that is its own tools.
 */
public class DefaultArray implements IArray, IArrayUtils {

    private final Object mStorage;
    private final int[] mShape;

    /**
     * @param storage
     *            the flat Java array of the values
     * @param shape
     *            the length of each dimension
     */
    public DefaultArray(final Object storage, final int[] shape) {
        mStorage = storage;
        mShape = shape;
    }

    @Override
    public Class<?> getElementType() {
        return mStorage.getClass().getComponentType();
    }

    @Override
    public int getRank() {
        return mShape.length;
    }

    @Override
    public int[] getShape() {
        return mShape.clone();
    }

    @Override
    public IArrayUtils getArrayUtils() {
        return this;
    }

    @Override
    public Object copyTo1DJavaArray() {
        final int length = Array.getLength(mStorage);
        final Object result = Array.newInstance(getElementType(), length);
        System.arraycopy(mStorage, 0, result, 0, length);
        return result;
    }

    @Override
    public IArrayUtils reduce() {
        return new DefaultArray(mStorage, Arrays.stream(mShape).filter(length -> length != 1).toArray());
    }

    @Override
    public IArray getArray() {
        return this;
    }

}
