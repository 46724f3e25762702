// Stand-in for CDMA, written from its callers in this project: an attribute of a node.
package org.cdma.interfaces;

/**
 * An attribute of a node.
 */
public interface IAttribute {

    /** @return the type of the value, primitive where it is */
    public Class<?> getType();

    /** @return whether the value is a String */
    public boolean isString();

    /** @return whether the value is an array */
    public boolean isArray();

    /** @return the value as a String */
    public String getStringValue();

    /** @return the single value as a Number, null when it is not one */
    public Number getNumericValue();

    /** @return the values as an array */
    public IArray getValue();

}
