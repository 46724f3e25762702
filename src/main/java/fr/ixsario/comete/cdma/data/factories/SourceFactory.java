package fr.ixsario.comete.cdma.data.factories;

import fr.ixsario.comete.cdma.data.adapter.ExternalAdapters;
import fr.ixsario.comete.cdma.data.commands.Command;
import fr.ixsario.comete.cdma.data.commands.CommandContainer;
import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.commands.CommandURI;
import fr.ixsario.comete.cdma.data.internal.DataSourceHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.comete.cdma.data.source.CDMADataSource;
import fr.ixsario.data.container.matrix.AbstractMatrix;
import fr.ixsario.data.service.GenericDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cdma.Factory;
import org.cdma.IFactory;
import org.cdma.dictionary.Key;
import org.cdma.dictionary.LogicalGroup;
import org.cdma.dictionary.filter.IFilter;
import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IDataItem;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IDatasource;
import org.cdma.interfaces.IGroup;

/**
 * Factory class responsible for processing commands on data sources and
 * returning and converting the associated data
 * 
 */
public final class SourceFactory implements KeyProperties {

    // static initializer for modules
    static {
        // Runs once when the class loads, so the external adapters are registered before any data
        // source is created here.
        ExternalAdapters.register();
    }

    // <FileLocation, <PluginName, IDataset>>
    private static final Map<String, Map<String, IDataset>> DATASETS;
    /**
     * Usage count per opened dataset, keyed the same way as DATASETS (location, then plugin name).
     * Every read and write of both maps holds the DATASETS lock, and entries for a location are
     * added and dropped together.
     */
    private static final Map<String, Map<String, Integer>> COUNTERS;

    static {
        DATASETS = new HashMap<String, Map<String, IDataset>>();
        COUNTERS = new HashMap<String, Map<String, Integer>>();
    }

    /**
     * Creates a {@link CDMADataSource} for a given {@link CDMAKey}
     * 
     * @param key
     *            the key to process
     * @return a CDMADataSource<br>
     *         null if the key cannot be processed by the given plugin
     */
    public static CDMADataSource<?> createDataSource(final CDMAKey key) {
        // declare and initialize comete data source
        CDMADataSource<?> source = null;

        // test on key's command type
        switch (key.getCommand().getType()) {

        // key refers to a file
            case CommandURI:
                // Each branch casts the command to the kind named by its case, so the case and the
                // factory must stay matched. Any other command type falls through and returns
                // null.
                source = URISourceFactory.createDataSource(key);
                break;

            // key refers to a container in dataset
            case CommandContainer:
                source = ContainerSourceFactory.createDataSource(key);
                break;

            // key refers to an array in dataset
            case CommandData:
                source = ArraySourceFactory.createDataSource(key);
                break;

            default:
                break;
        }
        return source;
    }

    // template method
    protected static <T> CDMADataSource<T> createSource(final CDMAKey key, final Class<T> type,
                                                        final DataSourceHandler observer) {
        // A null shape is passed for scalar and plain-array results; only array commands supply
        // one.
        return createSource(key, type, observer, null);
    }

    // template method (should only be used by ArraySourceFactory)
    protected static <T> CDMADataSource<T> createSource(final CDMAKey key, final Class<T> type,
                                                        final DataSourceHandler observer,
                                                        final int[] shape) {
        CDMADataSource<T> result = null;
        if (type != null) {
            // getDataType turns array classes into an AbstractMatrix descriptor, so the source
            // advertises a matrix even though processCommand returns a plain array.
            result = new CDMADataSource<T>(key, getDataType(type), observer, shape);
        }
        return result;
    }

