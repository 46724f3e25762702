// Stand-in for CDMA, written from its callers in this project: a data item of a dataset.
package org.cdma.interfaces;

import org.cdma.exception.DataAccessException;
import org.cdma.exception.InvalidRangeException;

/**
 * A data item: a node holding values.
 */
public interface IDataItem extends IContainer {

    /** @return the element type, primitive where the values are */
    public Class<?> getType();

    /** @return whether the item holds a single value */
    public boolean isScalar();

    /** @return whether the values are stored as unsigned integers */
    public boolean isUnsigned();

    /** @return the number of dimensions */
    public int getRank();

    /** @return the length of each dimension */
    public int[] getShape();

    /** @return all the values */
    public IArray getData() throws DataAccessException;

    /** @return the single value as a String */
    public String readScalarString() throws DataAccessException;

    /** @return the values of the region at origin with that shape */
    public IArray getData(int[] origin, int[] shape) throws InvalidRangeException, DataAccessException;

    /** @return the values with the given dimension fixed at the given position */
    public IArray getSlice(int dimension, int position) throws InvalidRangeException;

    /** Sets the first index kept in the first dimension. */
    public void setStartIndex(int start);

    /** Sets the index after the last one kept in the first dimension. */
    public void setEndIndex(int end);

}
