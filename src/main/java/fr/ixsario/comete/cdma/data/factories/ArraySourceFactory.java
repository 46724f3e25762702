/*
 * Builds CDMA data sources for array-related commands and turns the values they read into usable
 * objects. createDataSource asks SourceFactory for the key's observer, takes its node, and passes
 * that node's shape and a class predicted by getDataType to SourceFactory.createSource.
 * getDataType chooses, per command, the class that processCommand yields for the same key, for
 * example int[] for Shape and Integer for Rank. convertData post-processes raw results, wrapping
 * CDMA arrays of rank two or less into matrix objects laid out as rows by columns.
 */
package fr.ixsario.comete.cdma.data.factories;

import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.internal.DataSourceHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.comete.cdma.data.source.CDMADataSource;
import fr.ixsario.data.container.matrix.AbstractMatrix;
import fr.ixsario.data.container.matrix.BasicObjectMatrix;
import fr.ixsario.data.container.matrix.BooleanMatrix;
import fr.ixsario.data.container.matrix.ByteMatrix;
import fr.ixsario.data.container.matrix.DoubleMatrix;
import fr.ixsario.data.container.matrix.FloatMatrix;
import fr.ixsario.data.container.matrix.IntMatrix;
import fr.ixsario.data.container.matrix.LongMatrix;
import fr.ixsario.data.container.matrix.ShortMatrix;
import fr.ixsario.data.container.matrix.StringMatrix;
import fr.ixsario.lib.project.math.ArrayUtils;
import fr.ixsario.lib.project.math.UnsignedConverter;

import java.lang.reflect.Array;

import javax.activation.UnsupportedDataTypeException;

import org.cdma.Factory;
import org.cdma.exception.DataAccessException;
import org.cdma.exception.InvalidRangeException;
import org.cdma.interfaces.IArray;
import org.cdma.interfaces.IAttribute;
import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IDataItem;
import org.cdma.interfaces.IDimension;
import org.cdma.interfaces.IGroup;
import org.slf4j.LoggerFactory;

/**
 * A service that creates data sources for all commands related to CDMA Array
 * processing.
 * 
 * 
 */
public class ArraySourceFactory implements KeyProperties {

    /**
     * Returns null when the observer has no node or when any step throws, since every exception is
     * logged and dropped here.
     */
    public static CDMADataSource<?> createDataSource(final CDMAKey key) {
        CDMADataSource<?> result = null;

        try {
            // The observer supplies the node that every later step reads; an exception here or
            // below skips creation and leaves the result null.
            final DataSourceHandler observer = SourceFactory.getObserver(key, true);

            final IContainer node = observer.getNode();
            if (node != null) {
                // Shape and data type are both derived from the same node, so a group node gets an
                // empty shape while a data item gets its own dimensions.
                final int[] shape = getShape(node);
                final Class<?> dataType = getDataType(key, node);

                // A null dataType from getDataType is passed through as is.
                result = SourceFactory.createSource(key, dataType, observer, shape);
            }
        }
        catch (final Exception e) {
            // in case of exception, the data source will be null
            LoggerFactory.getLogger(ArraySourceFactory.class.getName()).info("Cannot create data source",
                    e);
        }

        return result;
    }

