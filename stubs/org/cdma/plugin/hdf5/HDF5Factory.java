// Stand-in for CDMA's HDF5 plug-in, written from its callers in this project: it reads real
// HDF5 files through io.jhdf.
package org.cdma.plugin.hdf5;

import io.jhdf.HdfFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cdma.IFactory;
import org.cdma.exception.CDMAException;
import org.cdma.exception.CDMAExceptionManager;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IDatasource;

/**
 * The HDF5 plug-in, which is also its own datasource: it browses local folders and opens local
 * HDF5 files.
 */
public class HDF5Factory implements IFactory, IDatasource {

    /**
     * The plug-in's name
     */
    public static final String NAME = "HDF5";

    // the 8 bytes that start an HDF5 file
    private static final byte[] SIGNATURE = { (byte) 0x89, 'H', 'D', 'F', '\r', '\n', 0x1a, '\n' };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getFactoryName() {
        return NAME;
    }

    @Override
    public IDatasource getPluginURIDetector() {
        return this;
    }

    @Override
    public boolean isReadable(final URI uri) {
        boolean result = false;
        if ("file".equals(uri.getScheme()) && new File(uri).isFile()) {
            try (InputStream input = new FileInputStream(new File(uri))) {
                result = Arrays.equals(input.readNBytes(SIGNATURE.length), SIGNATURE);
            } catch (final IOException e) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean isBrowsable(final URI uri) {
        return isFolder(uri) || isReadable(uri);
    }

    @Override
    public boolean isExperiment(final URI uri) {
        return isReadable(uri);
    }

    @Override
    public boolean isProducer(final URI uri) {
        return isReadable(uri);
    }

    @Override
    public URI getParentURI(final URI uri) {
        final File parent = new File(uri).getParentFile();
        return (parent == null) ? null : parent.toURI();
    }

    @Override
    public List<URI> getValidURI(final URI uri) {
        final List<URI> result = new ArrayList<URI>();
        if (isFolder(uri)) {
            for (final File file : new File(uri).listFiles()) {
                final URI fileURI = file.toURI();
                if (file.isDirectory() || isReadable(fileURI)) {
                    result.add(fileURI);
                }
            }
        }
        return result;
    }

    @Override
    public IDataset openDataset(final URI uri) throws CDMAException {
        try {
            // read in memory: the dataset needs no closing, and a later rewrite of the file
            // leaves it as it was
            return new HDF5Dataset(uri, HdfFile.fromBytes(Files.readAllBytes(Paths.get(uri))));
        } catch (final IOException | RuntimeException e) {
            final CDMAException exception = new CDMAException("Cannot open " + uri + ": " + e.getMessage(), e);
            CDMAExceptionManager.notifyHandler(uri, exception);
            throw exception;
        }
    }

    private static boolean isFolder(final URI uri) {
        return "file".equals(uri.getScheme()) && new File(uri).isDirectory();
    }

}
