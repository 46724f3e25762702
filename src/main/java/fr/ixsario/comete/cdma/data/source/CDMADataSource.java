/*
 * Reads one CDMAKey through SourceFactory and keeps the last read value only through a weak
 * reference, so the value is reread when it was garbage collected, when a write changed the key,
 * or when the DataSourceHandler observer reports it is out of date. Read failures are passed to
 * CDMAExceptionHandler, and the CDMAException it records is thrown after the read. Writing a value
 * retargets the key's source or path instead of storing data. The shape is worked out on the first
 * read unless given to the constructor, and format and unit plugins are built lazily from
 * attributes of the same node.
 */
package fr.ixsario.comete.cdma.data.source;

import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.factories.SourceFactory;
import fr.ixsario.comete.cdma.data.internal.CDMAExceptionHandler;
import fr.ixsario.comete.cdma.data.internal.DataSourceHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.container.matrix.AbstractMatrix;
import fr.ixsario.data.container.matrix.StringMatrix;
import fr.ixsario.data.exception.InvalidSourceDataException;
import fr.ixsario.data.plugin.AbstractPlugin;
import fr.ixsario.data.plugin.FormatPlugin;
import fr.ixsario.data.plugin.UnitPlugin;
import fr.ixsario.data.service.GenericDescriptor;
import fr.ixsario.data.source.BufferedDataSource;
import fr.ixsario.data.source.IPluggableDataSource;
import fr.ixsario.lib.project.ObjectUtils;
import fr.ixsario.lib.project.math.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.activation.UnsupportedDataTypeException;

import org.cdma.exception.CDMAException;
import org.cdma.interfaces.IArray;
import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IDataItem;
import org.cdma.utilities.LabelledURI;
import org.cdma.utils.ArrayTools;
import org.slf4j.LoggerFactory;

/**
 * CDMA data source bound to a {@link CDMAKey}. Read data is cached through a weak reference.
 */
public class CDMADataSource<T> extends BufferedDataSource<T> implements AutoCloseable, IPluggableDataSource {

    /**
     * Replaced by SourceFactory.getObserver each time readData performs a full read.
     */
    private DataSourceHandler mObserver;
    private final GenericDescriptor mDescriptor;
    private final CDMAKey mKey;
    /**
     * True once readData has started a full read; cleared by writeData and when the cached value
     * is found collected, forcing the next read to reload.
     */
    private boolean initialized;
    /**
     * Null until known; once set it is not recomputed, even after a write changes the key.
     */
    private int[] shape;
    /**
     * Null before the first read and after close; a non-null reference may still hold a collected
     * value.
     */
    private WeakReference<T> weakData;
    protected final List<AbstractPlugin<?>> plugins;
    /**
     * Set by initPlugins while the plugin list is locked.
     */
    protected volatile boolean pluginsInitialized;

    public CDMADataSource(final CDMAKey key, final GenericDescriptor descriptor, final DataSourceHandler observer,
            final int[] initialShape) {
        super(key, false, true);
        // The key is cloned so writeData can change source, path or command on this copy without
        // altering the caller's key.
        this.mKey = key.clone();
        this.mObserver = observer;
        this.mDescriptor = descriptor;
        this.initialized = false;
        this.weakData = null;
        this.plugins = new ArrayList<>();
        this.pluginsInitialized = false;
        // A non-null initial shape skips shape detection in readData.
        this.shape = initialShape;
    }

    public CDMADataSource(final CDMAKey key, final GenericDescriptor descriptor,
            final DataSourceHandler observer) {
        // With no initial shape, readData detects it from the first raw data read.
        this(key, descriptor, observer, null);
    }

    @Override
    public T getData() throws Exception {
        // Clears any error left from an earlier call so only errors raised during this call are
        // thrown below.
        CDMAExceptionHandler.resetError();
        T result = ObjectUtils.recoverObject(weakData);
        // Rereads when never read, after a write cleared the flag, or when the weakly held value
        // was collected; if readData throws, the reference is not updated.
        if ((!initialized) || (result == null)) {
            result = readData();
            weakData = new WeakReference<>(result);
        }
        // A recorded error is cleared before being thrown so it is reported only once.
        final CDMAException lastError = CDMAExceptionHandler.getLastError();
        if (lastError != null) {
            CDMAExceptionHandler.resetError();
            throw lastError;
        }

        return result;
    }

