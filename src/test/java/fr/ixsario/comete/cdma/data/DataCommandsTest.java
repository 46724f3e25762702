/*
 * Checks each CommandData command against a sample file that is written again into a fresh
 * temporary folder before every test. The tests cover values, attributes, slices, regions, shapes,
 * ranks, dimension coordinates, index ranges, logical browsing with filters, and the format and
 * unit plug-ins. They also check that keys the factory cannot serve give a null source, and that a
 * failed read throws a CDMAException naming the file.
 */
package fr.ixsario.comete.cdma.data;

import static fr.ixsario.comete.cdma.data.TestFiles.flat;
import static fr.ixsario.comete.cdma.data.TestFiles.key;
import static fr.ixsario.comete.cdma.data.TestFiles.read;
import static fr.ixsario.comete.cdma.data.TestFiles.writeSample;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.container.matrix.DoubleMatrix;
import fr.ixsario.data.container.matrix.ShortMatrix;
import fr.ixsario.data.plugin.AbstractPlugin;
import fr.ixsario.data.plugin.FormatPlugin;
import fr.ixsario.data.plugin.UnitPlugin;
import fr.ixsario.data.source.IPluggableDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.cdma.dictionary.filter.IFilter;
import org.cdma.exception.CDMAException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCommandsTest implements KeyProperties {

    @TempDir
    Path folder;

    private final CDMADataSourceFactory producer = new CDMADataSourceFactory();
    private File file;

    @BeforeEach
    void writeFile() {
        file = writeSample(folder.resolve("a.h5"));
    }

    /**
     * Properties come as alternating name and value arguments. For example, (ATTRIBUTE_NAME,
     * "units") sets one property. An odd count throws ArrayIndexOutOfBoundsException at
     * properties[i + 1].
     */
    private CDMAKey key(final String path, final CommandData command, final Object... properties) {
        final CDMAKey key = TestFiles.key(file, path, command);
        for (int i = 0; i < properties.length; i += 2) {
            key.setPropertyValue((String) properties[i], properties[i + 1]);
        }
        return key;
    }

    @Test
    void readsValues() throws Exception {
        // counts reads as a DoubleMatrix of height 2 holding 1 to 6, that is two rows of three,
        // matching the shape {2, 3} checked below.
        final Object counts = read(producer, key("/entry/data/counts", CommandData.Value));
        assertInstanceOf(DoubleMatrix.class, counts);
        assertEquals(2, ((DoubleMatrix) counts).getHeight());
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6 }, (double[]) flat(counts));
        // A string dataset comes back as a plain String, not as a matrix.
        assertEquals("hello", read(producer, key("/entry/title", CommandData.Value)));
        // unsigned bytes are widened
        final Object raw = read(producer, key("/entry/data/raw", CommandData.Value));
        assertInstanceOf(ShortMatrix.class, raw);
        // 200 is above the signed byte maximum of 127, so it is kept only because the values are
        // widened to short.
        assertArrayEquals(new short[] { 200, 1 }, (short[]) flat(raw));
        // Reading the values of cube gives null data rather than an exception.
        assertNull(read(producer, key("/entry/data/cube", CommandData.Value)));
    }

    @Test
    void readsAttributes() throws Exception {
        final String counts = "/entry/data/counts";
        assertEquals("mm", read(producer, key(counts, CommandData.Attribute, ATTRIBUTE_NAME, "units")));
        // A numeric scalar attribute comes back as a boxed Double, and an array attribute, below,
        // as an int array.
        assertEquals(2.5, read(producer, key(counts, CommandData.Attribute, ATTRIBUTE_NAME, "scale")));
        assertArrayEquals(new int[] { 1, 9 },
                (int[]) flat(read(producer, key(counts, CommandData.Attribute, ATTRIBUTE_NAME, "range"))));
    }

    @Test
    void readsASliceAndARegion() throws Exception {
        final String counts = "/entry/data/counts";
        // Fixing dimension 0 at position 1 of the 2 x 3 counts gives its second row, {4, 5, 6}.
        assertArrayEquals(new double[] { 4, 5, 6 },
                (double[]) flat(read(producer, key(counts, CommandData.Slice, PARAM_DIM, 0, PARAM_POS, 1))));
        // Origin {0, 1} and shape {2, 1} take column 1 of both rows: 2 from row 0 and 5 from row
        // 1.
        assertArrayEquals(new double[] { 2, 5 }, (double[]) flat(read(producer,
                key(counts, CommandData.Region, ARRAY_ORIGIN, new int[] { 0, 1 }, ARRAY_SHAPE, new int[] { 2, 1 }))));
    }

    @Test
    void readsShapesAndRanks() throws Exception {
        assertArrayEquals(new int[] { 2, 3 }, (int[]) read(producer, key("/entry/data/counts", CommandData.Shape)));
        assertEquals(2, read(producer, key("/entry/data/counts", CommandData.Rank)));
        // A group such as /entry has an empty shape and rank 0.
        assertArrayEquals(new int[0], (int[]) read(producer, key("/entry", CommandData.Shape)));
        assertEquals(0, read(producer, key("/entry", CommandData.Rank)));
        // getShape and getRank on a Value key agree with what the Shape and Rank commands read.
        assertArrayEquals(new int[] { 2, 3 }, producer.getShape(key("/entry/data/counts", CommandData.Value)));
        assertEquals(2, producer.getRank(key("/entry/data/counts", CommandData.Value)));
    }

    @Test
    void readsDimensionValues() throws Exception {
        final double[] x = { 0.1, 0.2, 0.3 };
        // The x coordinates are the same whether the key names the group /entry/data or the item
        // /entry/data/x.
        assertArrayEquals(x, (double[]) flat(read(producer,
                key("/entry/data", CommandData.DimensionValue, DIMENSION_NAME, "x"))));
        assertArrayEquals(x, (double[]) flat(read(producer,
                key("/entry/data/x", CommandData.DimensionValue, DIMENSION_NAME, "x"))));
    }

    @Test
    void givesFormatAndUnitPlugins() throws Exception {
        // The counts source carries two plug-ins, a FormatPlugin first and then a UnitPlugin, each
        // with a key of its own.
        final List<AbstractPlugin<?>> plugins = ((IPluggableDataSource) producer
                .createDataSource(key("/entry/data/counts", CommandData.Value))).getListPlugin();
        assertEquals(2, plugins.size());
        assertInstanceOf(FormatPlugin.class, plugins.get(0));
        assertInstanceOf(UnitPlugin.class, plugins.get(1));
        // The unit plug-in's key reads the "units" attribute of counts, "mm".
        assertEquals("mm", read(producer, (CDMAKey) plugins.get(1).getKey()));
        // The format plug-in's key yields no source.
        assertNull(producer.createDataSource(plugins.get(0).getKey()));
    }

    @Test
    void browsesLogicallyWithFilters() throws Exception {
        final CDMAKeyFactory factory = new CDMAKeyFactory("view");
        factory.enableMode(CDMAKeyFactory.BrowsingMode.LOGICAL);
        // "/counts".split("/") gives {"", "counts"}. The empty first element is skipped, and in
        // logical mode the remaining "counts" is looked up in the view rather than as a physical
        // path.
        final CDMAKey found = factory.generateKey(file.toURI(), "/counts".split("/"), CommandData.Value);
        // Only nodes with a "units" attribute pass; counts has one, so its values are found.
        found.setKeyFilter(List.<IFilter> of(node -> node.getAttribute("units") != null));
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6 }, (double[]) flat(read(producer, found)));
        final CDMAKey filtered = factory.generateKey(file.toURI(), "/counts".split("/"), CommandData.Value);
        // No node passes a filter on "format", so no source is created.
        filtered.setKeyFilter(List.<IFilter> of(node -> node.getAttribute("format") != null));
        assertNull(producer.createDataSource(filtered));
    }

    @Test
    void readsAnIndexRange() throws Exception {
        final String counts = "/entry/data/counts";
        // START_INDEX 1 starts at row 1 of the first dimension, giving the second row {4, 5, 6}.
        // END_INDEX 1 stops before row 1, giving only the first row {1, 2, 3}.
        assertArrayEquals(new double[] { 4, 5, 6 },
                (double[]) flat(read(producer, key(counts, CommandData.Value, START_INDEX, 1))));
        assertArrayEquals(new double[] { 1, 2, 3 },
                (double[]) flat(read(producer, key(counts, CommandData.Value, END_INDEX, 1))));
    }

    @Test
    void givesNoSourceForAKeyItCannotServe() {
        // /entry/data is a group with no values and /entry/nothing does not exist; both give null
        // rather than throwing.
        assertNull(producer.createDataSource(key("/entry/data", CommandData.Value)));
        assertNull(producer.createDataSource(key("/entry/nothing", CommandData.Value)));
    }

    @Test
    void throwsAFailedReadNamingTheSource() {
        // A Slice with a dimension but no position fails only when read. The thrown CDMAException
        // carries the file's URI in its message.
        final Exception error = assertThrows(CDMAException.class,
                () -> read(producer, key("/entry/data/counts", CommandData.Slice, PARAM_DIM, 0)));
        assertTrue(error.getMessage().contains(file.toURI().toString()), error.getMessage());
    }

}
