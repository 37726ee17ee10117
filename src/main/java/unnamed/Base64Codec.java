package unnamed;

/**
 * Base64 (RFC 2045 alphabet, '=' padding) for vCard NOTE and PHOTO values and the encrypted
 * browser-link parameter.
 */
public class Base64Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * No line breaks are inserted. Example: 2 bytes give 3 characters and one '=', so "Ma" encodes
     * to "TWE=".
     */
    public static byte[] encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xFF) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xFF;
            }
            for (int j = 0; j < 4; j++) {
                // 3 input bytes give 4 characters; a short tail is padded with '='
                sb.append(j <= data.length - i ? ALPHABET.charAt((n >> (18 - 6 * j)) & 0x3F) : '=');
            }
        }
        return sb.toString().getBytes();
    }

    /**
     * Characters outside the alphabet (line breaks, '=') are skipped.
     */
    public byte[] decode(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int n = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            int v = ALPHABET.indexOf(text.charAt(i));
            if (v < 0) {
                continue;
            }
            // Only the low bits of n are read, so old bits shifted out of the int do no harm.
            n = (n << 6) | v;
            bits += 6;
            // Every 8 gathered bits give one byte; fewer than 8 bits left at the end are dropped.
            if (bits >= 8) {
                bits -= 8;
                out.write((n >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
