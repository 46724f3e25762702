/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.plugin;

import fr.ixsario.data.service.IKey;

/**
 * A plugin that reads the format of a source's data.
 */
public class FormatPlugin extends AbstractPlugin<String> {

    /**
     * Builds a plugin that reads the format through the given key.
     */
    public FormatPlugin(final IKey key) {
        super(key);
    }

}
