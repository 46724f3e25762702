// Stand-in for CDMA's HDF5 plug-in, written from its callers in this project: an HDF5 file
// read through io.jhdf.
package org.cdma.plugin.hdf5;

import io.jhdf.HdfFile;

import java.io.File;
import java.net.URI;

import org.cdma.dictionary.LogicalGroup;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IGroup;

/**
 * An opened HDF5 file.
 */
public class HDF5Dataset implements IDataset {

    private final URI mLocation;
    private final HdfFile mFile;

    /**
     * @param location
     *            the file's URI
     * @param file
     *            the file read by jhdf
     */
    public HDF5Dataset(final URI location, final HdfFile file) {
        mLocation = location;
        mFile = file;
    }

    @Override
    public String getFactoryName() {
        return HDF5Factory.NAME;
    }

    @Override
    public IGroup getRootGroup() {
        return new HDF5Group(this, mFile);
    }

    @Override
    public LogicalGroup getLogicalRoot(final String view) {
        return new LogicalGroup(getRootGroup());
    }

    @Override
    public URI getLocation() {
        return mLocation;
    }

    @Override
    public long getLastModificationDate() {
        return new File(mLocation).lastModified();
    }

}
