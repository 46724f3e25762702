/*
 * Runs CommandURI commands against files written into a temporary folder. The commands check
 * readability, give the parent folder, list a folder by date or by name, list plugins, and browse
 * into a subfolder by writing to a source. Each test reads results through TestFiles.read and, for
 * listings, unwraps the LabelledURI array.
 */
package fr.ixsario.comete.cdma.data;

import static fr.ixsario.comete.cdma.data.TestFiles.flat;
import static fr.ixsario.comete.cdma.data.TestFiles.key;
import static fr.ixsario.comete.cdma.data.TestFiles.read;
import static fr.ixsario.comete.cdma.data.TestFiles.writeSample;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixsario.comete.cdma.data.commands.CommandURI;
import fr.ixsario.comete.cdma.data.factories.URISourceFactory.LabelledURIMatrix;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.source.BufferedDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;

import org.cdma.utilities.LabelledURI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class URICommandsTest {

    /**
     * JUnit gives each test method a fresh empty folder, so listings hold only what that test
     * creates.
     */
    @TempDir
    Path folder;

    /**
     * JUnit builds a new test instance per method by default, so each test gets its own producer.
     */
    private final CDMADataSourceFactory producer = new CDMADataSourceFactory();

    /**
     * Keeps the listing order, so the returned labels can be compared with assertArrayEquals.
     */
    private String[] labels(final CDMAKey key) throws Exception {
        return Arrays.stream((LabelledURI[]) flat(read(producer, key))).map(LabelledURI::getLabel)
                .toArray(String[]::new);
    }

    @Test
    void checksAURI() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final File text = Files.writeString(folder.resolve("notes.txt"), "text").toFile();
        assertEquals(true, read(producer, key(file, "", CommandURI.IsReadable)));
        assertEquals(true, read(producer, key(file, "", CommandURI.IsExperiment)));
        // A plain text file is expected to be unreadable, unlike the HDF5 sample.
        assertEquals(false, read(producer, key(text, "", CommandURI.IsReadable)));
        assertEquals(true, read(producer, key(folder.toFile(), "", CommandURI.IsBrowsable)));
        // The folder is browsable but is not an experiment, while the HDF5 file is.
        assertEquals(false, read(producer, key(folder.toFile(), "", CommandURI.IsExperiment)));
    }

    @Test
    void givesTheParentFolder() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final LabelledURI parent = (LabelledURI) read(producer, key(file, "", CommandURI.GetParentURI));
        // File.toURI of an existing directory ends in a slash, so the parent URI must match that
        // form.
        assertEquals(folder.toFile().toURI(), parent.getURI());
    }

    @Test
    void listsAFolderByDateOrByName() throws Exception {
        // Times are sub 1000000 ms, b 2000000, and a and c both 3000000; notes.txt is expected to
        // be left out of both listings.
        Files.setLastModifiedTime(writeSample(folder.resolve("b.h5")).toPath(), FileTime.fromMillis(2000000));
        Files.setLastModifiedTime(writeSample(folder.resolve("a.h5")).toPath(), FileTime.fromMillis(3000000));
        Files.setLastModifiedTime(writeSample(folder.resolve("c.h5")).toPath(), FileTime.fromMillis(3000000));
        Files.writeString(folder.resolve("notes.txt"), "text");
        Files.setLastModifiedTime(Files.createDirectory(folder.resolve("sub")), FileTime.fromMillis(1000000));

        final CDMAKey byDate = key(folder.toFile(), "", CommandURI.GetValidURI);
        // By date, sub comes first as the oldest and b comes next; a and c tie at 3000000 and
        // appear in name order.
        assertArrayEquals(new String[] { "sub", "b.h5", "a.h5", "c.h5" }, labels(byDate));
        final CDMAKey byName = key(folder.toFile(), "", CommandURI.GetValidURI);
        // Only SORT_MODE NAME differs from the first key; sub comes last because "sub" sorts after
        // "c.h5".
        byName.setPropertyValue(KeyProperties.SORT_MODE, CDMAKeyFactory.SortMode.NAME);
        assertArrayEquals(new String[] { "a.h5", "b.h5", "c.h5", "sub" }, labels(byName));
    }

    @Test
    void listsThePlugins() throws Exception {
        final CDMAKey all = key(folder.toFile(), "", CommandURI.ListAvailablePlugins);
        assertArrayEquals(new String[] { "HDF5" }, (String[]) flat(read(producer, all)));
        final CDMAKey unknown = key(folder.toFile(), "", CommandURI.ListAvailablePlugins);
        // An unknown plugin name is expected to give an empty list rather than an error.
        unknown.setPlugin("none");
        assertArrayEquals(new String[0], (String[]) flat(read(producer, unknown)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void browsesAFolderByWritingAndGoesBackWithNull() throws Exception {
        writeSample(folder.resolve("a.h5"));
        writeSample(Files.createDirectory(folder.resolve("sub")).resolve("inner.h5"));
        final CDMAKey key = key(folder.toFile(), "", CommandURI.GetValidURI);
        key.setPropertyValue(KeyProperties.SORT_MODE, CDMAKeyFactory.SortMode.NAME);
        // The cast is needed because setData, which this test uses to browse, belongs to
        // BufferedDataSource.
        final BufferedDataSource<Object> source = (BufferedDataSource<Object>) producer.createDataSource(key);
        // With name order the listing is {a.h5, sub}, so index 1 is the subfolder.
        final LabelledURI sub = ((LabelledURI[]) flat(source.getData()))[1];

        final LabelledURIMatrix chosen = new LabelledURIMatrix();
        chosen.setFlatValue(new LabelledURI[] { sub }, 1, 1);
        // Writing a 1x1 matrix that holds the sub entry moves the listing into that folder, which
        // holds only inner.h5.
        source.setData(chosen);
        assertEquals("inner.h5", ((LabelledURI[]) flat(source.getData()))[0].getLabel());
        // Writing null goes back to the first folder, whose listing again has its two entries.
        source.setData(null);
        assertEquals(2, ((LabelledURI[]) flat(source.getData())).length);
    }

}
