package fr.ixsario.comete.cdma.data.factories;

import fr.ixsario.comete.cdma.data.commands.CommandURI;
import fr.ixsario.comete.cdma.data.internal.DataSourceHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.comete.cdma.data.source.CDMADataSource;
import fr.ixsario.data.container.matrix.AbstractMatrix;
import fr.ixsario.data.container.matrix.StringMatrix;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.activation.UnsupportedDataTypeException;

import org.cdma.interfaces.IDatasource;
import org.cdma.utilities.LabelledURI;
import org.cdma.utilities.comparator.LabelledURIDateComparator;
import org.cdma.utilities.comparator.LabelledURINameComparator;
import org.slf4j.LoggerFactory;

/**
 * Factory class responsible for processing commands that don't deal with opened files, such as
 * browsing local file repertory and convert associated data
 * 
 */
public class URISourceFactory implements KeyProperties {

    /**
     * Creates a {@link CDMADataSource} according to the data access command
     * 
     * @see CommandURI
     * @param key
     *            the key to process
     * 
     * @return a CDMADataSource<br>
     *         null if command is undefined or data source path was not referenced
     */
    public static CDMADataSource<?> createDataSource(final CDMAKey key) {
        // declare and initialize comete data source
        CDMADataSource<?> result = null;

        // retrieve command
        final CommandURI command = (CommandURI) key.getCommand();

        // Any failure, such as in getObserver, is logged, and the method returns null.
        try {
            // retrieve data type
            final Class<?> type = getDataType(command);

            // retrieve observer
            final DataSourceHandler observer = SourceFactory.getObserver(key, true);

            // create comete data source
            result = SourceFactory.createSource(key, type, observer);
        } catch (final Exception e) {
            LoggerFactory.getLogger(URISourceFactory.class.getName()).info("Cannot create data source",
                    e);
        }

        return result;
    }

    /**
     * Processes a {@link CDMAKey} filtering existing plugins with the one associated to the key (if
     * there is one associated)
     * 
     * @see CommandURI
     * @param uri
     *            the file URI
     * @param key
     *            the key to process
     * @return the result of the process (a Boolean, a LabelledURI or an array)<br>
     *         For commands of kind "is*" the return value is true only if one of the filtered
     *         datasources accepts the uri
     */
    protected static Object processCommand(final URI uri, final CDMAKey key) {
        // declare and initialize returned data
        Object result = null;

        // init datasources collection
        final Collection<IDatasource> sources = SourceFactory.getSources(key);

        // check that command is a CommandURI
        if (key.getCommand() instanceof CommandURI) {

            // retrieve command
            final CommandURI command = (CommandURI) key.getCommand();

            // switch on command to process command information
            switch (command) {

            // browsable command can give global information with no data
            case IsBrowsable:
                result = false;
                // The result is true as soon as one filtered datasource accepts the URI, and false
                // when the collection is empty.
                for (final IDatasource source : sources) {
                    if (source.isBrowsable(uri)) {
                        result = true;
                        break;
                    }
                }
                break;

            // readable command can give global information with no data
            case IsReadable:
                result = false;
                for (final IDatasource source : sources) {
                    if (source.isReadable(uri)) {
                        result = true;
                        break;
                    }
                }
                break;

            // experiment command can give global information with no data
            case IsExperiment:
                result = false;
                for (final IDatasource source : sources) {
                    if (source.isExperiment(uri)) {
                        result = true;
                        break;
                    }
                }
                break;

            // parent URI command can give global information with no data and allows to choose
            // another plugin instead of "producer" one if necessary
            case GetParentURI:
                // initialize result
                result = null;

                // initialize datasource
                IDatasource datasource = null;

                // The first producer wins and ends the loop. Without a producer, the last
                // browsable source wins, because later matches overwrite earlier ones.
                for (final IDatasource source : sources) {
                    // try with producer-like plugins
                    if (source.isProducer(uri)) {
                        datasource = source;
                        break;
                    }
                    // if search with producer-like plugins failed, continue with other plugins
                    else if (source.isBrowsable(uri)) {
                        datasource = source;
                        // don't break because another plugin could be a producer
                    }
                }

                // initialize parent URI if a datasource has been found
                if (datasource != null) {
                    final URI newURI = datasource.getParentURI(uri);
                    // If no source is a producer or browsable, the result stays null.
                    result = new LabelledURI(newURI, datasource);
                }
                break;

            // valid URI command can give global information with no data
            case GetValidURI:
                // initialize URI collection (key is URI and value is datasource to deal with it)
                final Map<String, LabelledURI> allUris = new LinkedHashMap<String, LabelledURI>();

                // browse available plugins
                for (final IDatasource source : sources) {
                    // browse valid URIs of the found directory
                    final List<URI> uris = source.getValidURI(uri);

                    // add valid URI found to global collection
                    for (final URI subURI : uris) {
                        // The URI string is the key, so the first source to report a URI labels it
                        // and later duplicates are ignored. LinkedHashMap keeps the order in which
                        // URIs were found.
                        if (!allUris.containsKey(subURI.toString())) {
                            final LabelledURI labelledURI = new LabelledURI(subURI, source);
                            allUris.put(subURI.toString(), labelledURI);
                        }
                    }
                }

                // initialize URI comparator
                Comparator<LabelledURI> comparator = new LabelledURIDateComparator();
                // Date ordering is the default; name ordering applies only when SortMode equals
                // NAME.
                final Object sortMode = key.getPropertyValue(SORT_MODE);
                if (CDMAKeyFactory.SortMode.NAME.equals(sortMode)) {
                    comparator = new LabelledURINameComparator();
                }

                // initialize TreeSet to order URIs with the comparator
                final Set<LabelledURI> uris = new TreeSet<LabelledURI>(comparator);
                for (final LabelledURI labelledURI : allUris.values()) {
                    // A TreeSet keeps only one of any elements the comparator ranks as equal.
                    uris.add(labelledURI);
                }

                // convert URI collection to array
                result = uris.toArray(new LabelledURI[uris.size()]);

                // clear collections
                allUris.clear();
                // Clearing is done after toArray has copied the elements, so the returned array
                // keeps them.
                uris.clear();
                break;

            // available plugins command can give global information with no data and allows to
            // find available datasources
            case ListAvailablePlugins:
                // initialize factory names list
                final List<String> plugins = new ArrayList<String>();

                // browse available plugins
                for (final IDatasource source : sources) {
                    plugins.add(source.getFactoryName());
                }

                // convert factory names list to array
                result = plugins.toArray(new String[sources.size()]);
                break;

            // unknown command are not processed
            default:
                LoggerFactory.getLogger(URISourceFactory.class.getName()).info(
                                                                               "Unknown command to process: "
                                                                                       + command.getName());
                break;
            }
        }
        return result;
    }

