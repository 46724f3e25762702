package fr.ixsario.comete.cdma.data.internal;

import java.io.File;
import java.net.URI;

import org.cdma.interfaces.IContainer;

/**
 * What a CDMA data source reads from: a URI, or a node of an opened dataset. It tells whether what
 * it handles changed since it was made.
 * 
 */
public class DataSourceHandler {

    private final URI mURI;
    private final IContainer mNode;
    private final long mDate;

    /**
     * Creates a handler for a URI command
     * 
     * @param uri
     *            the URI
     */
    public DataSourceHandler(final URI uri) {
        mURI = uri;
        mNode = null;
        mDate = readDate();
    }

    /**
     * Creates a handler for a container or data command
     * 
     * @param node
     *            the node, null when its path can't be resolved
     */
    public DataSourceHandler(final IContainer node) {
        mURI = (node == null) ? null : node.getDataset().getLocation();
        mNode = node;
        mDate = readDate();
    }

    /**
     * @return the URI, or the location of the node's dataset
     */
    public URI getURI() {
        return mURI;
    }

    /**
     * @return the node, null for a URI command
     */
    public IContainer getNode() {
        return mNode;
    }

    /**
     * @return whether what is handled has the last modification date read when this handler was
     *         made
     */
    public boolean isUptodate() {
        return readDate() == mDate;
    }

    // last modification date of the node's dataset, or of the local file or folder of the URI
    private long readDate() {
        final long date;
        if (mNode != null) {
            date = mNode.getDataset().getLastModificationDate();
        } else if ((mURI != null) && "file".equals(mURI.getScheme())) {
            date = new File(mURI).lastModified();
        } else {
            date = 0;
        }
        return date;
    }

}
