/* Stand-in for the helper library of the data framework that hosts this producer, written from its callers. */
package fr.ixsario.lib.project;

import java.lang.ref.Reference;

/**
 * Helpers on objects.
 */
public class ObjectUtils {

    /**
     * Returns the referent of a reference, or null for a null reference.
     */
    public static <T> T recoverObject(final Reference<T> reference) {
        return reference == null ? null : reference.get();
    }

}
