/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.service;

import fr.ixsario.data.source.AbstractDataSource;
import fr.ixsario.data.source.BufferedDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * A data source producer that keeps one source per identifier and refreshes the sources it holds.
 */
public abstract class AbstractRefreshingManager<K extends IKey> {

    private final Map<K, AbstractDataSource<?>> mSources;

    /**
     * Builds a producer that holds no source yet.
     */
    public AbstractRefreshingManager() {
        mSources = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Returns the producer's id.
     */
    public abstract String getId();

    /**
     * Returns the producer's name.
     */
    public abstract String getName();

    /**
     * Tells whether the source of a key can be written.
     */
    public abstract boolean isSourceSettable(IKey key);

    /**
     * Tells whether this producer can build a source for a key.
     */
    public abstract boolean isSourceCreatable(IKey key);

    /**
     * Returns the key in this producer's own type, or null.
     */
    public abstract K parseKey(IKey key);

    /**
     * Returns the identifier under which the source of a key is kept.
     */
    protected abstract K createIdentifier(IKey key);

    /**
     * Builds a new source for a key, or null.
     */
    protected abstract AbstractDataSource<?> constructDataSource(IKey key);

    /**
     * Releases a source once it is removed.
     */
    protected abstract void cleanDataSourceAfterRemoving(AbstractDataSource<?> source);

    /**
     * Returns the source kept for the key's identifier, built the first time; null when the key is not
     * creatable or no source could be built.
     */
    public AbstractDataSource<?> createDataSource(final IKey key) {
        AbstractDataSource<?> source = null;
        if (isSourceCreatable(key)) {
            final K identifier = createIdentifier(key);
            synchronized (mSources) {
                source = mSources.get(identifier);
                if (source == null) {
                    source = constructDataSource(key);
                    if (source != null) {
                        mSources.put(identifier, source);
                    }
                }
            }
        }
        return source;
    }

    /**
     * Drops the source kept for the key's identifier and cleans it.
     */
    public void removeDataSource(final IKey key) {
        final AbstractDataSource<?> source = mSources.remove(createIdentifier(key));
        if (source != null) {
            cleanDataSourceAfterRemoving(source);
        }
    }

    /**
     * Refreshes every buffered source held; a failing one is logged and the others go on.
     */
    public void refresh() {
        final List<AbstractDataSource<?>> sources;
        synchronized (mSources) {
            sources = new ArrayList<>(mSources.values());
        }
        for (final AbstractDataSource<?> source : sources) {
            if (source instanceof BufferedDataSource<?>) {
                try {
                    ((BufferedDataSource<?>) source).refresh();
                } catch (final Exception e) {
                    LoggerFactory.getLogger(getClass()).error("Failed to refresh "
                            + source.getOriginDescriptor().getInformationKey() + ": " + e.getMessage());
                }
            }
        }
    }

}
