// Stand-in for CDMA, written from its callers in this project.
package org.cdma.utilities.comparator;

import java.util.Comparator;

import org.cdma.utilities.LabelledURI;

/**
 * Orders labelled URIs by label.
 */
public class LabelledURINameComparator implements Comparator<LabelledURI> {

    @Override
    public int compare(final LabelledURI first, final LabelledURI second) {
        return first.getLabel().compareTo(second.getLabel());
    }

}
