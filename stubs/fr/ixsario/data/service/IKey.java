/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.service;

/**
 * A key that names a data source.
 */
public interface IKey {

    /**
     * Returns a readable description of the key.
     */
    String getInformationKey();

}
