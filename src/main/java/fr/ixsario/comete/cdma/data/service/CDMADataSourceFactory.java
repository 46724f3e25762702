/*
 * Refreshing manager for CDMA keys. It accepts only CDMAKey instances, uses the key itself as
 * identifier, and builds sources through SourceFactory. Construction registers the CDMA exception
 * handler before any source is read. getShape and getRank build a throwaway source for the key,
 * query it and close it through try-with-resources, so they do not use sources held by the
 * manager. Sources removed by the manager are closed when they are CDMADataSource instances.
 */
package fr.ixsario.comete.cdma.data.service;

import fr.ixsario.comete.cdma.data.factories.SourceFactory;
import fr.ixsario.comete.cdma.data.internal.CDMAExceptionHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.source.CDMADataSource;
import fr.ixsario.data.service.AbstractRefreshingManager;
import fr.ixsario.data.service.IKey;
import fr.ixsario.data.source.AbstractDataSource;

public class CDMADataSourceFactory extends AbstractRefreshingManager<CDMAKey> {

    /**
     * The Cdma Data Source Factory ID
     */
    public static final String SOURCE_PRODUCER_ID = "fr.ixsario.comete.cdma.data.service";

    /**
     * The CDMA label for this factory
     */
    public static final String LABEL = "CDMA";

    public CDMADataSourceFactory() {
        super();
        // Runs in the constructor, so the handler is registered before this factory builds any
        // source whose reads report errors through CDMAExceptionHandler.
        CDMAExceptionHandler.registerToCDMAExceptionManager();
    }

    @Override
    public String getId() {
        return SOURCE_PRODUCER_ID;
    }

    @Override
    public boolean isSourceSettable(final IKey key) {
        // No key, whatever its type, can have its source replaced through this manager.
        return false;
    }

    @Override
    public boolean isSourceCreatable(final IKey key) {
        // Matches parseKey, which yields a non-null key only for CDMAKey instances.
        return key instanceof CDMAKey;
    }

    @Override
    public String getName() {
        return LABEL;
    }

    @Override
    public CDMAKey parseKey(final IKey key) {
        CDMAKey parsedKey;
        if (key instanceof CDMAKey) {
            parsedKey = (CDMAKey) key;
        } else {
            // Non-CDMA keys map to null, which createIdentifier and constructDataSource pass on
            // unchanged; getShape and getRank check for it.
            parsedKey = null;
        }
        return parsedKey;
    }

    @Override
    protected CDMAKey createIdentifier(final IKey key) {
        return parseKey(key);
    }

    @Override
    protected AbstractDataSource<?> constructDataSource(final IKey key) {
        return SourceFactory.createDataSource(parseKey(key));
    }

    /**
     * Return the shape of the data
     * 
     * @param key The key
     * @return the shape of the data
     */
    public int[] getShape(final IKey key) {
        int[] result = null;
        CDMAKey k = parseKey(key);
        if (k != null) {
            // A fresh source is built and closed on exit, which also closes the key's dataset
            // through SourceFactory; the shape comes from that source's own read unless it was
            // already known.
            try (CDMADataSource<?> source = (CDMADataSource<?>) constructDataSource(k)) {
                if (source != null) {
                    result = source.getShape();
                }
            }
        }
        return result;
    }

    /**
     * Return the rank of the data
     * 
     * @param key The key
     * @return the rank of the data
     */
    public int getRank(final IKey key) {
        // -1 means the key is not a CDMAKey, no source was built, or the source could not work out
        // its shape.
        int result = -1;
        CDMAKey k = parseKey(key);
        if (k != null) {
            try (CDMADataSource<?> source = (CDMADataSource<?>) constructDataSource(k)) {
                if (source != null) {
                    result = source.getRank();
                }
            }
        }
        return result;
    }

    @Override
    protected void cleanDataSourceAfterRemoving(AbstractDataSource<?> source) {
        // Only CDMA sources hold a dataset and cached data that close releases; other sources are
        // left as they are.
        if (source instanceof CDMADataSource<?>) {
            ((CDMADataSource<?>) source).close();
        }
    }

}
