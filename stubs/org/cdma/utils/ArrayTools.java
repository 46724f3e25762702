// Stand-in for CDMA, written from its callers in this project: tools over Java arrays.
package org.cdma.utils;

import io.jhdf.Utils;

/**
 * Tools over Java arrays.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /**
     * @return the lengths of an array (nested arrays add dimensions), {1} for a single value,
     *         null for null
     */
    public static int[] detectShape(final Object data) {
        int[] result = null;
        if (data != null) {
            if (data.getClass().isArray()) {
                result = Utils.getDimensions(data);
            } else {
                result = new int[] { 1 };
            }
        }
        return result;
    }

}
