/* Stand-in for the data framework that hosts this producer, written from its callers. */
package fr.ixsario.data.service;

/**
 * Describes a data type with its generic parameters, such as an AbstractMatrix of double.
 */
public class GenericDescriptor {

    private final Class<?> mType;
    private final GenericDescriptor[] mParameters;

    /**
     * Describes a type without parameters.
     */
    public GenericDescriptor(final Class<?> type) {
        this(type, null);
    }

    /**
     * Describes a type with its generic parameters.
     */
    public GenericDescriptor(final Class<?> type, final GenericDescriptor[] parameters) {
        mType = type;
        mParameters = parameters;
    }

    /**
     * Returns the type's simple name, followed by its parameters in angle brackets when it has any.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(mType.getSimpleName());
        if ((mParameters != null) && (mParameters.length > 0)) {
            builder.append('<');
            for (int i = 0; i < mParameters.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(mParameters[i]);
            }
            builder.append('>');
        }
        return builder.toString();
    }

}
