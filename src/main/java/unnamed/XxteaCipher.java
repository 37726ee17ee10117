/*
 * Encrypts and decrypts byte arrays with the XXTEA block cipher over little-endian 32-bit words,
 * keyed by what Md5.hashBytes returns for the key material. encrypt packs the bytes into words,
 * appends a word holding the plaintext length and runs the rounds; decrypt runs them in reverse
 * and uses that last word to cut the output back to the original length. Both return their input
 * unchanged when it is null or empty or the key material is too short.
 */
package unnamed;

public class XxteaCipher {

    private XxteaCipher() {
    }

    /**
     * Packs four bytes per word, low byte first: {1,2,3,4,5} gives 0x04030201 then 5, so words
     * needs room for ceil(length/4) entries.
     */
    private static void bytesToWords(byte[] bytes, int words[]) {
        int word = 0;
        int bPos = 0;
        int len = bytes.length >> 2;
        for (word = 0; word < len; word++) {
            words[word] = bytes[bPos++] & 0xFF;
            words[word] |= (bytes[bPos++] & 0xFF) << 8;
            words[word] |= (bytes[bPos++] & 0xFF) << 16;
            words[word] |= (bytes[bPos++] & 0xFF) << 24;
        }
        if (bPos < bytes.length) {
            words[word] = bytes[bPos++] & 0xFF;
            for (int i = 8; bPos < bytes.length; i += 8, bPos++) {
                words[word] |= (bytes[bPos] & 0xFF) << i;
            }
        }
    }

    /**
     * Writes at most len words and no more than bytes holds; leftover room takes only the low
     * bytes of the next word, which is how decrypt trims a 5-byte plaintext out of two words.
     */
    private static void wordsToBytes(int words[], int len, byte[] bytes) {
        int word = 0;
        int bPos = 0;
        int count = bytes.length >> 2;
        if (count > len) {
            count = len;
        }
        for (word = 0; word < count; word++) {
            bytes[bPos++] = (byte) (words[word] & 0xFF);
            bytes[bPos++] = (byte) ((words[word] >>> 8) & 0xFF);
            bytes[bPos++] = (byte) ((words[word] >>> 16) & 0xFF);
            bytes[bPos++] = (byte) ((words[word] >>> 24) & 0xFF);
        }
        if(len > count && bPos < bytes.length) {
            bytes[bPos++] = (byte) (words[word] & 0xFF);
            for(int i = 8; i <= 24 && bPos < bytes.length; i += 8) {
                bytes[bPos++] = (byte) ((words[word] >>> i) & 0xFF);
            }
        }        
    }

    public static byte[] deriveKey(byte[] keyMaterial) {
        // Key material of 16 bytes or fewer gives null, which the callers treat as no key.
        if (keyMaterial == null || keyMaterial.length <= 16) {
            return null;
        }
        return Md5.hashBytes(keyMaterial);
    }

    /**
     * 
     * @param plainText
     * byte, plaintext to encrypt
     * @param keyMaterial
     * byte, key material, longer than 16 bytes
     * @return
     * byte
     */
    public static byte[] encrypt(byte[] plainText, byte[] keyMaterial) {
        int words[] = null;
        int xteaKey[] = null;

        // unpack thekey
        byte[] md5 = deriveKey(keyMaterial);
        if (plainText == null || md5 == null || plainText.length == 0) {
            return plainText;
        }
        // One word for the length plus one for a partial last word: 8 bytes and 5 bytes both need
        // 3 words.
        int wordCount = (plainText.length % 4 == 0) ? (plainText.length >>> 2) + 1 : (plainText.length >>> 2) + 2;
        words = new int[wordCount];

        // convert plainText to int[] by byte4
        bytesToWords(plainText, words);
        // the last word is plainText.length
        words[words.length - 1] = plainText.length;

        // convert XTEA key to int[] by byte4
        wordCount = (md5.length % 4 == 0) ? md5.length >>> 2 : (md5.length >>> 2) + 1;
        // At least 4 key words are needed because rounds read xteaKey[p & 3 ^ e], indices 0 to 3.
        if (wordCount < 4) {
            wordCount = 4;
        }
        xteaKey = new int[wordCount];
        for (int i = 0; i < wordCount; i++) {
            xteaKey[i] = 0;
        }
        bytesToWords(md5, xteaKey);

        int n = words.length - 1;
        int z = words[n], y = words[0], delta = 0x9e3779b9, sum = 0, e;
        int cycle, p;
        // Round count is 6 + 52/words, e.g. 23 for 3 words; each round mixes every word with its
        // neighbours, the last wrapping to words[0].
        cycle = 6 + 52 / (n + 1);

        while (cycle-- > 0) {
            sum += delta;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = words[p + 1];
                z = words[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            }
            y = words[0];
            z = words[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
        }

        // int to byte[]
        md5 = null;
        // Output is 4 bytes per word, so a 5-byte plaintext encrypts to 12 bytes.
        md5 = new byte[words.length << 2];
        wordsToBytes(words, words.length, md5);

        return md5;
    }

    /**
     *
     * @param cipherText
     * byte,     ciphertext to decrypt
     * @param keyMaterial
     * byte, key material, longer than 16 bytes
     * @return
     * byte,plaintext
     */
    public static byte[] decrypt(byte[] cipherText, byte[] keyMaterial) {
        int words[] = null;
        int xteaKey[] = null;

        // unpack thekey
        byte[] md5 = deriveKey(keyMaterial);
        if (cipherText == null || md5 == null || cipherText.length == 0) {
            return cipherText;
        }

        // if cipherText's length not dividable by 4 OR too short, return null
        if (cipherText.length % 4 != 0 || cipherText.length < 8) {
            return null;
        }
        words = new int[cipherText.length >>> 2];
        bytesToWords(cipherText, words);

        // convert XTEA key to int[] by byte4
        int wordCount = (md5.length % 4 == 0) ? md5.length >>> 2 : (md5.length >>> 2) + 1;
        if (wordCount < 4) {
            wordCount = 4;
        }
        xteaKey = new int[wordCount];
        for (int i = 0; i < wordCount; i++) {
            xteaKey[i] = 0;
        }
        bytesToWords(md5, xteaKey);

        int n = words.length - 1;
        int z = words[n], y = words[0], delta = 0x9e3779b9, sum, e;
        int cycle, p;
        cycle = 6 + 52 / (n + 1);
        // sum starts at rounds times delta, wrapping in int arithmetic, and loses delta per pass,
        // so the loop runs exactly encrypt's round count and ends at 0.
        sum = cycle * delta;

        while(sum != 0) {
            e = sum >>> 2 & 3;
            // Words are undone from last to first, the reverse of encrypt's order.
            for (p = n; p > 0; p--) {
                z = words[p - 1];
                y = words[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            }
            z = words[n];
            y = words[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (xteaKey[p & 3 ^ e] ^ z);
            sum -= delta;
        }

        // the last word holds the plaintext length
        int plainLength = words[words.length - 1];
        byte[] plainText = null;
        // The length word must fit in the other words' bytes, at most 8 for a 12-byte ciphertext;
        // any other value yields null.
        if (plainLength >= 0 && plainLength <= ((words.length - 1) << 2)) {
            plainText = new byte[plainLength];
            wordsToBytes(words, words.length - 1, plainText);
        }

        return plainText;
    }
}
