// Stand-in for CDMA, written from its callers in this project: the registry of plug-ins.
package org.cdma;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cdma.exception.CDMAException;
import org.cdma.interfaces.IDataset;
import org.cdma.interfaces.IDatasource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of the CDMA plug-ins, by name, in registration order.
 */
public final class Factory {

    private static final Map<String, IFactory> FACTORIES = new LinkedHashMap<String, IFactory>();
    private static final Logger LOGGER = LoggerFactory.getLogger(Factory.class);

    private Factory() {
    }

    /** Registers a plug-in under its name. */
    public static synchronized void registerFactory(final IFactory factory) {
        FACTORIES.put(factory.getName(), factory);
    }

    /** @return the plug-in of that name, null when unknown */
    public static synchronized IFactory getFactory(final String name) {
        return FACTORIES.get(name);
    }

    /** @return the datasource of each plug-in, in registration order */
    public static synchronized List<IDatasource> getDatasources() {
        final List<IDatasource> result = new ArrayList<IDatasource>();
        for (final IFactory factory : FACTORIES.values()) {
            result.add(factory.getPluginURIDetector());
        }
        return result;
    }

    /** @return the dataset opened by the first plug-in that reads the URI, null when none does */
    public static synchronized IDataset openDataset(final URI uri) throws CDMAException {
        IDataset result = null;
        for (final IFactory factory : FACTORIES.values()) {
            if (factory.getPluginURIDetector().isReadable(uri)) {
                result = factory.openDataset(uri);
                break;
            }
        }
        return result;
    }

    /** @return the CDMA logger */
    public static Logger getLogger() {
        return LOGGER;
    }

}
