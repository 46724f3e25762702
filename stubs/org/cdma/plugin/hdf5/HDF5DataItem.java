// Stand-in for CDMA's HDF5 plug-in, written from its callers in this project: an HDF5 dataset
// read through io.jhdf.
package org.cdma.plugin.hdf5;

import io.jhdf.Utils;
import io.jhdf.api.Attribute;
import io.jhdf.api.Dataset;
import io.jhdf.object.datatype.FixedPoint;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.util.Arrays;

import org.cdma.arrays.DefaultArray;
import org.cdma.exception.CDMAException;
import org.cdma.exception.CDMAExceptionManager;
import org.cdma.exception.DataAccessException;
import org.cdma.exception.InvalidRangeException;
import org.cdma.interfaces.IArray;
import org.cdma.interfaces.IAttribute;
import org.cdma.interfaces.IDataItem;
import org.cdma.interfaces.IDataset;

/**
 * An HDF5 dataset. Unsigned integers are given in the signed type of their size, with
 * {@link #isUnsigned()} set, and the first dimension may be cut to [start, end).
 */
public class HDF5DataItem implements IDataItem {

    private final HDF5Dataset mDataset;
    private final Dataset mItem;
    private int mStart;
    private int mEnd;

    /**
     * @param dataset
     *            the dataset holding the item
     * @param item
     *            the dataset read by jhdf
     */
    public HDF5DataItem(final HDF5Dataset dataset, final Dataset item) {
        mDataset = dataset;
        mItem = item;
        final int[] dimensions = item.getDimensions();
        mStart = 0;
        mEnd = (dimensions.length > 0) ? dimensions[0] : 0;
    }

    @Override
    public String getFactoryName() {
        return HDF5Factory.NAME;
    }

    @Override
    public String getShortName() {
        return mItem.getName();
    }

    @Override
    public IAttribute getAttribute(final String name) {
        final Attribute attribute = mItem.getAttribute(name);
        return (attribute == null) ? null : new HDF5Attribute(attribute);
    }

    @Override
    public IDataset getDataset() {
        return mDataset;
    }

    @Override
    public Class<?> getType() {
        Class<?> result = primitive(mItem.getJavaType());
        if (isUnsigned()) {
            // jhdf widens unsigned values: give the signed type of the stored size
            switch (mItem.getDataType().getSize()) {
                // 8 bits
                case 1:
                    result = byte.class;
                    break;
                // 16 bits
                case 2:
                    result = short.class;
                    break;
                // 32 bits
                case 4:
                    result = int.class;
                    break;
                // 64 bits
                default:
                    result = long.class;
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean isScalar() {
        return mItem.isScalar();
    }

    @Override
    public boolean isUnsigned() {
        return (mItem.getDataType() instanceof FixedPoint) && !((FixedPoint) mItem.getDataType()).isSigned();
    }

    @Override
    public int getRank() {
        return mItem.getDimensions().length;
    }

    @Override
    public int[] getShape() {
        final int[] result = mItem.getDimensions().clone();
        if (result.length > 0) {
            result[0] = mEnd - mStart;
        }
        return result;
    }

    @Override
    public IArray getData() throws DataAccessException {
        final int[] shape = getShape();
        final Object values;
        try {
            if ((shape.length == 0) || ((mStart == 0) && (mEnd == mItem.getDimensions()[0]))) {
                values = mItem.getData();
            } else {
                values = read(new int[shape.length], shape);
            }
        } catch (final RuntimeException e) {
            throw fail(new DataAccessException("Cannot read " + describe(), e));
        }
        return new DefaultArray(flatten(values, getType()), shape);
    }

    @Override
    public String readScalarString() throws DataAccessException {
        final String result;
        try {
            result = String.valueOf(mItem.getData());
        } catch (final RuntimeException e) {
            throw fail(new DataAccessException("Cannot read " + describe(), e));
        }
        return result;
    }

    @Override
    public IArray getData(final int[] origin, final int[] shape) throws InvalidRangeException, DataAccessException {
        checkRange(origin, shape);
        final Object values;
        try {
            values = read(origin, shape);
        } catch (final RuntimeException e) {
            throw fail(new DataAccessException("Cannot read " + describe(), e));
        }
        return new DefaultArray(flatten(values, getType()), shape.clone());
    }

    @Override
    public IArray getSlice(final int dimension, final int position) throws InvalidRangeException {
        final int[] shape = getShape();
        if ((dimension < 0) || (dimension >= shape.length)) {
            throw fail(new InvalidRangeException("No dimension " + dimension + " in " + describe()));
        }
        final int[] origin = new int[shape.length];
        origin[dimension] = position;
        shape[dimension] = 1;
        checkRange(origin, shape);
        final Object values;
        try {
            values = read(origin, shape);
        } catch (final RuntimeException e) {
            throw fail(new InvalidRangeException("Cannot read " + describe(), e));
        }
        // the fixed dimension is dropped
        final int[] sliceShape = new int[shape.length - 1];
        System.arraycopy(shape, 0, sliceShape, 0, dimension);
        System.arraycopy(shape, dimension + 1, sliceShape, dimension, sliceShape.length - dimension);
        return new DefaultArray(flatten(values, getType()), sliceShape);
    }

    @Override
    public void setStartIndex(final int start) {
        mStart = start;
    }

    @Override
    public void setEndIndex(final int end) {
        mEnd = end;
    }

    // the region at origin, relative to the start index, as jhdf reads it
    private Object read(final int[] origin, final int[] shape) {
        final long[] offset = new long[origin.length];
        for (int i = 0; i < origin.length; i++) {
            offset[i] = origin[i];
        }
        if (offset.length > 0) {
            offset[0] += mStart;
        }
        return mItem.getData(offset, shape);
    }

    private void checkRange(final int[] origin, final int[] shape) throws InvalidRangeException {
        final int[] full = getShape();
        boolean inside = (origin.length == full.length) && (shape.length == full.length);
        for (int i = 0; inside && (i < full.length); i++) {
            inside = (origin[i] >= 0) && (shape[i] >= 0) && (origin[i] + shape[i] <= full[i]);
        }
        if (!inside) {
            throw fail(new InvalidRangeException("Region " + Arrays.toString(origin) + " of shape "
                    + Arrays.toString(shape) + " outside " + describe()));
        }
    }

    private String describe() {
        return mItem.getPath() + " in " + mDataset.getLocation();
    }

    // the handlers are told of an error before it is thrown
    private <E extends CDMAException> E fail(final E exception) {
        CDMAExceptionManager.notifyHandler(mDataset.getLocation(), exception);
        return exception;
    }

    // the primitive type for a wrapper type, any other type as it is
    static Class<?> primitive(final Class<?> type) {
        return MethodType.methodType(type).unwrap().returnType();
    }

    // the values as a flat Java array of the given type, numbers narrowed to it
    static Object flatten(final Object values, final Class<?> type) {
        final Object[] boxed = Utils.flatten(values);
        final Object result = Array.newInstance(type, boxed.length);
        for (int i = 0; i < boxed.length; i++) {
            Object value = boxed[i];
            if (value instanceof Number) {
                final Number number = (Number) value;
                if (byte.class.equals(type)) {
                    value = number.byteValue();
                } else if (short.class.equals(type)) {
                    value = number.shortValue();
                } else if (int.class.equals(type)) {
                    value = number.intValue();
                } else if (long.class.equals(type)) {
                    value = number.longValue();
                }
            }
            Array.set(result, i, value);
        }
        return result;
    }

}
