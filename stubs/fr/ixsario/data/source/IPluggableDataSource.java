/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.source;

import fr.ixsario.data.plugin.AbstractPlugin;

import java.util.List;

/**
 * A source that offers plugins reading data related to its own.
 */
public interface IPluggableDataSource {

    /**
     * Returns the source's plugins.
     */
    List<AbstractPlugin<?>> getListPlugin();

}
