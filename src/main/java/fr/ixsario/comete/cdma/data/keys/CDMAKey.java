package fr.ixsario.comete.cdma.data.keys;

import fr.ixsario.comete.cdma.data.commands.Command;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.service.IKey;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cdma.dictionary.filter.IFilter;

/**
 * Key of a CDMA data source: a command applied to a source URI, through a plug-in, at a path of
 * the dataset, with filters and named properties (see {@link KeyProperties}).
 * 
 */
public class CDMAKey implements IKey, Cloneable, KeyProperties {

    private Command mCommand;
    private URI mSource;
    private String mPlugin;
    private String[] mPath;
    private List<IFilter> mFilters;
    private Map<String, Object> mProperties;

    /**
     * Creates a key with no plug-in (every plug-in may serve it), no filter and no property
     * 
     * @param command
     *            the command to apply
     * @param source
     *            the source URI
     * @param path
     *            the path of the node in the dataset (empty elements are skipped)
     */
    public CDMAKey(final Command command, final URI source, final String[] path) {
        mCommand = command;
        mSource = source;
        mPlugin = null;
        mPath = path;
        mFilters = new ArrayList<IFilter>();
        // sorted, so that the information key names the properties in a stable order
        mProperties = new TreeMap<String, Object>();
    }

    /**
     * @return the command to apply
     */
    public Command getCommand() {
        return mCommand;
    }

    /**
     * @param command
     *            the command to apply
     */
    public void setCommand(final Command command) {
        mCommand = command;
    }

    /**
     * @return the source URI
     */
    public URI getSource() {
        return mSource;
    }

    /**
     * @param source
     *            the source URI
     */
    public void setDataSource(final URI source) {
        mSource = source;
    }

    /**
     * @return the plug-in name, null or empty for every plug-in
     */
    public String getPlugin() {
        return mPlugin;
    }

    /**
     * @param plugin
     *            the plug-in name, null or empty for every plug-in
     */
    public void setPlugin(final String plugin) {
        mPlugin = plugin;
    }

    /**
     * @return the path of the node in the dataset
     */
    public String[] getPath() {
        return mPath;
    }

    /**
     * @param path
     *            the path of the node in the dataset
     */
    public void setPath(final String[] path) {
        mPath = path;
    }

    /**
     * @return the filters applied to the last path element in logical mode
     */
    public List<IFilter> getFilters() {
        return mFilters;
    }

    /**
     * @param filters
     *            the filters applied to the last path element in logical mode
     */
    public void setKeyFilter(final List<IFilter> filters) {
        mFilters = filters;
    }

    /**
     * @param name
     *            the property name
     * @return the property value, null when absent
     */
    public Object getPropertyValue(final String name) {
        return mProperties.get(name);
    }

    /**
     * @param name
     *            the property name
     * @param value
     *            the property value
     */
    public void setPropertyValue(final String name, final Object value) {
        mProperties.put(name, value);
    }

    /**
     * @return the browsing mode
     */
    public CDMAKeyFactory.BrowsingMode getMode() {
        return (CDMAKeyFactory.BrowsingMode) getPropertyValue(BROWSING_MODE);
    }

    /**
     * @return the view browsed in logical mode
     */
    public String getView() {
        return (String) getPropertyValue(BROWSING_VIEW);
    }

    /**
     * @return whether the command's data may be written back
     */
    public boolean isSettable() {
        return mCommand.isSettable();
    }

    @Override
    public String getInformationKey() {
        final StringBuilder builder = new StringBuilder();
        builder.append(mCommand).append(" on ").append(mSource).append(" plugin=").append(mPlugin)
                .append(" path=").append(Arrays.toString(mPath)).append(" filters=").append(mFilters);
        for (final Map.Entry<String, Object> property : mProperties.entrySet()) {
            // deepToString names arrays by content; the brackets it adds around the value are cut
            final String value = Arrays.deepToString(new Object[] { property.getValue() });
            builder.append(' ').append(property.getKey()).append('=')
                    .append(value, 1, value.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public CDMAKey clone() {
        final CDMAKey copy;
        try {
            copy = (CDMAKey) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.mPath = (mPath == null) ? null : mPath.clone();
        copy.mFilters = new ArrayList<IFilter>(mFilters);
        copy.mProperties = new TreeMap<String, Object>(mProperties);
        return copy;
    }

    @Override
    public boolean equals(final Object obj) {
        // the information key names all of the key, arrays by content
        return (obj instanceof CDMAKey)
                && getInformationKey().equals(((CDMAKey) obj).getInformationKey());
    }

    @Override
    public int hashCode() {
        return getInformationKey().hashCode();
    }

}
