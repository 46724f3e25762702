/*
 * Checks the container commands end to end on a sample HDF5 file written into a temporary folder,
 * read through a CDMADataSourceFactory. Listed names are compared as sets, and a container source
 * is also steered by writing a child's name into it and then null.
 */
package fr.ixsario.comete.cdma.data;

import static fr.ixsario.comete.cdma.data.TestFiles.flat;
import static fr.ixsario.comete.cdma.data.TestFiles.key;
import static fr.ixsario.comete.cdma.data.TestFiles.read;
import static fr.ixsario.comete.cdma.data.TestFiles.writeSample;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixsario.comete.cdma.data.commands.CommandContainer;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.data.container.matrix.StringMatrix;
import fr.ixsario.data.source.BufferedDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerCommandsTest {

    @TempDir
    Path folder;

    private final CDMADataSourceFactory producer = new CDMADataSourceFactory();

    /**
     * Flattens the returned matrix to its String array and builds a set, so the checks ignore the
     * order of the children; Set.of throws on a repeated name, which would fail the test.
     */
    private static Set<String> names(final Object matrix) {
        return Set.of((String[]) flat(matrix));
    }

    /**
     * Wraps one name in a one-row, one-column StringMatrix, the same shape that convertData gives
     * a list of names, so it can be written back into a container source.
     */
    private static StringMatrix name(final String name) {
        final StringMatrix matrix = new StringMatrix();
        matrix.setFlatValue(new String[] { name }, 1, 1);
        return matrix;
    }

    @Test
    void listsGroupsAndDataItems() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        assertEquals(Set.of("data", "sample"), names(read(producer, key(file, "/entry", CommandContainer.ListGroups))));
        assertEquals(Set.of("counts", "x", "cube", "raw"),
                names(read(producer, key(file, "/entry/data", CommandContainer.ListDataItems))));
    }

    @Test
    @SuppressWarnings("unchecked")
    void goesDownByWritingANameAndBackWithNull() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final BufferedDataSource<Object> root = (BufferedDataSource<Object>) producer
                .createDataSource(key(file, "/", CommandContainer.ListGroups));
        assertEquals(Set.of("entry"), names(root.getData()));
        // Writing "entry" makes the root source list the groups of /entry instead.
        root.setData(name("entry"));
        assertEquals(Set.of("data", "sample"), names(root.getData()));
        // Writing null takes the source back to the node its key names, here the root.
        root.setData(null);
        assertEquals(Set.of("entry"), names(root.getData()));

        // a path split from "/entry" starts with an empty element
        final BufferedDataSource<Object> entry = (BufferedDataSource<Object>) producer
                .createDataSource(key(file, "/entry", CommandContainer.ListDataItems));
        // Going down from a key whose path begins with an empty element still lands on /entry/data
        // and lists its data items.
        entry.setData(name("data"));
        assertEquals(Set.of("counts", "x", "cube", "raw"), names(entry.getData()));
    }

}