    /**
     * Applies the key's command to the node and returns the raw result.
     */
    protected static Object processCommand(final IContainer node, final CDMAKey key) {
        // Stays null when the node is null, when the command matches no case, or when a read fails
        // and is only logged.
        Object result = null;

        if (node != null) {
            // The key's command is cast to CommandData, so keys carrying another Command type fail
            // here with a ClassCastException.
            final CommandData command = (CommandData) key.getCommand();
            switch (command) {
                case Value:
                    if (node instanceof IDataItem) {
                        try {
                            final IDataItem item = (IDataItem) node;
                            // Scalar char or String items are read as one Java String, so a
                            // character scalar yields text rather than an array of chars.
                            if (item.isScalar() && (item.getType().equals(char.class) || item.getType().equals(String.class))) {
                                result = item.readScalarString();
                            }
                            else {
                                result = item.getData();
                            }
                        }
                        catch (final DataAccessException e) {
                            LoggerFactory.getLogger(CDMADataSourceFactory.class.getName()).info(
                                    "Cannot read data" + e.getMessage());
                        }
                    }
                    break;
                case Attribute:
                    // The attribute is looked up by the ATTRIBUTE_NAME property; a missing
                    // attribute leaves the result null.
                    final IAttribute attr = node.getAttribute((String) key.getPropertyValue(ATTRIBUTE_NAME));
                    if (attr != null) {
                        if (attr.isString()) {
                            result = attr.getStringValue();
                        }
                        else {
                            // Non-string attributes split in two: a single value comes back as a
                            // Number, an array attribute through getValue.
                            if (!attr.isArray()) {
                                result = attr.getNumericValue();
                            }
                            else {
                                result = attr.getValue();
                            }
                        }
                    }
                    break;
                case Slice:
                    if (node instanceof IDataItem) {
                        final IDataItem item = (IDataItem) node;
                        // PARAM_DIM and PARAM_POS are unboxed from Integer, so a missing property
                        // throws a NullPointerException instead of returning null.
                        final int dim = (Integer) key.getPropertyValue(PARAM_DIM);
                        final int pos = (Integer) key.getPropertyValue(PARAM_POS);
                        try {
                            result = item.getSlice(dim, pos);
                        }
                        catch (final InvalidRangeException e) {
                            LoggerFactory.getLogger(URISourceFactory.class.getName()).info(
                                    "Unable to process command: " + key.getCommand() + "\n" + e.getMessage());
                        }
                    }
                    break;
                case Region:
                    if (node instanceof IDataItem) {
                        final IDataItem item = (IDataItem) node;
                        // ARRAY_ORIGIN and ARRAY_SHAPE give the start index and extent per
                        // dimension of the block to read.
                        final int[] origin = (int[]) key.getPropertyValue(ARRAY_ORIGIN);
                        final int[] shape = (int[]) key.getPropertyValue(ARRAY_SHAPE);
                        try {
                            // The read block goes through the array utilities' reduce step and
                            // then getArray, so the value returned is that reduced array object.
                            result = item.getData(origin, shape).getArrayUtils().reduce().getArray();

                        }
                        catch (final InvalidRangeException e) {
                            LoggerFactory.getLogger(URISourceFactory.class.getName()).info(
                                    "Unable to process command: " + key.getCommand() + "\n" + e.getMessage());
                        }
                        catch (final DataAccessException e) {
                            LoggerFactory.getLogger(URISourceFactory.class.getName()).info(
                                    "Unable to process command: " + key.getCommand() + "\n" + e.getMessage());
                        }
                    }
                    break;
                case Shape:

                    // Works for any node, unlike the item-only cases, because getShape maps groups
                    // to an empty shape.
                    result = getShape(node);

                    break;
                case Rank:

                    // Groups and other non-item nodes report rank 0; the value is boxed to an
                    // Integer, matching getDataType's Integer.class for Rank.
                    int rank = 0;
                    if (node instanceof IDataItem) {
                        rank = ((IDataItem) node).getRank();
                    }
                    result = rank;

                    break;
                case DimensionValue:
                    // Only groups hold named dimensions; the result is the dimension's coordinate
                    // variable, or null if no dimension has that name.
                    if (node instanceof IGroup) {
                        final String name = (String) key.getPropertyValue(DIMENSION_NAME);
                        final IDimension dimension = ((IGroup) node).getDimension(name);
                        if (dimension != null) {
                            result = dimension.getCoordinateVariable();
                        }
                    }
                    break;

                default:
                    result =null;

                    break;
            }
        }

        return result;
    }

    /**
     * Get the shape of the node
     * 
     * @param node
     *            The {@link IContainer} <code>Object</code>.
     * @return The {@link IContainer}'s shape
     */
    protected static int[] getShape(final IContainer node) {
        // Never returns null for a non-null call: items give their shape and everything else gets
        // the shared EMPTY_SHAPE constant.
        int[] result = null;

        if (node instanceof IDataItem) {
            result = ((IDataItem) node).getShape();
        }
        else {// IGroup
            result = ArrayUtils.EMPTY_SHAPE;
        }

        return result;
    }

