/*
 * Implements a TEA-based chained mode over 8-byte blocks, using 16 rounds and a 16-byte key.
 * encrypt lays out a header byte carrying the pad count, then random pad, two random bytes, the
 * data and seven zero bytes, and enciphers each full block through flushBlock. decrypt undoes the
 * chaining block by block through loadBlock and returns only the data, giving null when the
 * length, layout or trailing zeros do not check out. Working state lives in instance fields that
 * are reset at the start of each call, so one instance must not run two calls at once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class TeaCipher {
    private boolean firstBlock = true;

    /**
     * During encrypt, holds the 8-byte plaintext block being filled until flushBlock enciphers it.
     */
    private byte[] state;

    /**
     * The chaining value: in encrypt, the previous block after its XOR step; in decrypt, the last
     * deciphered block.
     */
    private byte[] previous;

    private byte[] output;

    private int outPos;

    private int prevPos;

    private int dataPos;

    private int blockPos;

    private int counter;

    private Random random = new Random();

    private byte[] key;

    /**
     * Reads up to 8 bytes big-endian; key and block words use 4, giving an unsigned 32-bit value
     * such as 0x01020304 from bytes 01 02 03 04.
     */
    public static long bytesToLong(byte[] data, int offset, int length) {
        long ret = 0;
        int end;

        if (length > 8) {
            end = offset + 8;
        } else {
            end = offset + length;
        }
        for (int i = offset; i < end; i++) {
            ret = (ret << 8) | (data[i] & 0xff);
        }

        return ret & 0xffffffffl | ret >>> 32;
    }

    public byte[] decrypt(byte[] data, int offset, int length, byte[] key) {
        int plainLength;
        byte[] clearText;
        prevPos = 0;
        outPos = 0;
        this.key = key;
        byte[] input = new byte[8 + offset];
        // Ciphertext must be whole blocks, at least two of them, because the layout always adds at
        // least 10 bytes.
        if ((length % 8 != 0) || (length < 16)) {
            return null;
        }
        previous = teaDecipher(data, offset);
        // The low three bits of the first plaintext byte hold the pad count; for example, 16 bytes
        // with pad 1 leave 16 - 1 - 10 = 5 data bytes.
        blockPos = previous[0] & 7;
        plainLength = length - blockPos - 10;
        if (plainLength < 0) {
            return null;
        }
        for (int i = offset; i < input.length; i++) {
            input[i] = 0;
        }
        output = new byte[plainLength];
        prevPos = 0;
        outPos = 8;
        ++blockPos;
        dataPos = 8;

        // Skips the two random bytes that follow the pad.
        for (counter = 1; counter <= 2;) {
            if (blockPos < 8) {
                ++blockPos;
                ++counter;
            }
            if (blockPos == 8) {
                input = data;
                if (!loadBlock(data, offset, length)) {
                    return null;
                }
            }
        }

        for (int i = 0; plainLength != 0;) {
            if (blockPos < 8) {
                // Each plaintext byte is the deciphered byte XOR the matching byte of the previous
                // ciphertext block, which is all zero for the first block.
                output[i] = (byte) (input[offset + prevPos + blockPos] ^ previous[blockPos]);
                i++;
                plainLength--;
                blockPos++;
            }
            if (blockPos == 8) {
                input = data;
                prevPos = outPos - 8;
                if (!loadBlock(data, offset, length)) {
                    return null;
                }
            }
        }

        counter = 1;
        while (counter < 8) {
            if (blockPos < 8) {
                // Any nonzero byte among the seven trailing ones means the input did not decrypt
                // to a valid layout, so the whole result is dropped.
                if ((input[offset + prevPos + blockPos] ^ previous[blockPos]) != 0) {
                    return null;
                }

                ++blockPos;
            }
            if (blockPos == 8) {
                input = data;
                prevPos = outPos;
                if (!loadBlock(data, offset, length)) {
                    return null;
                }
            }
            ++counter;
        }

        clearText = output;

        return clearText;
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return decrypt(data, 0, data.length, key);
    }

    public byte[] encrypt(byte[] data, int offset, int length, byte[] key) {
        byte[] in = data;
        state = new byte[8];
        previous = new byte[8];
        blockPos = 1;
        counter = 0;
        prevPos = 0;
        outPos = 0;
        this.key = key;
        firstBlock = true;

        // The pad brings the total to whole blocks: length 5 gives (5+10)%8 = 7, so pad 1 and an
        // output of 5+1+10 = 16 bytes.
        blockPos = (length + 10) % 8;
        if (blockPos != 0) {
            blockPos = 8 - blockPos;
        }

        output = new byte[length + blockPos + 10];

        // The high five bits are random; the low three bits carry the pad count that decrypt reads
        // back.
        state[0] = (byte) ((nextRandom() & 0xf8) | (blockPos));

        for (int i = 1; i <= blockPos; i++) {
            state[i] = (byte) (nextRandom() & 0xff);
        }

        blockPos++;
        for (int i = 0; i < 8; i++) {
            previous[i] = 0;
        }

        for (counter = 1; counter <= 2;) {
            if (blockPos < 8) {
                state[blockPos++] = (byte) (nextRandom() & 0xff);
                ++counter;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        }

        for (int i = offset; length > 0;) {
            if (blockPos < 8) {
                state[blockPos++] = in[i++];
                length--;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        }

        counter = 1;
        // Seven zero bytes end the message; decrypt checks them.
        while (counter <= 7) {
            if (blockPos < 8) {
                state[blockPos++] = 0;
                ++counter;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        }

        return output;
    }

    public byte[] encrypt(byte[] data, byte[] key) {
        return encrypt(data, 0, data.length, key);
    }

    private byte[] teaEncipher(byte[] input) {
        try {
            int n = 16;
            long y = bytesToLong(input, 0, 4);
            long z = bytesToLong(input, 4, 4);
            long k1 = bytesToLong(key, 0, 4);
            long k2 = bytesToLong(key, 4, 4);
            long k3 = bytesToLong(key, 8, 4);
            long k4 = bytesToLong(key, 12, 4);

            long sum = 0;
            long delta = 0x9e3779b9 & 0xffffffffl;

            while (n-- > 0) {
                sum = (sum + delta) & 0xffffffffl;
                // Java gives + precedence over ^, so this is (k1 + (z<<4)) ^ (z + sum) ^ (k2 +
                // (z>>>5)); bits above 32 from the long shift are dropped by the mask.
                y = (y + (k1 + (z << 4) ^ z + sum ^ k2 + (z >>> 5)) & 0xffffffffl);
                z = (z + (k3 + (y << 4) ^ y + sum ^ k4 + (y >>> 5)) & 0xffffffffl);
            }

            ByteArrayOutputStream baoStream = new ByteArrayOutputStream(8);
            DataOutputStream doStream = new DataOutputStream(baoStream);
            doStream.writeInt((int) y);
            doStream.writeInt((int) z);
            doStream.close();
            return baoStream.toByteArray();
        } catch (IOException e) {
        }

        return null;
    }

    private byte[] teaDecipher(byte[] input, int offset) {
        try {
            int n = 16;
            long y = bytesToLong(input, offset, 4);
            long z = bytesToLong(input, offset + 4, 4);
            long k1 = bytesToLong(key, 0, 4);
            long k2 = bytesToLong(key, 4, 4);
            long k3 = bytesToLong(key, 8, 4);
            long k4 = bytesToLong(key, 12, 4);
            // Starts at 16 times delta, truncated to 32 bits, which is the sum reached after
            // encryption's 16 rounds; it is stepped back once per round.
            long sum = 0xe3779b90 & 0xffffffffl;
            long delta = 0x9e3779b9 & 0xffffffffl;
            while (n-- > 0) {
                // Undoes the two encrypt updates in reverse order, z before y.
                z = (z - (k3 + (y << 4) ^ y + sum ^ k4 + (y >>> 5))) & 0xffffffffl;
                y = (y - (k1 + (z << 4) ^ z + sum ^ k2 + (z >>> 5))) & 0xffffffffl;
                sum = (sum - delta) & 0xffffffffl;
            }
            ByteArrayOutputStream baoStream = new ByteArrayOutputStream(8);
            DataOutputStream doStream = new DataOutputStream(baoStream);
            doStream.writeInt((int) y);
            doStream.writeInt((int) z);
            doStream.close();
            return baoStream.toByteArray();
        } catch (IOException e) {

        }

        return null;
    }

    private byte[] decipherBlock(byte[] input) {
        return teaDecipher(input, 0);
    }

    /**
     * The plaintext is XORed with the previous ciphertext block (zeros for the first block),
     * enciphered, then XORed with the previous block's pre-cipher value kept in previous.
     */
    private void flushBlock() {
        for (blockPos = 0; blockPos < 8;) {
            if (firstBlock) {
                state[blockPos] ^= previous[blockPos];
            } else {
                state[blockPos] ^= output[prevPos + blockPos];
            }
            blockPos++;
        }

        System.arraycopy(teaEncipher(state), 0, output, outPos, 8);

        for (blockPos = 0; blockPos < 8;) {
            output[outPos + blockPos] ^= previous[blockPos];
            blockPos++;
        }

        System.arraycopy(state, 0, previous, 0, 8);

        prevPos = outPos;
        outPos += 8;
        blockPos = 0;
        firstBlock = false;
    }

    private boolean loadBlock(byte[] input, int offset, int length) {
        for (blockPos = 0; blockPos < 8;) {
            // At the end of the data this returns true without reading a block.
            if ((dataPos + blockPos) >= length) {
                return true;
            }
            // XORs the next ciphertext block into the chaining value before deciphering it.
            previous[blockPos] ^= input[offset + outPos + blockPos];
            blockPos++;
        }

        previous = decipherBlock(previous);
        if (previous == null) {
            return false;
        } else {
            dataPos += 8;
            outPos += 8;
            blockPos = 0;

            return true;
        }
    }

    private int nextRandom() {
        return random.nextInt();
    }
}
