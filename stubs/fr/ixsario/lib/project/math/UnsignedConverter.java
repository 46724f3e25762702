/* Stand-in for the helper library of the data framework that hosts this producer, written from its callers. */
package fr.ixsario.lib.project.math;

/**
 * Reads signed primitive arrays as unsigned values.
 */
public class UnsignedConverter {

    /**
     * Widens a byte[], short[] or int[] to the next larger type, each value read as unsigned. Anything
     * else is returned as it is.
     */
    public static Object convertUnsigned(final Object data) {
        Object result = data;
        if (data instanceof byte[]) {
            final byte[] values = (byte[]) data;
            final short[] converted = new short[values.length];
            for (int i = 0; i < values.length; i++) {
                converted[i] = (short) Byte.toUnsignedInt(values[i]);
            }
            result = converted;
        } else if (data instanceof short[]) {
            final short[] values = (short[]) data;
            final int[] converted = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                converted[i] = Short.toUnsignedInt(values[i]);
            }
            result = converted;
        } else if (data instanceof int[]) {
            final int[] values = (int[]) data;
            final long[] converted = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                converted[i] = Integer.toUnsignedLong(values[i]);
            }
            result = converted;
        }
        return result;
    }

}