    /**
     * Convert a data according to a command
     * 
     * @param data
     *            The data to convert
     * @param command
     *            The command
     * @param unsigned
     *            Whether the data should be read as unsigned values
     * 
     * @return The converted data
     */
    protected static Object convertData(final Object data, final CommandData command, final boolean unsigned) {
        // Null data comes back null, and the Shape and Rank commands return their data unchanged.
        Object result = data;

        if (data != null) {
            Object o = null;

            switch (command) {
                case Value:
                case Attribute:
                case Slice:
                case Region:
                case DimensionValue:
                    // Only CDMA arrays are converted; any other value, such as a String or Number
                    // from an attribute, is returned as is.
                    if (data instanceof IArray) {
                        final IArray array = (IArray) data;

                        // Arrays of rank above two are not converted and leave o null, so the
                        // method returns null for them.
                        if (array.getRank() <= 2) {
                            // The data is first flattened into a one-dimensional Java array, which
                            // setFlatValue later folds back using x and y.
                            Object tab = array.getArrayUtils().copyTo1DJavaArray();
                            Class<?> clazz;
                            // When unsigned, the flat array is replaced by UnsignedConverter's
                            // result, and its component type then decides the matrix class.
                            if (unsigned) {
                                tab = UnsignedConverter.convertUnsigned(tab);
                            }
                            // The component type after any unsigned conversion, not the CDMA
                            // element type, picks the matrix class below.
                            clazz = tab.getClass().getComponentType();
                            int x = 1;
                            final int rank = array.getRank();
                            int y = 1;
                            // y is the last dimension and x the one before it, defaulting to 1;
                            // shape {3, 4} gives x=3, y=4, shape {5} gives x=1, y=5 and a scalar
                            // gives 1 by 1.
                            if (rank > 0) {
                                y = array.getShape()[rank - 1];
                            }
                            if (rank > 1) {
                                x = array.getShape()[rank - 2];
                            }

                            // Each primitive or String component type maps to its own matrix
                            // class, checked in this order.
                            if (int.class.equals(clazz)) {
                                o = new IntMatrix();
                            }
                            else if (float.class.equals(clazz)) {
                                o = new FloatMatrix();
                            }
                            else if (double.class.equals(clazz)) {
                                o = new DoubleMatrix();
                            }
                            else if (short.class.equals(clazz)) {
                                o = new ShortMatrix();
                            }
                            else if (long.class.equals(clazz)) {
                                o = new LongMatrix();
                            }
                            else if (boolean.class.equals(clazz)) {
                                o = new BooleanMatrix();
                            }
                            else if (byte.class.equals(clazz)) {
                                o = new ByteMatrix();
                            }
                            else if (String.class.equals(clazz)) {
                                o = new StringMatrix();
                            }
                            else if (Character.class.equals(clazz) || char.class.equals(clazz)) {
                                // No dedicated char matrix class is used, so an anonymous
                                // AbstractMatrix for char values reports Character as its default
                                // data type.
                                o = new AbstractMatrix<Character>(char.class) {

                                    @Override
                                    protected Class<Character> generateDefaultDataType() {
                                        return Character.class;
                                    }
                                };
                            }
                            else {
                                // Any other component type falls back to a generic object matrix
                                // typed by the array's CDMA element type.
                                o = new BasicObjectMatrix(array.getElementType());
                            }
                            if (o != null) {
                                // If setFlatValue throws, the failure is only logged and the new,
                                // unfilled matrix is still returned.
                                try {
                                    ((AbstractMatrix<?>) o).setFlatValue(tab, x, y);
                                }
                                catch (final UnsupportedDataTypeException e) {
                                    Factory.getLogger().info("Unable to convert data");
                                }
                            }
                        }
                    }
                    else {
                        // Non-array data passes through unchanged.
                        o = data;
                    }
                    result = o;
                    break;
                // Shape and Rank results need no conversion, so they are returned exactly as
                // processCommand produced them.
                default:
                    result = data;
                    break;
            }
        }

        return result;
    }

    /**
     * Allows to determine the data type of a Collection depending on a command
     * 
     * @param key
     *            The CDMAKey defining command, origin and shape
     * @param node
     *            The container
     * 
     * @return Collection type in the field of CDMA.
     */
    private static Class<?> getDataType(final CDMAKey key, final IContainer node) {
        // Holds the element type found for Attribute, Value, Slice or Region before it is turned
        // into an array class.
        Class<?> type = null;

        final CommandData command = (CommandData) key.getCommand();

        Class<?> clazz;
        switch (command) {

            // No break here: Attribute falls through to the shared block so the attribute's
            // element type becomes an array class too.
            case Attribute:
                final IAttribute attr = node.getAttribute((String) key.getPropertyValue(ATTRIBUTE_NAME));
                if (attr != null) {
                    type = attr.getType();
                }
            // Value, Slice and Region cast the node to IDataItem, so a group node throws a
            // ClassCastException, which createDataSource logs and turns into a null source.
            case Value:
            case Slice:
            case Region:
                // Skipped for Attribute so the type found from the attribute is kept instead of
                // reading the node as a data item.
                if (!command.equals(CommandData.Attribute)) {
                    type = ((IDataItem) node).getType();
                }
                if (type != null) {
                    // Builds the array class for the element type, for example double gives
                    // double[].class.
                    clazz = Array.newInstance(type, 0).getClass();
                }
                else {
                    // Reached for Attribute when the attribute is missing or has no type, giving a
                    // null class.
                    clazz =null;
                }
                break;
            case Shape:
                // Matches the int[] that getShape returns for the Shape command.
                clazz = int[].class;
                break;
            // Integer rather than int, because processCommand boxes the rank.
            case Rank:
                clazz =  Integer.class;
                break;
            // Null unless the node is a group that has the named dimension.
            case DimensionValue:
                clazz = null;
                if (node instanceof IGroup) {
                    final String name = (String) key.getPropertyValue(DIMENSION_NAME);
                    final IDimension dimension = ((IGroup) node).getDimension(name);
                    if (dimension != null) {
                        // The element type of the dimension's coordinate variable, turned into an
                        // array class like the other reading commands.
                        type = dimension.getCoordinateVariable().getElementType();
                        clazz = Array.newInstance(type, 0).getClass();
                    }
                }
                break;

            default:
                clazz =null;
                break;
        }

        return clazz;
    }

}
