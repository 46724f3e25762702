package fr.ixsario.comete.cdma.data.factories;

import fr.ixsario.comete.cdma.data.commands.CommandContainer;
import fr.ixsario.comete.cdma.data.internal.DataSourceHandler;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.source.CDMADataSource;
import fr.ixsario.data.container.matrix.StringMatrix;

import java.util.ArrayList;
import java.util.List;

import org.cdma.interfaces.IContainer;
import org.cdma.interfaces.IGroup;
import org.slf4j.LoggerFactory;

/**
 * Factory class responsible for processing commands that list the children of a container in an
 * opened dataset and convert associated data
 * 
 */
public class ContainerSourceFactory implements KeyProperties {

    /**
     * Creates a {@link CDMADataSource} according to the container command
     * 
     * @see CommandContainer
     * @param key
     *            the key to process
     * 
     * @return a CDMADataSource<br>
     *         null if the data source could not be created
     */
    public static CDMADataSource<?> createDataSource(final CDMAKey key) {
        // declare and initialize comete data source
        CDMADataSource<?> result = null;

        try {
            // retrieve observer
            final DataSourceHandler observer = SourceFactory.getObserver(key, true);

            // create comete data source
            result = SourceFactory.createSource(key, String[].class, observer);
        } catch (final Exception e) {
            LoggerFactory.getLogger(ContainerSourceFactory.class.getName()).info("Cannot create data source",
                    e);
        }

        return result;
    }

    /**
     * Processes a {@link CDMAKey} on a container
     * 
     * @see CommandContainer
     * @param node
     *            the container
     * @param key
     *            the key to process
     * @return the names of the group's children of the kind the command asks for, in the file's
     *         order<br>
     *         null if the node is not a group
     */
    protected static Object processCommand(final IContainer node, final CDMAKey key) {
        // declare and initialize returned data
        Object result = null;

        if (node instanceof IGroup) {
            final IGroup group = (IGroup) node;
            final List<IContainer> children = new ArrayList<IContainer>();

            // switch on command to select the children
            switch ((CommandContainer) key.getCommand()) {

            // child groups
                case ListGroups:
                    children.addAll(group.getGroupList());
                    break;

                // data items
                case ListDataItems:
                    children.addAll(group.getDataItemList());
                    break;

                default:
                    break;
            }

            // keep the children's names
            final String[] names = new String[children.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = children.get(i).getShortName();
            }
            result = names;
        }
        return result;
    }

    /**
     * Converts a data created by {@link ContainerSourceFactory#processCommand(IContainer, CDMAKey)}
     * 
     * @param data
     *            the data to convert
     * @param command
     *            the command referencing the data access mode
     * 
     * @return the converted data: a one-row matrix of the names
     */
    protected static Object convertData(final Object data, final CommandContainer command) {
        Object result = data;
        if (data instanceof String[]) {
            final StringMatrix stringMatrix = new StringMatrix();
            // One row, with one column per name.
            stringMatrix.setFlatValue((String[]) data, 1, ((String[]) data).length);
            result = stringMatrix;
        }
        return result;
    }

}
