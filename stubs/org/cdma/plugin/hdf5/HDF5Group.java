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
        final List<IGroup> result = new ArrayList<IGroup>();
        for (final Node node : mGroup.getChildren().values()) {
            final IContainer child = wrap(node);
            if (child instanceof IGroup) {
                result.add((IGroup) child);
            }
        }
        return result;
    }

    @Override
    public List<IDataItem> getDataItemList() {
        final List<IDataItem> result = new ArrayList<IDataItem>();
        for (final Node node : mGroup.getChildren().values()) {
            final IContainer child = wrap(node);
            if (child instanceof IDataItem) {
                result.add((IDataItem) child);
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
