// Stand-in for CDMA, written from its callers in this project. It has no dictionaries: a
// keyword is a node's name, whatever the view.
package org.cdma.dictionary;

import org.cdma.dictionary.filter.IFilter;
import org.cdma.interfaces.IAttribute;
import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IDataItem;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IGroup;

/**
 * A group of the logical tree, over a physical group, where nodes are found by keyword.
 */
public class LogicalGroup implements IContainer {

    private final IGroup mGroup;

    /**
     * @param group
     *            the physical group
     */
    public LogicalGroup(final IGroup group) {
        mGroup = group;
    }

    @Override
    public String getFactoryName() {
        return mGroup.getFactoryName();
    }

    @Override
    public String getShortName() {
        return mGroup.getShortName();
    }

    @Override
    public IAttribute getAttribute(final String name) {
        return mGroup.getAttribute(name);
    }

    @Override
    public IDataset getDataset() {
        return mGroup.getDataset();
    }

    /** @return the first group below, depth first, that the key finds, else null */
    public LogicalGroup getGroup(final Key key) {
        final IGroup group = findGroup(mGroup, key);
        return (group == null) ? null : new LogicalGroup(group);
    }

    /** @return the first data item below, depth first, that the key finds, else null */
    public IDataItem getDataItem(final Key key) {
        return findDataItem(mGroup, key);
    }

    // each child group, then its whole subtree, before the next
    private static IGroup findGroup(final IGroup parent, final Key key) {
        IGroup result = null;
        for (final IGroup group : parent.getGroupList()) {
            result = matches(group, key) ? group : findGroup(group, key);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    // the group's own data items, then each child group's subtree
    private static IDataItem findDataItem(final IGroup parent, final Key key) {
        IDataItem result = null;
        for (final IDataItem item : parent.getDataItemList()) {
            if (matches(item, key)) {
                result = item;
                break;
            }
        }
        if (result == null) {
            for (final IGroup group : parent.getGroupList()) {
                result = findDataItem(group, key);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    private static boolean matches(final IContainer container, final Key key) {
        boolean result = container.getShortName().equals(key.getName());
        for (final IFilter filter : key.getFilters()) {
            result = result && filter.matches(container);
        }
        return result;
    }

}
