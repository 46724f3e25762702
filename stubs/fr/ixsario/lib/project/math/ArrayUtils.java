/* Stand-in for the helper library of the data framework that hosts this producer, written from its callers. */
package fr.ixsario.lib.project.math;

/**
 * Helpers on arrays.
 */
public class ArrayUtils {

    /**
     * The shape of a single value (rank 0).
     */
    public static final int[] EMPTY_SHAPE = new int[0];

}
