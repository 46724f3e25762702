/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.plugin;

import fr.ixsario.data.service.IKey;

/**
 * A plugin that reads the unit of a source's data.
 */
public class UnitPlugin extends AbstractPlugin<String> {

    /**
     * Builds a plugin that reads the unit through the given key.
     */
    public UnitPlugin(final IKey key) {
        super(key);
    }

}
