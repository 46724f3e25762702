// Stand-in for CDMA, written from its callers in this project.
package org.cdma.dictionary.filter;

import org.cdma.interfaces.IContainer;

/**
 * A condition on the nodes that a key finds.
 */
public interface IFilter {

    /** @return whether the node is accepted */
    public boolean matches(IContainer container);

}
