/*
 * Example, standing in for the data framework that loads the CDMA data source producer: it does
 * that host's part from the command line, and no more.
 */
package fr.ixsario.data.example;

import fr.ixsario.comete.cdma.data.commands.Command;
import fr.ixsario.comete.cdma.data.commands.CommandContainer;
import fr.ixsario.comete.cdma.data.commands.CommandData;
import fr.ixsario.comete.cdma.data.commands.CommandURI;
import fr.ixsario.comete.cdma.data.factories.URISourceFactory.LabelledURIMatrix;
import fr.ixsario.comete.cdma.data.keys.CDMAKey;
import fr.ixsario.comete.cdma.data.keys.KeyProperties;
import fr.ixsario.comete.cdma.data.service.CDMADataSourceFactory;
import fr.ixsario.comete.cdma.data.service.CDMAKeyFactory;
import fr.ixsario.data.container.matrix.AbstractMatrix;
import fr.ixsario.data.container.matrix.StringMatrix;
import fr.ixsario.data.plugin.AbstractPlugin;
import fr.ixsario.data.source.AbstractDataSource;
import fr.ixsario.data.source.BufferedDataSource;
import fr.ixsario.data.source.IPluggableDataSource;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cdma.utilities.LabelledURI;

/**
 * Reads a file or folder through {@link CDMADataSourceFactory}. Arguments: a file or folder, a
 * command name, an optional path in the file (/entry/data), Name=value key properties, and
 * --write [NAME] to write NAME (or null) to the source and read it again.
 */
public class CDMAExample implements KeyProperties {

    /**
     * Runs the example
     * 
     * @param args
     *            the arguments
     * @throws Exception
     *             when writing to the source fails
     */
    public static void main(final String[] args) throws Exception {
        final List<Command> commands = new ArrayList<Command>();
        commands.addAll(Arrays.asList(CommandURI.values()));
        commands.addAll(Arrays.asList(CommandContainer.values()));
        commands.addAll(Arrays.asList(CommandData.values()));
        Command command = null;
        for (final Command candidate : commands) {
            if (candidate.getName().equals(args[1])) {
                command = candidate;
            }
        }
        String[] path = new String[0];
        final Map<String, Object> properties = new HashMap<String, Object>();
        boolean write = false;
        String written = null;
        for (int i = 2; i < args.length; i++) {
            if (write) {
                written = args[i];
            } else if ("--write".equals(args[i])) {
                write = true;
            } else if (args[i].startsWith("/")) {
                path = args[i].split("/");
            } else {
                final String name = args[i].substring(0, args[i].indexOf('='));
                properties.put(name, parseValue(name, args[i].substring(name.length() + 1)));
            }
        }

        final CDMAKeyFactory keyFactory = new CDMAKeyFactory((String) properties.remove(BROWSING_VIEW));
        if (properties.containsKey(BROWSING_MODE)) {
            keyFactory.enableMode(CDMAKeyFactory.BrowsingMode.valueOf((String) properties.remove(BROWSING_MODE)));
        }
        final CDMAKey key = keyFactory.generateKey(new File(args[0]).getAbsoluteFile().toURI(), path, command);
        key.setPlugin((String) properties.remove("Plugin"));
        for (final Map.Entry<String, Object> property : properties.entrySet()) {
            key.setPropertyValue(property.getKey(), property.getValue());
        }

        final CDMADataSourceFactory producer = new CDMADataSourceFactory();
        final AbstractDataSource<?> source = producer.createDataSource(key);
        print(source);
        if ((source != null) && write) {
            System.out.println("write: " + written);
            @SuppressWarnings("unchecked")
            final BufferedDataSource<Object> target = (BufferedDataSource<Object>) source;
            target.setData(toWrite(source, written));
            print(source);
        }
        if ((source != null) && CommandData.Value.equals(command)) {
            for (final AbstractPlugin<?> plugin : ((IPluggableDataSource) source).getListPlugin()) {
                System.out.println(plugin.getClass().getSimpleName() + " key: "
                        + plugin.getKey().getInformationKey());
                print(producer.createDataSource(plugin.getKey()));
                producer.removeDataSource(plugin.getKey());
            }
        }
        producer.removeDataSource(key);
    }

    // a property value: a sort mode, an int[] for a region, an Integer, or the text itself
    private static Object parseValue(final String name, final String value) {
        final Object result;
        if (SORT_MODE.equals(name)) {
            result = CDMAKeyFactory.SortMode.valueOf(value);
        } else if (ARRAY_ORIGIN.equals(name) || ARRAY_SHAPE.equals(name)) {
            result = Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
        } else if (value.matches("-?\\d+")) {
            result = Integer.valueOf(value);
        } else {
            result = value;
        }
        return result;
    }

    // the listed LabelledURI of that name for GetValidURI, else a one-name matrix; null for null
    private static Object toWrite(final AbstractDataSource<?> source, final String name) throws Exception {
        Object result = null;
        if ((name != null) && (source.getData() instanceof LabelledURIMatrix)) {
            final LabelledURIMatrix matrix = new LabelledURIMatrix();
            for (final LabelledURI uri : (LabelledURI[]) ((LabelledURIMatrix) source.getData()).getFlatValue()) {
                if (uri.getLabel().equals(name)) {
                    matrix.setFlatValue(new LabelledURI[] { uri }, 1, 1);
                }
            }
            result = matrix;
        } else if (name != null) {
            final StringMatrix matrix = new StringMatrix();
            matrix.setFlatValue(new String[] { name }, 1, 1);
            result = matrix;
        }
        return result;
    }

    // prints the data type, the shape and the data of a source
    private static void print(final AbstractDataSource<?> source) {
        if (source == null) {
            System.out.println("no source");
        } else {
            System.out.println("type: " + source.getDataType());
            try {
                final Object data = source.getData();
                System.out.println("shape: " + Arrays.toString(source.getShape()));
                System.out.println("data: " + ((data == null) ? "null" : data.getClass().getSimpleName() + " "
                        + format(data)));
            } catch (final Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    // a matrix as its rows, an int[] by content, anything else as its text
    private static String format(final Object data) {
        final StringBuilder text = new StringBuilder();
        if (data instanceof AbstractMatrix) {
            final AbstractMatrix<?> matrix = (AbstractMatrix<?>) data;
            text.append(matrix.getHeight()).append('x').append(matrix.getWidth());
            for (int row = 0; row < matrix.getHeight(); row++) {
                text.append(System.lineSeparator()).append(' ');
                for (int column = 0; column < matrix.getWidth(); column++) {
                    text.append(' ').append(Array.get(matrix.getFlatValue(), (row * matrix.getWidth()) + column));
                }
            }
        } else if (data instanceof int[]) {
            text.append(Arrays.toString((int[]) data));
        } else {
            text.append(data);
        }
        return text.toString();
    }

}
