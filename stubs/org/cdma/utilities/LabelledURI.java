// Stand-in for CDMA, written from its callers in this project.
package org.cdma.utilities;

import java.io.File;
import java.net.URI;

import org.cdma.interfaces.IDatasource;

/**
 * A URI labelled with the name of its file or folder.
 */
public class LabelledURI {

    private final URI mURI;

    /**
     * @param uri
     *            the URI
     * @param datasource
     *            the datasource that handles it
     */
    public LabelledURI(final URI uri, final IDatasource datasource) {
        mURI = uri;
    }

    /** @return the URI */
    public URI getURI() {
        return mURI;
    }

    /** @return the name of the file or folder */
    public String getLabel() {
        return new File(mURI.getPath()).getName();
    }

    @Override
    public String toString() {
        return getLabel();
    }

}
