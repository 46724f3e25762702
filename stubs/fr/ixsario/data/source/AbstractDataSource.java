/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.source;

import fr.ixsario.data.service.GenericDescriptor;
import fr.ixsario.data.service.IKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of data named by a key, which tells its mediators when its data changes.
 */
public abstract class AbstractDataSource<T> {

    private final IKey mOriginDescriptor;
    private final List<Runnable> mMediators;

    /**
     * Builds a source for the given key.
     */
    public AbstractDataSource(final IKey originDescriptor) {
        mOriginDescriptor = originDescriptor;
        mMediators = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns the key the source was built for.
     */
    public IKey getOriginDescriptor() {
        return mOriginDescriptor;
    }

    /**
     * Returns the data.
     */
    public abstract T getData() throws Exception;

    /**
     * Returns the type of the data.
     */
    public abstract GenericDescriptor getDataType();

    /**
     * Tells whether the data can be written.
     */
    public abstract boolean isSettable();

    /**
     * Returns the shape of the data.
     */
    public abstract int[] getShape();

    /**
     * Returns the rank of the data.
     */
    public abstract int getRank();

    /**
     * Adds a mediator, run whenever the data changes.
     */
    public void addMediator(final Runnable mediator) {
        mMediators.add(mediator);
    }

    /**
     * Runs every added mediator.
     */
    protected void notifyMediators() {
        for (final Runnable mediator : mMediators) {
            mediator.run();
        }
    }

}
