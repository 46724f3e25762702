// Stand-in for CDMA, written from its callers in this project: an opened file.
package org.cdma.interfaces;

import java.net.URI;

import org.cdma.dictionary.LogicalGroup;

/**
 * An opened dataset.
 */
public interface IDataset {

    /** @return the name of the plug-in that opened it */
    public String getFactoryName();

    /** @return the root of the physical tree */
    public IGroup getRootGroup();

    /** @return the root of the logical tree for the given view */
    public LogicalGroup getLogicalRoot(String view);

    /** @return the URI of the dataset */
    public URI getLocation();

    /** @return the last modification date of the dataset's file */
    public long getLastModificationDate();

}
