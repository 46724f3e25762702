// Stand-in for CDMA, written from its callers in this project.
package org.cdma.utilities.comparator;

import java.io.File;
import java.util.Comparator;

import org.cdma.utilities.LabelledURI;

/**
 * Orders labelled local URIs by last modification date, oldest first, then by label.
 */
public class LabelledURIDateComparator implements Comparator<LabelledURI> {

    @Override
    public int compare(final LabelledURI first, final LabelledURI second) {
        int result = Long.compare(new File(first.getURI()).lastModified(),
                new File(second.getURI()).lastModified());
        if (result == 0) {
            result = first.getLabel().compareTo(second.getLabel());
        }
        return result;
    }

}
