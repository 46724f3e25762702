// Stand-in for CDMA, written from its callers in this project. It has no dictionaries: a
// keyword is a node's name.
package org.cdma.dictionary;

import java.util.ArrayList;
import java.util.List;

import org.cdma.IFactory;
import org.cdma.dictionary.filter.IFilter;

/**
 * A keyword with filters, to find a node in a logical tree.
 */
public class Key {

    private final String mName;
    private final List<IFilter> mFilters;

    /**
     * @param factory
     *            the plug-in whose dictionary the key would use (none in this stand-in)
     * @param name
     *            the keyword: the name of the node to find
     */
    public Key(final IFactory factory, final String name) {
        mName = name;
        mFilters = new ArrayList<IFilter>();
    }

    /** @return the keyword */
    public String getName() {
        return mName;
    }

    /** Adds a filter that the node found must match. */
    public void pushFilter(final IFilter filter) {
        mFilters.add(filter);
    }

    /** @return the filters */
    public List<IFilter> getFilters() {
        return mFilters;
    }

}