    @Override
    protected void updateData(boolean ignoreDuplication) throws Exception {
        boolean changed;
        // The cache is kept only when data was read, a reference exists and the observer is absent
        // or up to date; whether the value is still reachable is checked later, in readData.
        if (initialized && weakData != null && (mObserver == null || mObserver.isUptodate())) {
            changed = false;
        } else {
            weakData = new WeakReference<>(readData());
            changed = true;
        }
        initWrittenData(writtenData);
        // Mediators are notified on every update, except that when duplicates are ignored they are
        // notified only after a reread.
        if (!ignoreDuplication || changed) {
            notifyMediators();
        }
    }

    @Override
    public GenericDescriptor getDataType() {
        return mDescriptor;
    }

    @Override
    public boolean isSettable() {
        return mKey.isSettable();
    }

    @Override
    protected T readData() throws Exception {
        T value = ObjectUtils.recoverObject(weakData);
        // A collected cached value drops the flag so the block below performs a full read.
        if (initialized) {
            initialized = value != null;
        }
        CDMAExceptionHandler.resetError();
        try {
            if (!mObserver.isUptodate()) {
                // An out-of-date observer means the dataset changed, so the key's registered
                // dataset is dropped before a new observer is fetched.
                SourceFactory.unregisterDataset(mKey);
            }
            if ((!mObserver.isUptodate()) || (!initialized)) {
                initialized = true;
                mObserver = SourceFactory.getObserver(mKey);
                // Runs the key's command against the observer; the raw result is converted to the
                // source's value type below.
                Object rawData = SourceFactory.processCommand(mKey, mObserver);
                IContainer node = mObserver.getNode();
                // The unsigned flag is read only from data items; other containers are converted
                // as signed.
                boolean unsigned = (node instanceof IDataItem) && ((IDataItem) node).isUnsigned();
                value = (T) SourceFactory.convertData(rawData, mKey, unsigned);
                if (shape == null) {
                    int[] dataShape = null;
                    if (rawData instanceof IArray) {
                        dataShape = ((IArray) rawData).getShape();
                    } else {
                        // For non array type data
                        dataShape = ArrayTools.detectShape(rawData);
                    }
                    // Example: a scalar detected with shape [1] is stored as the empty shape, so
                    // getRank reports 0 rather than 1.
                    if ((dataShape != null) && (dataShape.length == 1) && (dataShape[0] == 1)) {
                        // "empty shape" also works for single value data (like an integer)
                        dataShape = ArrayUtils.EMPTY_SHAPE;
                    }
                    shape = dataShape;
                }
            }
        } catch (final Exception e) {
            // XXX: refactor this & properly manage the handling of exceptions
            String infoKey = mKey != null ? mKey.getInformationKey() : "";
            String errorMessage = "Failed to read  data from key: " + infoKey + " "
                    + e.getMessage();
            // The failure is handed to the exception handler and logged instead of rethrown;
            // whether this method throws depends on what the handler records.
            CDMAExceptionHandler.handleCDMAException(mKey.getSource(), e);
            LoggerFactory.getLogger("DataConnectionManagement").error(errorMessage);
        } catch (final OutOfMemoryError mem) {
            // XXX: refactor this & properly manage the handling of exceptions
            String shapeValue = shape != null ? Arrays.toString(shape) : "";
            // Out-of-memory is caught so a dataset too large to load is reported with its shape,
            // when known, instead of escaping as an Error.
            String infoKey = mKey != null ? mKey.getInformationKey() : "";
            String errorMessage = "Failed to read  data from key: " + infoKey
                    + " Out Of Memory Error for dimension " + shapeValue;
            Exception exception = new Exception(errorMessage);
            CDMAExceptionHandler.handleCDMAException(mKey.getSource(), exception);
            LoggerFactory.getLogger("DataConnectionManagement").error(errorMessage);
        }
        // When the handler holds an error, it is thrown and the value is not returned, so callers
        // do not cache it.
        CDMAException lastError = CDMAExceptionHandler.getLastError();
        if (lastError != null) {
            throw lastError;
        }
        return value;
    }

