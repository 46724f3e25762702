// Stand-in for CDMA, written from its callers in this project: a dimension of a group.
package org.cdma.interfaces;

/**
 * A dimension and its coordinate values.
 */
public interface IDimension {

    /** @return the coordinate values */
    public IArray getCoordinateVariable();

}
