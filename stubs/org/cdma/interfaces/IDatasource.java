// Stand-in for CDMA, written from its callers in this project: what a plug-in tells of a URI.
package org.cdma.interfaces;

import java.net.URI;
import java.util.List;

/**
 * Tells which URIs a plug-in can browse and read.
 */
public interface IDatasource {

    /** @return the name of the plug-in */
    public String getFactoryName();

    /** @return whether the plug-in can open the URI */
    public boolean isReadable(URI uri);

    /** @return whether the plug-in can browse the URI */
    public boolean isBrowsable(URI uri);

    /** @return whether the URI is an experiment's data */
    public boolean isExperiment(URI uri);

    /** @return whether the plug-in produces the URI */
    public boolean isProducer(URI uri);

    /** @return the URI of the parent */
    public URI getParentURI(URI uri);

    /** @return the URIs below the given one that the plug-in handles */
    public List<URI> getValidURI(URI uri);

}
