// Stand-in for CDMA's HDF5 plug-in, written from its callers in this project: an HDF5 group
// read through io.jhdf.
package org.cdma.plugin.hdf5;

import io.jhdf.api.Attribute;
import io.jhdf.api.Dataset;
import io.jhdf.api.Group;
import io.jhdf.api.Node;

import java.util.ArrayList;
import java.util.List;

import org.cdma.exception.DataAccessException;
import org.cdma.interfaces.IArray;
import org.cdma.interfaces.IAttribute;
import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IDataItem;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IDimension;
import org.cdma.interfaces.IGroup;

/**
 * An HDF5 group. Its children are new objects each time they are asked for.
 */
public class HDF5Group implements IGroup {

    private final HDF5Dataset mDataset;
    private final Group mGroup;

    /**
     * @param dataset
     *            the dataset holding the group
     * @param group
     *            the group read by jhdf
     */
    public HDF5Group(final HDF5Dataset dataset, final Group group) {
        mDataset = dataset;
        mGroup = group;
    }

    @Override
    public String getFactoryName() {
        return HDF5Factory.NAME;
    }

    @Override
    public String getShortName() {
        return mGroup.getName();
    }

    @Override
    public IAttribute getAttribute(final String name) {
        final Attribute attribute = mGroup.getAttribute(name);
        return (attribute == null) ? null : new HDF5Attribute(attribute);
    }

    @Override
    public IDataset getDataset() {
        return mDataset;
    }

    @Override
    public IContainer getContainer(final String shortName) {
        return wrap(mGroup.getChild(shortName));
    }

    @Override
    public IDimension getDimension(final String name) {
        IDimension result = null;
        final IContainer item = getContainer(name);
        if (item instanceof IDataItem) {
            try {
                final IArray values = ((IDataItem) item).getData();
                result = () -> values;
            } catch (final DataAccessException e) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public List<IGroup> getGroupList() {
        return getChildren(IGroup.class);
    }

    @Override
    public List<IDataItem> getDataItemList() {
        return getChildren(IDataItem.class);
    }

    // the children of that kind, in the order jhdf gives
    private <T extends IContainer> List<T> getChildren(final Class<T> kind) {
        final List<T> result = new ArrayList<T>();
        for (final Node node : mGroup.getChildren().values()) {
            final IContainer child = wrap(node);
            if (kind.isInstance(child)) {
                result.add(kind.cast(child));
            }
        }
        return result;
    }

    // a group or data item over the node, null for any other node
    private IContainer wrap(final Node node) {
        IContainer result = null;
        if (node instanceof Group) {
            result = new HDF5Group(mDataset, (Group) node);
        } else if (node instanceof Dataset) {
            result = new HDF5DataItem(mDataset, (Dataset) node);
        }
        return result;
    }

}
