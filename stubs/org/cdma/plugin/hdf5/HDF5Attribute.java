// Stand-in for CDMA's HDF5 plug-in, written from its callers in this project: an HDF5
// attribute read through io.jhdf.
package org.cdma.plugin.hdf5;

import io.jhdf.api.Attribute;

import org.cdma.arrays.DefaultArray;
import org.cdma.interfaces.IArray;
import org.cdma.interfaces.IAttribute;

/**
 * An HDF5 attribute.
 */
public class HDF5Attribute implements IAttribute {

    private final Attribute mAttribute;

    /**
     * @param attribute
     *            the attribute read by jhdf
     */
    public HDF5Attribute(final Attribute attribute) {
        mAttribute = attribute;
    }

    @Override
    public Class<?> getType() {
        return HDF5DataItem.primitive(mAttribute.getJavaType());
    }

    @Override
    public boolean isString() {
        return String.class.equals(getType());
    }

    @Override
    public boolean isArray() {
        return !mAttribute.isScalar();
    }

    @Override
    public String getStringValue() {
        return String.valueOf(mAttribute.getData());
    }

    @Override
    public Number getNumericValue() {
        final Object value = mAttribute.getData();
        return (value instanceof Number) ? (Number) value : null;
    }

    @Override
    public IArray getValue() {
        return new DefaultArray(HDF5DataItem.flatten(mAttribute.getData(), getType()), mAttribute.getDimensions());
    }

}
