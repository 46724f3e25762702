/*
 * Checks how CDMADataSourceFactory handles datasets over time. Sources on one file share one
 * opened dataset, which closes with the last of them, and keys equal by content share one source.
 * When the file's modification date moves, refresh reads it again and tells mediators. When a
 * changed file no longer reads as HDF5, the read throws a CDMAException naming the file.
 */
package fr.ixsario.comete.cdma.data;

import static fr.ixsario.comete.cdma.data.TestFiles.flat;
import static fr.ixsario.comete.cdma.data.TestFiles.key;
import static fr.ixsario.comete.cdma.data.TestFiles.writeSample;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.factories.SourceFactory;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.data.source.AbstractDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.atomic.AtomicInteger;

import org.cdma.exception.CDMAException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetLifecycleTest {

    @TempDir
    Path folder;

    private final CDMADataSourceFactory producer = new CDMADataSourceFactory();

    // the file gets a later modification date, as a rewrite does
    private static void touch(final File file) throws Exception {
        // Moves the date 10 seconds forward, so DataSourceHandler.isUptodate sees a new date even
        // if the rewrite itself left the date unchanged.
        Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(file.lastModified() + 10000));
    }

    @Test
    void sharesOneDatasetAndClosesItWithItsLastSource() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final CDMAKey counts = key(file, "/entry/data/counts", CommandData.Value);
        final CDMAKey x = key(file, "/entry/data/x", CommandData.Value);
        // getData makes each source read, so both sources are using the opened dataset before any
        // is removed.
        producer.createDataSource(counts).getData();
        producer.createDataSource(x).getData();
        // With one of two sources removed the dataset stays open; removing the last one closes it.
        producer.removeDataSource(counts);
        assertTrue(SourceFactory.isOpenedDataset(file.toURI()));
        producer.removeDataSource(x);
        assertFalse(SourceFactory.isOpenedDataset(file.toURI()));
    }

    @Test
    void keepsOneSourcePerEqualKey() {
        final File file = writeSample(folder.resolve("a.h5"));
        final CDMAKey first = key(file, "/entry/data/counts", CommandData.Region);
        first.setPropertyValue(KeyProperties.ARRAY_SHAPE, new int[] { 1, 1 });
        final CDMAKey second = key(file, "/entry/data/counts", CommandData.Region);
        second.setPropertyValue(KeyProperties.ARRAY_SHAPE, new int[] { 1, 1 });
        // The keys are distinct objects whose int[] properties are equal only by content.
        // CDMAKey.equals compares information keys, which name arrays by content, so the factory
        // returns the same source for both.
        assertSame(producer.createDataSource(first), producer.createDataSource(second));
    }

    @Test
    void readsAChangedFileAgainAndTellsItsMediators() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final AbstractDataSource<?> source = producer.createDataSource(key(file, "/entry/data/counts", CommandData.Value));
        final AtomicInteger told = new AtomicInteger();
        source.addMediator(told::incrementAndGet);
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6 }, (double[]) flat(source.getData()));

        producer.refresh();
        // A refresh with the file unchanged tells no mediator.
        assertEquals(0, told.get());
        writeSample(file.toPath(), new double[][] { { 7, 8 } });
        touch(file);
        producer.refresh();
        // After the rewrite to one row {7, 8} and the date change, a refresh tells the mediator
        // once and the next read gives the new values.
        assertEquals(1, told.get());
        assertArrayEquals(new double[] { 7, 8 }, (double[]) flat(source.getData()));
    }

    @Test
    void throwsWhenTheFileIsNoLongerHdf5() throws Exception {
        final File file = writeSample(folder.resolve("a.h5"));
        final CDMAKey key = key(file, "/entry/data/counts", CommandData.Value);
        // Pins the key to the HDF5 plug-in.
        key.setPlugin("HDF5");
        final AbstractDataSource<?> source = producer.createDataSource(key);
        Files.writeString(file.toPath(), "no longer HDF5");
        touch(file);
        // The overwritten file fails to read; the CDMAException thrown by getData names the file's
        // URI.
        final CDMAException error = assertThrows(CDMAException.class, source::getData);
        assertTrue(error.getMessage().contains(file.toURI().toString()), error.getMessage());
    }

}
