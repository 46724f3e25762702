// Stand-in for CDMA, written from its callers in this project: tools over an array.
package org.cdma.utils;

import org.cdma.interfaces.IArray;

/**
 * Tools working on an {@link IArray}.
 */
public interface IArrayUtils {

    /** @return a flat Java array of the values, primitive where the type is */
    public Object copyTo1DJavaArray();

    /** @return the same values with the dimensions of length 1 dropped */
    public IArrayUtils reduce();

    /** @return the array these tools work on */
    public IArray getArray();

}
