/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.plugin;

import fr.ixsario.data.service.IKey;

/**
 * A plugin of a source, holding the key of the data it reads.
 */
public abstract class AbstractPlugin<T> {

    private final IKey mKey;

    /**
     * Builds a plugin that reads the given key.
     */
    public AbstractPlugin(final IKey key) {
        mKey = key;
    }

    /**
     * Returns the key the plugin reads.
     */
    public IKey getKey() {
        return mKey;
    }

}
