/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.source;

import fr.ixsario.data.exception.InvalidSourceDataException;
import fr.ixsario.data.service.IKey;

/**
 * A source that keeps the data it read and the data last written to it.
 */
public abstract class BufferedDataSource<T> extends AbstractDataSource<T> {

    protected T data, writtenData;

    /**
     * Builds a source for the given key. The two options are taken and not used by this stand-in.
     */
    public BufferedDataSource(final IKey originDescriptor, final boolean firstOption,
            final boolean secondOption) {
        super(originDescriptor);
    }

    /**
     * Reads the data from where it lives.
     */
    protected abstract T readData() throws Exception;

    /**
     * Writes the data to where it lives.
     */
    protected abstract void writeData(T data) throws InvalidSourceDataException;

    /**
     * Returns the buffered data, read the first time.
     */
    @Override
    public T getData() throws Exception {
        if (data == null) {
            data = readData();
        }
        return data;
    }

    /**
     * Reads the data again and notifies the mediators.
     */
    protected void updateData(final boolean ignoreDuplication) throws Exception {
        data = readData();
        notifyMediators();
    }

    /**
     * Reads the data again and notifies the mediators, ignoring duplicates.
     */
    public void refresh() throws Exception {
        updateData(true);
    }

    /**
     * Keeps the value as the written data and writes it.
     */
    public void setData(final T value) throws InvalidSourceDataException {
        writtenData = value;
        writeData(value);
    }

    /**
     * Sets the written data.
     */
    protected void initWrittenData(final T value) {
        writtenData = value;
    }

}