    /**
     * Converts a data created by
     * {@link URISourceFactory#processCommand(URI, CDMAKey)} according to the data
     * access commande
     * 
     * @param data
     *            the data to convert
     * @param command
     *            the command referencing the data access mode
     * 
     * @return the converted data
     */
    protected static Object convertData(final Object data, final CommandURI command) {
        // declare and initialize result
        Object result = null;

        // initialize and process on data
        if (data != null) {

            // switch according to command
            switch (command) {

            // valid URI command result can be currently represented
            case GetValidURI:
                // convert from array to matrix
                final LabelledURIMatrix labelledURIMatrix = new LabelledURIMatrix();
                try {
                    // Builds one row with one column per URI. It relies on data being the
                    // LabelledURI[] that processCommand returns. If the matrix rejects the value,
                    // the empty matrix is still returned.
                    labelledURIMatrix.setFlatValue(data, 1, ((LabelledURI[]) data).length);
                } catch (final UnsupportedDataTypeException e) {}
                result = labelledURIMatrix;
                break;

            // available plugins command result can be currently represented
            case ListAvailablePlugins:
                final StringMatrix stringMatrix = new StringMatrix();
                // One row, with one column per plugin name.
                stringMatrix.setFlatValue((String[]) data, 1, ((String[]) data).length);
                result = stringMatrix;
                break;

            // other commands are not represetable so just forward result
            default:
                // Booleans and LabelledURI results are passed through unchanged; null input gives
                // null.
                result = data;
                break;
            }
        }
        return result;
    }

    // gets the data type produced by a given command
    private static Class<?> getDataType(final CommandURI command) {
        // declare class
        final Class<?> clazz;

        // switch according to command
        switch (command) {

        // browsable, readable and experiment commands initialize a Boolean as value
        case IsBrowsable:
        case IsReadable:
        case IsExperiment:
            // These types must match what processCommand returns for each command.
            // SourceFactory.getDataType maps the array types to matrix descriptors, which fit the
            // matrices built by convertData.
            clazz = Boolean.class;
            break;

        // parent URI command initialize a Labelled URI as value
        case GetParentURI:
            clazz = LabelledURI.class;
            break;

        // valid URI command can initialize an array of Labelled URI as value
        case GetValidURI:
            clazz = LabelledURI[].class;
            break;

        // available plugins command can initialize an array of Strings as value
        case ListAvailablePlugins:
            clazz = String[].class;
            break;

        // other commands are currently not represetable
        default:
            // Commands with no known result type are declared as Object.
            clazz = Object.class;
            break;
        }
        return clazz;
    }

    /**
     * Class to work like a Matrix even if the data type is an Array of objects
     */
    public static class LabelledURIMatrix extends AbstractMatrix<LabelledURI> {

        /**
         * Default constructor
         */
        public LabelledURIMatrix() {
            // Declares the element type for the matrix, since the generic parameter is erased at
            // run time.
            super(LabelledURI.class);
        }

        @Override
        protected Class<LabelledURI> generateDefaultDataType() {
            return LabelledURI.class;
        }

    }
}
