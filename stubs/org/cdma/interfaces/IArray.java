// Stand-in for CDMA, written from its callers in this project: values read from a dataset.
package org.cdma.interfaces;

import org.cdma.utils.IArrayUtils;

/**
 * An array of values with a shape.
 */
public interface IArray {

    /** @return the type of the values */
    public Class<?> getElementType();

    /** @return the number of dimensions */
    public int getRank();

    /** @return the length of each dimension */
    public int[] getShape();

    /** @return the tools working on this array */
    public IArrayUtils getArrayUtils();

}
