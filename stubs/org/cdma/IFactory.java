// Stand-in for CDMA, written from its callers in this project: a plug-in that opens datasets.
package org.cdma;

import java.net.URI;

import org.cdma.exception.CDMAException;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IDatasource;

/**
 * A CDMA plug-in.
 */
public interface IFactory {

    /** @return the plug-in's name */
    public String getName();

    /** @return the datasource that tells which URIs the plug-in handles */
    public IDatasource getPluginURIDetector();

    /** @return the dataset at the given URI */
    public IDataset openDataset(URI uri) throws CDMAException;

}