    @Override
    protected void writeData(T data) throws InvalidSourceDataException {
        // Writes retarget the cloned key and clear initialized so the next read fetches from the
        // new location; the written value itself is not stored here.
        CDMAKey key = mKey;
        if (data != null) {
            if (key.isSettable()) {
                switch (key.getCommand().getType()) {
                    // The first LabelledURI of the matrix becomes the key's new source; a null or
                    // empty array, or a null first entry, changes nothing.
                    case CommandURI:
                        if (data instanceof AbstractMatrix
                                && ((AbstractMatrix) data).getType().equals(LabelledURI.class)) {
                            LabelledURI[] uris = (LabelledURI[]) ((AbstractMatrix) data).getFlatValue();
                            if (uris != null && uris.length > 0) {
                                LabelledURI uri = uris[0];
                                if (uri != null) {
                                    key.setDataSource(uri.getURI());
                                    initialized = false;
                                }
                            }
                        }
                        break;
                    case CommandContainer:
                        if (data instanceof StringMatrix) {
                            // Only the first string of the matrix is used as the new node name.
                            String name = ((String[]) ((StringMatrix) data).getFlatValue())[0];

                            // clean empty "name"
                            String[] path = new String[key.getPath().length + 1];

                            // Empty segments are skipped and i counts those kept. Example: path
                            // [a, "", b] with name c fills [a, b, null, null] with i = 2, then is
                            // cut to three slots and ends as [a, b, c].
                            int i = 0;
                            for (String node : key.getPath()) {
                                if (!node.isEmpty()) {
                                    path[i] = node;
                                    i++;
                                }
                            }

                            // Add new node to set tree
                            path = Arrays.copyOf(path, i + 1);
                            path[path.length - 1] = name;

                            key.setPath(path);
                            initialized = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A null write restores command, source, path and filters from the origin descriptor,
            // undoing earlier writes.
            CDMAKey origin = (CDMAKey) getOriginDescriptor();
            key.setCommand(origin.getCommand());
            key.setDataSource(origin.getSource());
            key.setPath(origin.getPath());
            key.setKeyFilter(origin.getFilters());

            initialized = false;
        }
    }

    @Override
    public int[] getShape() {
        // A read is triggered only when the shape is unknown; read errors are swallowed, so the
        // result may stay null.
        if (shape == null) {
            try {
                readData();
            } catch (Exception e) {
                // shape will be returned, anyway. Just let it run.
            }
        }
        return shape;
    }

    @Override
    public int getRank() {
        int[] shape = getShape();
        int rank;
        // -1 marks an unknown shape; the empty shape of a scalar gives 0.
        if (shape == null) {
            rank = -1;
        } else {
            rank = shape.length;
        }
        return rank;
    }

    @Override
    public void close() {
        // Closes the dataset, then empties the weakly held value, the buffered data and the
        // written data before dropping the references, so any other holder of those objects sees
        // them emptied as well.
        SourceFactory.closeDataset(mKey);
        clearData(ObjectUtils.recoverObject(weakData));
        weakData = null;
        clearData(data);
        data = null;
        clearData(writtenData);
        writtenData = null;
    }

    /**
     * Allows cleaning a data
     * 
     * @param o The data
     */
    protected void clearData(final Object o) {
        // Collections and maps are emptied and matrices reset to no values; other types, and null,
        // are left untouched.
        if (o instanceof Collection) {
            ((Collection<?>) o).clear();
        } else if (o instanceof Map) {
            ((Map<?, ?>) o).clear();
        } else if (o instanceof AbstractMatrix<?>) {
            try {
                ((AbstractMatrix<?>) o).setFlatValue(null, 0, 0);
            } catch (UnsupportedDataTypeException e) {
                // ignored
            }
        }
    }

    @Override
    public List<AbstractPlugin<?>> getListPlugin() {
        List<AbstractPlugin<?>> result = new ArrayList<>();
        // Locking the plugin list makes the lazy initialisation run once even with concurrent
        // callers; a copy is returned so callers cannot change the internal list.
        synchronized (plugins) {
            if (!pluginsInitialized) {
                initPlugins();
            }
            result.addAll(plugins);
        }
        return result;
    }

    private void initPlugins() {
        try {
            IContainer node = mObserver.getNode();
            if (node instanceof IDataItem) {
                // Plugins are built only for value commands on a data item: the format and units
                // attributes of the same path, using this key's view, browsing mode, plugin and
                // data source.
                if (CommandData.Value.equals(mKey.getCommand())) {
                    CDMAKeyFactory.BrowsingMode mode = mKey.getMode();
                    CDMAKeyFactory factory = new CDMAKeyFactory(mKey.getView());
                    factory.enableMode(mode);
                    CDMAKey formatKey = factory.generateKeyAttributeValue(mObserver.getURI(),
                            mKey.getPath(), "format");
                    formatKey.setPlugin(mKey.getPlugin());
                    formatKey.setDataSource(mKey.getSource());
                    plugins.add(new FormatPlugin(formatKey));

                    CDMAKey unitKey = factory.generateKeyAttributeValue(mObserver.getURI(),
                            mKey.getPath(), "units");
                    unitKey.setPlugin(mKey.getPlugin());
                    unitKey.setDataSource(mKey.getSource());
                    plugins.add(new UnitPlugin(unitKey));
                }
            }
        } catch (Exception e) {
            // unable to access IDataItem. No plugin to do
        } finally {
            // Set even when building fails, so a failed attempt is not retried and the list stays
            // empty or partial.
            pluginsInitialized = true;
        }
    }

}
