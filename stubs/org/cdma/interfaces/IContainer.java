// Stand-in for CDMA, written from its callers in this project: a node of a dataset.
package org.cdma.interfaces;

/**
 * A node of a dataset.
 */
public interface IContainer {

    /** @return the name of the plug-in */
    public String getFactoryName();

    /** @return the node's name */
    public String getShortName();

    /** @return the attribute of that name, null when absent */
    public IAttribute getAttribute(String name);

    /** @return the dataset holding the node */
    public IDataset getDataset();

}
