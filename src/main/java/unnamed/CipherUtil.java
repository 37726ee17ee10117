/*
 * Wraps TeaCipher in static helpers that encrypt or decrypt a whole byte array with either the
 * session key from SessionKeyStore or the built-in defaultKey, and turn missing input or key into
 * a null result. A new TeaCipher is made for each call, so no two calls share its per-call fields.
 */
package unnamed;

/**
 * 加密
 */
public class CipherUtil {

    /**
     * Sixteen bytes, the length TeaCipher reads as four 32-bit key words.
     */
    protected static byte[] defaultKey = { 'P', 'L', 'A', 'C', 'E', 'H', 'O',
            'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '!' };

    public static byte[] encryptSession(byte[] data) {
        byte[] buf = null;
        byte[] key = SessionKeyStore.getInstance().getSessionKey();
        // Null data or no session key gives null, as does any Throwable thrown by the cipher.
        if (data != null && key != null) {
            try {
                TeaCipher cipher = new TeaCipher();
                buf = cipher.encrypt(data, key);
            } catch (Throwable t) {
                return null;
            }
        }
        return buf;
    }

    public static byte[] encryptDefault(byte[] data) {
        if (defaultKey == null) {
            return null;
        }

        byte[] buf = null;
        try {
            TeaCipher cipher = new TeaCipher();
            buf = cipher.encrypt(data, defaultKey);
        } catch (Throwable t) {

        }
        return buf;
    }

    public static byte[] decryptSession(byte[] data) {
        byte[] buf = null;
        byte[] key = SessionKeyStore.getInstance().getSessionKey();
        if (data != null && key != null) {
            try {
                TeaCipher cipher = new TeaCipher();
                buf = cipher.decrypt(data, key);
            } catch (Throwable t) {

            }
        }
        return buf;
    }

    /**
     * Unlike the other three helpers this one catches nothing, so exceptions from decrypt reach
     * the caller; malformed ciphertext still comes back as null.
     */
    public static byte[] decryptDefault(byte[] data) {
        if (defaultKey == null) {
            return null;
        }
        TeaCipher cipher = new TeaCipher();
        return cipher.decrypt(data, defaultKey);
    }
}