    /**
     * Processes a {@link CDMAKey}
     * automatically
     * 
     * @param key
     *            the key containing the command to process
     * @return the result of the process (a Boolean, a LabelledURI or an array)
     */
    public static Object processCommand(final CDMAKey key, final DataSourceHandler observer) {
        // declare and initialize returned data
        Object data = null;

        // process command
        final Command command = key.getCommand();

        // test on command type
        switch (command.getType()) {

            // global commands
            case CommandURI:
                // URI commands work on the handler's URI, while container and data commands work
                // on its opened node. The observer must therefore be non-null and built for the
                // same command type.
                data = URISourceFactory.processCommand(observer.getURI(), key);
                break;

            // container commands
            case CommandContainer:
                data = ContainerSourceFactory.processCommand(observer.getNode(), key);
                break;

            // array commands
            case CommandData:
                data = ArraySourceFactory.processCommand(observer.getNode(), key);
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * Converts the raw result of processCommand for the same key. The unsigned flag is only
     * forwarded for data commands.
     */
    public static Object convertData(final Object inData, final CDMAKey key,
                                     final boolean unsigned) {
        // declare and initialize returned data
        Object outData = null;

        // retrieve command
        final Command command = key.getCommand();

        // test on command type
        switch (command.getType()) {

            // global commands
            case CommandURI:
                outData = URISourceFactory.convertData(inData, (CommandURI) key.getCommand());
                break;

            // container commands
            case CommandContainer:
                outData =
                        ContainerSourceFactory.convertData(inData, (CommandContainer) key
                                .getCommand());
                break;

            // array commands
            case CommandData:
                outData = ArraySourceFactory.convertData(inData, (CommandData) key.getCommand(),
                        unsigned);
                break;

            default:
                break;
        }
        return outData;
    }

    /**
     * Retrieves the {@link DataSourceHandler} to be used according to a specified {@link CDMAKey}
     * 
     * @param key
     *            the key to be used
     * 
     * @return a DataSourceHandler
     * 
     * @throws Exception
     */
    public static DataSourceHandler getObserver(final CDMAKey key) throws Exception {
        // Does not bump the dataset usage counter. Callers that hold on to the returned handler
        // should go through the two-argument form with true.
        return getObserver(key, false);
    }

    /**
     * Retrieves the {@link DataSourceHandler} to be used according to a specified {@link CDMAKey}
     * 
     * @param key
     *            the key to be used
     * 
     * @return a DataSourceHandler
     * 
     * @throws Exception
     */
    protected static DataSourceHandler getObserver(final CDMAKey key,
                                                   final boolean updateCounter)
            throws Exception {
        DataSourceHandler result = null;

        // according to command context
        switch (key.getCommand().getType()) {

            // file is referenced by an URI
            case CommandURI:
                // URI commands need no opened dataset; the handler only carries the source URI,
                // and the counters are not touched.
                result = new DataSourceHandler(key.getSource());
                break;

            // file is opened in framework
            case CommandContainer:
            case CommandData:
                // Container and data commands open the dataset, or reuse an open one. With
                // updateCounter set, an existing dataset's count is incremented. The container may
                // be null if the path cannot be resolved.
                result = new DataSourceHandler(getContainer(key, updateCounter));
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Unregisters an {@link IDataset} associated to a given {@link CDMAKey}
     * 
     * @param key
     *            The given key
     */
    public static void unregisterDataset(final CDMAKey key) {
        if (key != null) {
            final URI uri = key.getSource();
            final IDataset dataset = getDataset(key, false);
            // The plugin is taken from the dataset, as closeDataset does, so a key with an empty
            // plugin still reaches the entry stored under the factory name.
            if (dataset != null) {
                unregisterDataset(uri.toString(), dataset.getFactoryName());
            }
        }
    }

    /**
     * Unregisters an {@link IDataset} associated to the given {@link URI} and Plug-in
     * 
     * @param location
     *            The dataset location
     * @param plugin
     *            The Plug-in
     */
    public static void unregisterDataset(final String location, final String plugin) {
        // verify input
        if ((location != null) && (plugin != null)) {

            // synchronize get or create
            synchronized (DATASETS) {
                Map<String, IDataset> datasets = DATASETS.get(location);
                Map<String, Integer> counters = COUNTERS.get(location);

                // verify if a dataset is already associated to this location
                if (datasets != null) {
                    // unregister dataset and allow closing it
                    datasets.remove(plugin);
                    // A counters map always exists when the datasets map does, because
                    // instantiateDataset creates both together.
                    counters.remove(plugin);
                    // Once the last plugin for a location is gone, both location maps are removed,
                    // so isOpenedDataset reports false. Only the references are dropped here;
                    // nothing in this method calls a close on the dataset.
                    if (datasets.isEmpty()) {
                        DATASETS.remove(location);
                        COUNTERS.remove(location);
                    }
                }
            }
        }
    }

    /**
     * Retrieves the {@link IDatasource} associated to a given {@link CDMAKey}
     * 
     * @param key
     *            The {@link CDMAKey}
     * @return A {@link Collection}&lt;{@link IDatasource}>
     */
    public static Collection<IDatasource> getSources(final CDMAKey key) {
        // declare sources and intialize it
        final String plugin = key.getPlugin();
        final Collection<IDatasource> sources;

        // if plugin is null or empty, use all available plugins
        if ((plugin == null) || plugin.isEmpty()) {
            // A null or empty plugin means every known datasource is queried.
            sources = Factory.getDatasources();
        } else { // otherwise use only the plugin's associated datasource
            sources = new ArrayList<IDatasource>();
            // initialize factory
            final IFactory factory = Factory.getFactory(plugin);
            // contruct datasources collection
            if (factory != null) {
                // An unknown plugin leaves the collection empty. URI commands then return false,
                // null or an empty array.
                sources.add(factory.getPluginURIDetector());
            }
        }
        return sources;
    }

    /**
     * Tells whether there is an opened dataset for a given {@link URI}, with no specific plug-in
     * 
     * @param uri
     *            The {@link URI} to check
     * @return A <code>boolean</code>
     */
    public static boolean isOpenedDataset(final URI uri) {
        boolean result = false;
        if (uri != null) {
            // get opened dataset associated to given uri with no specific plug-in
            final IDataset dataset = getDataset(uri, null, false);
            // if we found one, then there is an opened dataset
            result = (dataset != null);
        }
        return result;
    }

    /**
     * Closes the {@link IDataset} associated to a given {@link CDMAKey}
     * 
     * @param key
     *            The given key
     */
    public static void closeDataset(final CDMAKey key) {
        // verify input
        if (key != null) {
            // get opened dataset associated to given key
            final IDataset dataset = getDataset(key, false);
            // if we found one, decrement its usage counter
            if (dataset != null) {
                // Starts at 1 so that a dataset with no counter entry is never unregistered here.
                Integer counter = 1;
                final String location = key.getSource().toString();
                // The plugin is taken from the dataset, not from the key. A key with an empty
                // plugin therefore still reaches the entry stored under the factory name.
                final String plugin = dataset.getFactoryName();

                // synchronize counter decrement
                synchronized (DATASETS) {
                    Map<String, Integer> counters = COUNTERS.get(location);

                    // decrement counter, storing it back only while it stays positive
                    if (counters != null && counters.containsKey(plugin)) {
                        // The count is stored back only while it stays above zero. For example, 2
                        // becomes 1 and is kept, while 1 becomes 0 and leads to unregistering.
                        counter = counters.get(plugin) - 1;
                        if (counter > 0) {
                            counters.put(plugin, counter);
                        }
                    }

                    // close dataset if counter made it allow closing
                    if (counter <= 0) {
                        // Called while the lock is held, so no other user takes the dataset in
                        // between; unregisterDataset takes the same lock again.
                        unregisterDataset(location, plugin);
                    }
                }
            }
        }

    }

    /**
     * Gets a {@link GenericDescriptor} corresponding to a class
     * 
     * @param clazz
     *            the data class
     * 
     * @return a GenericDescriptor
     */
    protected static GenericDescriptor getDataType(final Class<?> clazz) {
        // declare and initialize data
        GenericDescriptor result = null;

        // test on clazz
        if (clazz != null) {

            // array
            if (clazz.isArray()) {
                // For example, double[].class gives a descriptor of AbstractMatrix with a double
                // component. Non-array classes, including Boolean, are wrapped directly, and null
                // gives null.
                result =
                        new GenericDescriptor(AbstractMatrix.class,
                                new GenericDescriptor[] { new GenericDescriptor(clazz.getComponentType()) });
            }

            // object/primitive
            else {
                result = new GenericDescriptor(clazz);
            }
        }
        return result;
    }

    /**
     * 
     * Gets an {@link IContainer} from a given {@link CDMAKey}
     * 
     * @param key
     *            the key to process
     * 
     * @return an IContainer or null if the path cannot be opened
     * @throws Exception
     */
    private static IContainer getContainer(final CDMAKey key,
                                           final boolean updateCounter)
            throws Exception {
        // declare and initialize container
        final String view = key.getView();
        // Only LOGICAL selects the logical tree. Any other mode, including null, browses the
        // physical root group.
        final CDMAKeyFactory.BrowsingMode mode = key.getMode();

        Object current = null;

        // create dataset
        final IDataset dataset = openDataset(key, updateCounter);

        // test on dataset
        if (dataset != null) {
            // condition on mode type
            if (mode == CDMAKeyFactory.BrowsingMode.LOGICAL) {
                // initialize logical root
                current = dataset.getLogicalRoot(view);
            } else {
                current = dataset.getRootGroup();
            }
        }

        // test on current
        if (current != null) {
            // get node path
            final String[] path = key.getPath();

            // browsing the mode
            if (mode == CDMAKeyFactory.BrowsingMode.LOGICAL) {
                // initialize filters
                final List<IFilter> filters = key.getFilters();

                // initialize factory
                final IFactory factory = Factory.getFactory(((IContainer) current).getFactoryName());

                // count non-empty nodes to parse
                int position = 0;
                // Filters must go on the last non-empty path element, so empty elements are
                // counted out first. For example, path {"", "a", "", "b"} gives last = 2, and the
                // filters are pushed onto the key for "b".
                int last = 0;
                for (final String name : path) {
                    if (!name.isEmpty()) {
                        last++;
                    }
                }
                // browse path nodes
                for (final String name : path) {
                    // skip empty nodes
                    if (!name.isEmpty()) {
                        // build dictionary key
                        final Key dictionaryKey = new Key(factory, name);

                        // add filters for last node
                        if (++position == last) {
                            // Every filter from the key is pushed onto this last dictionary key
                            // only.
                            for (final IFilter filter : filters) {
                                dictionaryKey.pushFilter(filter);
                            }
                        }

                        // test on current
                        if (current instanceof LogicalGroup) {
                            // get next group or data item
                            Object group = ((LogicalGroup) current).getGroup(dictionaryKey);
                            if (group == null) {
                                // Groups take precedence; a data item is looked up only when no
                                // group matches the key.
                                group = ((LogicalGroup) current).getDataItem(dictionaryKey);
                            }
                            current = group;
                        } else {
                            // Reaching a data item or null before the path ends means the path
                            // cannot be resolved, so null is returned.
                            current = null;
                            break;
                        }
                    }
                }
            } else {
                // retrieve dimension name (null if not a dimension)
                String dimName = null;
                // Only the dimension value command carries a DimensionName property. For other
                // commands dimName stays null and every element is descended into.
                if (CommandData.DimensionValue.equals(key.getCommand())) {
                    dimName = (String) key.getPropertyValue(DIMENSION_NAME);
                }

                // browse path nodes
                for (final String name : path) {
                    // skip empty nodes
                    if (!name.isEmpty()) {
                        // test on container
                        if (current instanceof IGroup) {
                            // don't descend into a node named like the dimension
                            if ((dimName == null) || !dimName.equals(name)) {
                                // An element equal to the dimension name is skipped, so current
                                // stays on its parent group.
                                current = ((IGroup) current).getContainer(name);
                            }
                        } else {
                            // A non-group in the middle of the path, or a missing child, ends the
                            // walk with null.
                            current = null;
                            break;
                        }
                    }
                }
            }
        }

        if (current instanceof IDataItem) {
            final IDataItem dataitem = (IDataItem) current;
            // retrieve start index
            final int startIndex = CDMAKeyFactory.getStartIndex(key);
            // Only positive indexes are applied. A value of 0 or below leaves the item's own range
            // unchanged, as does a non-item result.
            if (startIndex > 0) {
                dataitem.setStartIndex(startIndex);
            }

            // retrieve end index
            final int endIndex = CDMAKeyFactory.getEndIndex(key);
            if (endIndex > 0) {
                dataitem.setEndIndex(endIndex);
            }
        }

        return (IContainer) current;
    }

    /**
     * Opens an {@link IDataset} for the given {@link CDMAKey}, reusing an already opened one if
     * any
     * 
     * @param key
     *            The {@link CDMAKey}
     * @return An {@link IDataset}
     */
    private static IDataset openDataset(final CDMAKey key, final boolean updateCounter) {
        // An already opened dataset is reused, and its count is incremented only when
        // updateCounter is set. A newly opened one always starts at 1. The lookup and the open
        // share one lock, so two callers never open the same key twice.
        synchronized (DATASETS) {
            IDataset result = getDataset(key, updateCounter);
            if (result == null) {
                result = instantiateDataset(key);
            }
            return result;
        }
    }

    /**
     * Opens an {@link IDataset} for the given {@link CDMAKey}
     * 
     * @param key
     *            The {@link CDMAKey}
     * @return An {@link IDataset}
     */
    private static IDataset instantiateDataset(final CDMAKey key) {
        // retrieve plugin associated to given key
        String plugin = key.getPlugin();
        IDataset result = null;

        // retrieve uri
        final URI uri = key.getSource();
        if (uri != null) {
            // The URI string is the map key, so two URIs that differ only in their text form are
            // tracked as separate datasets.
            final String location = uri.toString();

            // open the dataset associated to this key
            // synchronize get or create
            synchronized (DATASETS) {
                // The dataset is opened while the lock is held, so other lookups and counter
                // changes wait for it.
                Map<String, IDataset> datasets = DATASETS.get(location);
                Map<String, Integer> counters = COUNTERS.get(location);

                // verify if a dataset is already associated to this location
                if (datasets == null) {
                    // The location maps are created before the open is tried. A failed open leaves
                    // them empty, and getDataset treats that as not opened.
                    datasets = new HashMap<String, IDataset>();
                    DATASETS.put(location, datasets);
                }
                if (counters == null) {
                    counters = new HashMap<String, Integer>();
                    COUNTERS.put(location, counters);
                }

                // process uri and test on features
                try {
                    // A null or empty plugin lets the factory choose from all plugins; a named
                    // plugin that is not found gives null.
                    if (plugin == null || plugin.isEmpty()) {
                        // open the dataset associated to this key
                        result = Factory.openDataset(uri);
                    } else {
                        // initialize factory
                        final IFactory factory = Factory.getFactory(plugin);

                        if (factory != null) {
                            // open the dataset associated to this key
                            result = factory.openDataset(uri);
                        }
                    }

                    // save result
                    if (result != null) {
                        // update plugin (in case it was not provided from the key)
                        plugin = result.getFactoryName();
                        // Stored under the dataset's real factory name, which may differ from the
                        // key's empty plugin, so later lookups find it by that name.
                        datasets.put(plugin, result);
                        counters.put(plugin, 1);
                    }
                } catch (final Exception e) {
                    // Failures are only logged, and the caller gets null.
                    Factory.getLogger().info("Cannot instantiate dataset", e);
                }
            }
        }
        return result;
    }

    /**
     * Retrieves an {@link IDataset} associated to the given {@link CDMAKey}
     * 
     * @param key
     *            The given {@link CDMAKey}
     * @return An {@link IDataset}
     */
    private static IDataset getDataset(final CDMAKey key, final boolean updateCounter) {
        final URI uri = key.getSource();
        final String plugin = key.getPlugin();
        return getDataset(uri, plugin, updateCounter);
    }

    /**
     * Retrieves an {@link IDataset} associated to the given {@link URI} and Plug-in
     * 
     * @param uri
     *            The {@link URI}
     * @param plugin
     *            The Plug-in
     * @return An {@link IDataset}
     */
    private static IDataset getDataset(final URI uri, final String plugin,
                                       final boolean updateCounter) {
        IDataset result = null;
        if (uri != null) {
            final String location = uri.toString();

            // synchronize lookup and counter update
            synchronized (DATASETS) {
                Map<String, IDataset> datasets = DATASETS.get(location);

                // verify if a dataset is already associated to this location
                if (datasets != null) {
                    if ((plugin == null) || plugin.isEmpty()) {
                        for (IDataset dataset : datasets.values()) {
                            if (dataset != null) {
                                // With no plugin given, the first non-null dataset in HashMap
                                // iteration order is returned. That order is unspecified when
                                // several plugins have opened the same location.
                                result = dataset;
                                break;
                            }
                        }
                    } else {
                        result = datasets.get(plugin);
                    }
                }
                if (result != null && updateCounter) {
                    Map<String, Integer> counters = COUNTERS.get(location);
                    // A location found without counters gets a map starting at 0 for this dataset,
                    // so the increment below makes it 1.
                    if (counters == null) {
                        counters = new HashMap<String, Integer>();
                        counters.put(result.getFactoryName(), 0);
                        COUNTERS.put(location, counters);
                    }
                    Integer counter = counters.get(result.getFactoryName());
                    // For example, a count of 1 becomes 2; closeDataset must then be called twice
                    // before the entry is unregistered.
                    counters.put(result.getFactoryName(), ++counter);
                }
            }
        }
        return result;
    }

}
