/*
 * Encrypts byte arrays with a 16-byte key, using a TEA-style block cipher chained across 8-byte
 * blocks. encrypt pads the input with random bytes and zeros to a multiple of eight, fills the
 * plain buffer and calls processBlock each time it holds eight bytes. processBlock chains that
 * block with the previous one, runs encipher and writes the result into out. The instance fields
 * carry this state within one call and are reset at its start; the Random is shared by all
 * instances.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class TeaEncryptor {
	private byte[] plain;
	private byte[] prePlain;
	private byte[] out;
	private int pos;
	private int preCrypt;
	private int crypt;
	private int padding;
	private byte[] key;
	private boolean firstBlock;
	private static Random random = new Random();

	/**
	 * 构造函数需要16byte的key
	 */
	public TeaEncryptor(byte[] key) {
		if ((key == null) || (key.length != 16)) {
			throw new IllegalArgumentException("Key length must be 16!");
		}
		firstBlock = true;
		this.key = key;
	}

	/**
	 * 加密data,再经Base64Codec转换为String
	 */
	public String encryptToString(byte[] data) {
		String str = "";
		try {
			str = new String(Base64Codec.encode(encrypt(data)),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 操作key,加密data
	 */
	public byte[] encrypt(byte[] data) {
		return encrypt(data, 0, data.length);
	}

	private byte[] encrypt(byte[] data, int offset, int length) {
		plain = new byte[8];
		prePlain = new byte[8];
		pos = 1;
		padding = 0;
		preCrypt = 0;
		crypt = 0;
		firstBlock = true;

		// Output is 1 header byte, pos random bytes, 2 random salt bytes, the data and 7 zero
		// bytes, which is length + pos + 10, with pos chosen to make that total a multiple of 8.
		// Example: length 5 gives (5 + 10) % 8 = 7, so pos = 1 and out holds 16 bytes.
		pos = ((length + 10) % 8);
		if (pos != 0) {
			pos = (8 - pos);
		}
		out = new byte[length + pos + 10];
		// 首字节低3位记录填充长度
		plain[0] = (byte) (pos | nextInt() & 0xF8);

		for (int i = 1; i <= pos; i++) {
			plain[i] = (byte) (nextInt() & 0xFF);
		}
		// The next write goes after the header and the random bytes; with pos at most 7, they all
		// fit in the first block.
		pos += 1;

		for (int i = 0; i < 8; i++) {
			prePlain[i] = 0;
		}

		padding = 1;
		int index = offset;

		while (padding <= 2) {
			if (pos < 8) {
				plain[(pos++)] = (byte) (nextInt() & 0xFF);
				padding += 1;
			}
			if (pos == 8) {
				processBlock();
			}
		}
		// Each loop writes into plain until it is full, then processBlock encrypts it and resets
		// pos to 0.
		while (length > 0) {
			if (pos < 8) {
				plain[(pos++)] = data[(index++)];
				length--;
			}
			if (pos == 8) {
				processBlock();
			}
		}
		padding = 1;
		while (padding <= 7) {
			if (pos < 8) {
				plain[(pos++)] = 0;
				padding += 1;
			}
			if (pos == 8) {
				processBlock();
			}
		}

		return this.out;
	}

	/**
	 * Runs sixteen rounds over two big-endian 32-bit halves, with the key split into four
	 * big-endian words; masking with 0xFFFFFFFF keeps every long within unsigned 32-bit range.
	 * Returns the 8 result bytes big-endian, or null if the stream throws.
	 */
	private byte[] encipher(byte[] block) {
		try {
			long v0 = getUnsignedInt(block, 0, 4);
			long v1 = getUnsignedInt(block, 4, 4);
			long k0 = getUnsignedInt(this.key, 0, 4);
			long k1 = getUnsignedInt(this.key, 4, 4);
			long k2 = getUnsignedInt(this.key, 8, 4);
			long k3 = getUnsignedInt(this.key, 12, 4);
			long sum = 0L;
			long delta = ~0x61C88646L & 0xFFFFFFFFL;
			for (int round = 16; round-- > 0;) {
				sum = sum + delta & 0xFFFFFFFFL;
				v0 = v0 + ((v1 << 4) + k0 ^ v1 + sum ^ (v1 >>> 5) + k1)
						& 0xFFFFFFFFL;
				v1 = v1 + ((v0 << 4) + k2 ^ v0 + sum ^ (v0 >>> 5) + k3)
						& 0xFFFFFFFFL;
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream(
					8);
			DataOutputStream dataOut = new DataOutputStream(
					bytes);
			dataOut.writeInt((int) v0);
			dataOut.writeInt((int) v1);
			dataOut.close();
			return bytes.toByteArray();
		} catch (IOException e) {
		}

		return null;
	}

	/**
	 * Before enciphering, the block is XORed with zeros for the first block and with the previous
	 * output block after that; the cipher output is then XORed with the previous chained input,
	 * and this block's chained input is kept in prePlain for the next call.
	 */
	private void processBlock() {
		for (this.pos = 0; this.pos < 8; this.pos++)
			if (this.firstBlock)
				this.plain[this.pos] = ((byte) (this.plain[this.pos] ^ this.prePlain[this.pos]));
			else {
				this.plain[this.pos] = ((byte) (this.plain[this.pos] ^ this.out[(this.preCrypt + this.pos)]));
			}
		byte[] encrypted = encipher(this.plain);
		System.arraycopy(encrypted, 0, this.out, this.crypt, 8);

		for (this.pos = 0; this.pos < 8; this.pos++) {
			byte[] buffer = this.out;
			int offset = (this.crypt + this.pos);
			buffer[offset] = ((byte) (buffer[offset] ^ this.prePlain[this.pos]));
		}
		System.arraycopy(this.plain, 0, this.prePlain, 0, 8);
		this.preCrypt = this.crypt;
		// Advances to the next 8-byte slot of out and marks later blocks to be chained with
		// ciphertext.
		this.crypt += 8;
		this.pos = 0;
		this.firstBlock = false;
	}

	private int nextInt() {
		return random.nextInt();
	}

	/**
	 * Reads up to 8 bytes big-endian from offset. Example: bytes 01 02 03 04 give 0x01020304. The
	 * last step keeps the low 32 bits and ORs in the higher bits shifted down, which are zero when
	 * length is 4 or less.
	 */
	public static long getUnsignedInt(byte[] data, int offset, int length) {
		long result = 0L;
		int end = 0;

		if (length > 8)
			end = offset + 8;
		else {
			end = offset + length;
		}
		for (int i = offset; i < end; i++)
			result = result << 8 | data[i] & 0xFF;
		result = result & 0xFFFFFFFFL | result >>> 32;
		return result;
	}
}
