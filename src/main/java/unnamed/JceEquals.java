package unnamed;

/**
 * Field equality for the wire structs' equals methods.
 */
public final class JceEquals {

    public static boolean equals(long a, long b) {
        return a == b;
    }

    /**
     * Null-safe; byte arrays compare by content, everything else with equals.
     */
    public static boolean equals(Object a, Object b) {
        // Two nulls are equal. A null and a non-null value never are.
        if (a == null || b == null) {
            return a == b;
        }
        // Arrays compare by content here, because equals on an array compares identity.
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] x = (byte[]) a;
            byte[] y = (byte[]) b;
            if (x.length != y.length) {
                return false;
            }
            for (int i = 0; i < x.length; i++) {
                if (x[i] != y[i]) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }
}
