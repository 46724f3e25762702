/*
 * Writes HDF5 sample files with jHDF and builds CDMA keys from a file's URI and a slash path. Also
 * reads a key's data through a producer and unwraps matrix results to their flat arrays. Tests
 * chain the helpers: writeSample, then key, then read, then flat for matrix results.
 */
package fr.ixsario.comete.cdma.data;

import fr.ixsario.comete.cdma.data.commands.Command;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.container.matrix.AbstractMatrix;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.DatasetCreationOptions;
import io.jhdf.api.WritableDataset;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.nio.file.Path;

/**
 * Writes the HDF5 files that the tests read, and makes and reads their keys.
 */
final class TestFiles {

    private TestFiles() {
    }

    // /entry{title, data{counts 2x3 (units, scale, range), x, cube 2x2x2, raw uint8}, sample{mass}}
    static File writeSample(final Path file, final double[][] counts) {
        // Closing the writable file at the end of the try block finishes it on disk before its
        // File is returned.
        try (WritableHdfFile hdf = HdfFile.write(file)) {
            final WritableGroup entry = hdf.putGroup("entry");
            entry.putDataset("title", "hello");
            final WritableGroup data = entry.putGroup("data");
            final WritableDataset values = data.putDataset("counts", counts);
            values.putAttribute("units", "mm");
            values.putAttribute("scale", 2.5);
            values.putAttribute("range", new int[] { 1, 9 });
            data.putDataset("x", new double[] { 0.1, 0.2, 0.3 });
            data.putDataset("cube", new int[2][2][2]);
            // The unsigned option stores 200 as an unsigned byte; as a signed Java byte the same
            // bits read as -56.
            data.putDataset("raw", new byte[] { (byte) 200, 1 }, DatasetCreationOptions.builder().unsigned().build());
            entry.putGroup("sample").putDataset("mass", 2.0);
        }
        return file.toFile();
    }

    static File writeSample(final Path file) {
        // Default counts are 2 rows by 3 columns, {1, 2, 3} then {4, 5, 6}.
        return writeSample(file, new double[][] { { 1, 2, 3 }, { 4, 5, 6 } });
    }

    static CDMAKey key(final File file, final String path, final Command command) {
        // Splitting on "/" turns "" into one empty segment and "entry/data" into {"entry",
        // "data"}; no browsing view name is given to the factory.
        return new CDMAKeyFactory(null).generateKey(file.toURI(), path.split("/"), command);
    }

    static Object read(final CDMADataSourceFactory producer, final CDMAKey key) throws Exception {
        // Looks up or builds the source for the key, then returns its current data; getData
        // exceptions reach the test.
        return producer.createDataSource(key).getData();
    }

    static Object flat(final Object matrix) {
        // Only for matrix results; a Boolean from IsReadable would fail this cast, so those tests
        // compare the raw result.
        return ((AbstractMatrix<?>) matrix).getFlatValue();
    }

}
