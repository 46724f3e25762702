package fr.ixsario.comete.cdma.data.service;

import fr.ixsario.comete.cdma.data.commands.Command;
import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;

import java.net.URI;

/**
 * Builds {@link CDMAKey}s that browse a given view in a given mode.
 * 
 */
public class CDMAKeyFactory implements KeyProperties {

    /**
     * How the dataset is browsed: through its physical tree, or by keywords
     */
    public enum BrowsingMode {
        PHYSICAL, LOGICAL
    }

    /**
     * Order of the URIs listed by GetValidURI
     */
    public enum SortMode {
        DATE, NAME
    }

    private final String mView;
    private BrowsingMode mMode;

    /**
     * Creates a factory browsing physically until {@link #enableMode(BrowsingMode)}
     * 
     * @param view
     *            the view browsed in logical mode
     */
    public CDMAKeyFactory(final String view) {
        mView = view;
        mMode = BrowsingMode.PHYSICAL;
    }

    /**
     * @param mode
     *            the browsing mode of the keys generated from now on
     */
    public void enableMode(final BrowsingMode mode) {
        mMode = mode;
    }

    /**
     * Generates a key with this factory's view and mode
     * 
     * @param uri
     *            the source URI
     * @param path
     *            the path of the node in the dataset
     * @param command
     *            the command to apply
     * @return a new key
     */
    public CDMAKey generateKey(final URI uri, final String[] path, final Command command) {
        final CDMAKey key = new CDMAKey(command, uri, path);
        key.setPropertyValue(BROWSING_VIEW, mView);
        key.setPropertyValue(BROWSING_MODE, mMode);
        return key;
    }

    /**
     * Generates a key reading an attribute of a node
     * 
     * @param uri
     *            the source URI
     * @param path
     *            the path of the node in the dataset
     * @param attributeName
     *            the name of the attribute
     * @return a new Attribute key
     */
    public CDMAKey generateKeyAttributeValue(final URI uri, final String[] path,
                                             final String attributeName) {
        final CDMAKey key = generateKey(uri, path, CommandData.Attribute);
        key.setPropertyValue(ATTRIBUTE_NAME, attributeName);
        return key;
    }

    /**
     * @param key
     *            the key
     * @return the first index read in the first dimension, 0 when absent
     */
    public static int getStartIndex(final CDMAKey key) {
        return getIndex(key, START_INDEX);
    }

    /**
     * @param key
     *            the key
     * @return the index after the last one read in the first dimension, 0 when absent
     */
    public static int getEndIndex(final CDMAKey key) {
        return getIndex(key, END_INDEX);
    }

    private static int getIndex(final CDMAKey key, final String property) {
        final Object index = key.getPropertyValue(property);
        return (index instanceof Number) ? ((Number) index).intValue() : 0;
    }

}
