package unnamed;

public class XxteaCipher {

    private XxteaCipher() {
    }

    /**
     * Packs bytes little-endian into words; leftover 1-3 bytes fill the low bytes of one more
     * word, so words must hold ceil(len/4).
     */
    private static void bytesToWords(byte[] bytes, int words[]) {
        int i4 = 0;
        int bPos = 0;
        int len = bytes.length >> 2;
        for (i4 = 0; i4 < len; i4++) {
            words[i4] = bytes[bPos++] & 0xFF;
            words[i4] |= (bytes[bPos++] & 0xFF) << 8;
            words[i4] |= (bytes[bPos++] & 0xFF) << 16;
            words[i4] |= (bytes[bPos++] & 0xFF) << 24;
        }
        if (bPos < bytes.length) {
            words[i4] = bytes[bPos++] & 0xFF;
            for (int i = 8; bPos < bytes.length; i += 8, bPos++) {
                words[i4] |= (bytes[bPos] & 0xFF) << i;
            }
        }
    }

    /**
     * Writes at most len words little-endian, stopping when bytes is full, so a partial last word
     * gives only the bytes needed.
     */
    private static void wordsToBytes(int words[], int len, byte[] bytes) {
        int i4 = 0;
        int bPos = 0;
        int count = bytes.length >> 2;
        if (count > len) {
            count = len;
        }
        for (i4 = 0; i4 < count; i4++) {
            bytes[bPos++] = (byte) (words[i4] & 0xFF);
            bytes[bPos++] = (byte) ((words[i4] >>> 8) & 0xFF);
            bytes[bPos++] = (byte) ((words[i4] >>> 16) & 0xFF);
            bytes[bPos++] = (byte) ((words[i4] >>> 24) & 0xFF);
        }
        if(len > count && bPos < bytes.length) {
            bytes[bPos++] = (byte) (words[i4] & 0xFF);
            for(int i = 8; i <= 24 && bPos < bytes.length; i += 8) {
                bytes[bPos++] = (byte) ((words[i4] >>> i) & 0xFF);
            }
        }        
    }

    /**
     * The key is the MD5 of the material, and material must be longer than 16 bytes or null is
     * returned.
     */
    public static byte[] deriveKey(byte[] hash) {
        if (hash == null || hash.length <= 16) {
            return null;
        }
        return Md5.hashBytes(hash);
    }

    /**
     * 
     * @param cplain
     * byte, plaintext to encrypt
     * @param hash
     * byte, key material, longer than 16 bytes
     * @return
     * byte
     */
    public static byte[] encrypt(byte[] cplain, byte[] hash) {
        int plain[] = null;
        int xteaKey[] = null;

        // unpack thekey
        byte[] md5 = deriveKey(hash);
        // Empty or null input, or a short key, returns the input unencrypted.
        if (cplain == null || md5 == null || cplain.length == 0) {
            return cplain;
        }
        // Adds one word for the length trailer, e.g. 5 bytes take 2 data words plus 1 = 3 words; 8
        // bytes take 2 + 1 = 3.
        int x4b = (cplain.length % 4 == 0) ? (cplain.length >>> 2) + 1 : (cplain.length >>> 2) + 2;
        plain = new int[x4b];

        // convert cplain to int[] by byte4
        bytesToWords(cplain, plain);
        // the last word is cplain.length
        plain[plain.length - 1] = cplain.length;

        // convert XTEA key to int[] by byte4
        x4b = (md5.length % 4 == 0) ? md5.length >>> 2 : (md5.length >>> 2) + 1;
        if (x4b < 4) {
            x4b = 4;
        }
        xteaKey = new int[x4b];
        for (int i = 0; i < x4b; i++) {
            xteaKey[i] = 0;
        }
        bytesToWords(md5, xteaKey);

        int n = plain.length - 1;
        int z = plain[n], y = plain[0], delta = 0x9e3779b9, sum = 0, e;
        int cycle, p;
        // Round count 6 + 52/words, e.g. 3 words give 23 rounds; decryption must use the same
        // formula.
        cycle = 6 + 52 / (n + 1);

        while (cycle-- > 0) {
            sum += delta;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = plain[p + 1];
                z = plain[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            }
            y = plain[0];
            z = plain[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
        }

        // int to byte[]
        md5 = null;
        // Ciphertext is always a multiple of 4 bytes and at least 8.
        md5 = new byte[plain.length << 2];
        wordsToBytes(plain, plain.length, md5);

        return md5;
    }

    /**
     *
     * @param plain
     * byte,     ciphertext to decrypt
     * @param hash
     * byte, key material, longer than 16 bytes
     * @return
     * byte,plaintext
     */
    public static byte[] decrypt(byte[] plain, byte[] hash) {
        int cplain[] = null;
        int xteaKey[] = null;

        // unpack thekey
        byte[] md5 = deriveKey(hash);
        if (plain == null || md5 == null || plain.length == 0) {
            return plain;
        }

        // if plain's length not dividable by 4 OR too short, return null
        if (plain.length % 4 != 0 || plain.length < 8) {
            return null;
        }
        cplain = new int[plain.length >>> 2];
        bytesToWords(plain, cplain);

        // convert XTEA key to int[] by byte4
        int x4b = (md5.length % 4 == 0) ? md5.length >>> 2 : (md5.length >>> 2) + 1;
        if (x4b < 4) {
            x4b = 4;
        }
        xteaKey = new int[x4b];
        for (int i = 0; i < x4b; i++) {
            xteaKey[i] = 0;
        }
        bytesToWords(md5, xteaKey);

        int n = cplain.length - 1;
        int z = cplain[n], y = cplain[0], delta = 0x9e3779b9, sum, e;
        int cycle, p;
        cycle = 6 + 52 / (n + 1);
        // Starting from cycle * delta makes sum reach exactly 0 after cycle steps, reversing
        // encrypt's rounds.
        sum = cycle * delta;

        while(sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = cplain[p - 1];
                y = cplain[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            }
            z = cplain[n];
            y = cplain[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            sum -= delta;
        }

        // the last word holds the plaintext length
        int bcplianLen = cplain[cplain.length - 1];
        byte[] bCplain = null;
        // A length outside the data words, from a wrong key or corrupt input, gives null instead
        // of an oversized array.
        if (bcplianLen >= 0 && bcplianLen <= ((cplain.length - 1) << 2)) {
            bCplain = new byte[bcplianLen];
            wordsToBytes(cplain, cplain.length - 1, bCplain);
        }

        return bCplain;
    }
}
