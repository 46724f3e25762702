// Stand-in for CDMA, written from its callers in this project: a group of a dataset.
package org.cdma.interfaces;

import java.util.List;

/**
 * A group: a node holding groups and data items.
 */
public interface IGroup extends IContainer {

    /** @return the child group or data item of that name, null if none */
    public IContainer getContainer(String shortName);

    /** @return the dimension of that name, null if none */
    public IDimension getDimension(String name);

    /** @return the child groups */
    public List<IGroup> getGroupList();

    /** @return the child data items */
    public List<IDataItem> getDataItemList();

}
