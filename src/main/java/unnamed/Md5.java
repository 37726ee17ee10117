/*
 * Computes the MD5 digest of a byte array or of a string's ISO-8859-1 bytes, and can render it as
 * 32 uppercase hex digits. Each digest call resets the state and bit count and feeds the input to
 * update, which runs processBlock on every full 64-byte block and keeps the rest in buffer. finish
 * then pads the data, appends the bit length and encodes the state into a new 16-byte array. State
 * and count live in longs, but only the low 32 bits of each word matter, since rotations cast to
 * int and encode masks each byte. Instance fields carry all of this, so one instance hashes one
 * input at a time.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Md5
{
  /* Constants */

  static final int[][] SHIFTS = {{7, 12, 17, 22},
                               {5, 9, 14, 20},
                               {4, 11, 16, 23},
                               {6, 10, 15, 21}};

  /**
   * Used by finish as padding: a single 0x80 byte then zeros. At most 64 bytes are ever taken,
   * since padLen ranges from 1 to 64.
   */
  static final byte[] PADDING = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0,
                               0, 0, 0, 0, 0, 0, 0, 0};

  /* Instance variables */
  private long[] state = new long[4];
  /**
   * Message length in bits, as low and high halves.
   */
  private long[] count = new long[2];
  /**
   * Holds the bytes of a block that is not yet full, between update calls.
   */
  private byte[] buffer = new byte[64];

  /* digestion */

  public byte[] digest (String inStr)
  {
    reset();

    try
    {
      // With ISO-8859-1 each char below 256 becomes one byte. If the runtime lacks that encoding,
      // the default encoding is used with the string's char count as the length.
      byte[] b = inStr.getBytes("ISO8859_1");
      update (b, b.length);
    }
    catch (UnsupportedEncodingException e)
    {
      update (inStr.getBytes(), inStr.length());
    }

    finish();

    return digest;
  }

  public byte[] digest (byte[] in)
  {
    reset();

    update (in, in.length);
    finish();

    return digest;
  }

  /**
   * finish replaces this with a new array each time, so an array returned by an earlier digest
   * call is not overwritten by a later one.
   */
  private byte[] digest = new byte[16];

  // constructor
  public Md5()
  {
    reset();
  }

  /**
   * buffer is not cleared because, with index back at 0, update writes each of its bytes again
   * before processBlock reads it.
   */
  private void reset()
  {
    count[0] = 0L;
    count[1] = 0L;

    /* Load magic initialization constants. */
    state[0] = 0x67452301L;
    state[1] = 0xefcdab89L;
    state[2] = 0x98badcfeL;
    state[3] = 0x10325476L;
  }

  private long boolF (long x,long y,long z)
  {
    return (x & y | ~x & z);
  }

  private long boolG (long x,long y,long z)
  {
    return (x & z | y & ~z);
  }

  private long boolH (long x,long y,long z)
  {
    return (x ^ y ^ z);
  }

  private long boolI (long x,long y,long z)
  {
    return (y ^ (x | ~z));
  }

  /**
   * One step: adds the round function of the other three words, the message word and the constant.
   * It then rotates left by s as a 32-bit int and adds b. Bits above 32 in the result are dropped
   * later by int casts and encode.
   */
  private long RoundF (long a,long b,long c,long d,long inset,long s,long ac)
  {
    a += boolF (b,c,d) + inset + ac;
    a = ((int) a << (int) s | (int) a >>> (int) (32 - s));
    a += b;

    return a;
  }

  private long RoundG (long a,long b,long c,long d,long inset,long s,long ac)
  {
    a += boolG (b,c,d) + inset + ac;
    a = ((int) a << (int) s | (int) a >>> (int) (32 - s));
    a += b;

    return a;
  }

  private long RoundH (long a,long b,long c,long d,long inset,long s,long ac)
  {
    a += boolH (b,c,d) + inset + ac;
    a = ((int) a << (int) s | (int) a >>> (int) (32 - s));
    a += b;

    return a;
  }

  private long RoundI (long a,long b,long c,long d,long inset,long s,long ac)
  {
    a += boolI (b,c,d) + inset + ac;
    a = ((int) a << (int) s | (int) a >>> (int) (32 - s));
    a += b;

    return a;
  }

  /**
   * index is the byte position in the current block, derived from the bit count; after 100 bytes
   * count[0] is 800 and index is 36. If the new data fills the block, its first partLen bytes
   * complete it, whole blocks are processed straight from b, and the rest goes to the start of
   * buffer. Otherwise all of it is appended at index.
   */
  private void update (byte[] b, int in_len)
  {
    byte[] block = new byte[64];
    int i,index,partLen;

    /* Compute number of bytes mod 64 */
    index = (int) (count[0] >>> 3) & 0x3F;

    /* Update number of bits */
    if ((count[0] += (in_len << 3)) < (in_len << 3))
    {
      count[1] ++;
    }

    count[1] += (in_len >>> 29);
    partLen = 64 - index;

    /* Transform as many times as possible. */
    if (in_len >= partLen)
    {
      copyBytes (buffer, b, index, 0, partLen);
      processBlock (buffer);

      // The loop runs while a whole block remains from i. For example, in_len 200 with partLen 64
      // processes blocks at 64 and 128, leaving bytes 192 to 199 for buffer.
      for (i = partLen; i + 63 < in_len; i += 64)
      {
        copyBytes (block, b, 0, i, 64);
        processBlock (block);
      }

      index = 0;
    }
    else
    {
      i = 0;
    }

    /* Buffer remaining input */
    copyBytes (buffer, b, index, i, in_len - i);
  }

  /**
   * The length is encoded before padding because update adds the padding to count. Padding ends 56
   * bytes past a block boundary, leaving room for the 8 length bytes: index 10 pads 46 bytes, and
   * index 60 pads 60, since 120 is 56 mod 64.
   */
  private void finish()
  {
    byte[] b = new byte[8];
    int index,padLen;

    /* Save number of bits */
    encode (b, count, 8);

    /* Pad out to 56 mod 64. */
    index = (int) (count[0] >>> 3) & 0x3f;
    padLen = (index < 56) ? (56 - index) : (120 - index);
    update (PADDING, padLen);

    /* Append length (before padding) */
    update (b, 8);

    /* Store state in digest */
    digest = new byte[16];
    encode (digest, state, 16);
  }

  private void copyBytes (byte[] dest,byte[] src,int destOffset,int srcOffset,int len)
  {
    int i;

    for (i = 0; i < len; i++)
    {
      dest[i + destOffset] = src[i + srcOffset];
    }
  }

  /**
   * Decodes the block into sixteen words and runs four rounds of sixteen steps, each round with
   * its own function, word order and row of SHIFTS. The four results are then added into state.
   */
  private void processBlock (byte[] block)
  {
    long a,b,c,d;

    a = state[0];
    b = state[1];
    c = state[2];
    d = state[3];

    long[] x;
    x = new long[16];

    decode (x, block, 64);

  /* Round 1 */
   a = RoundF (a, b, c, d, x[0], SHIFTS[0][0], 0xd76aa478L); /* 1 */
   d = RoundF (d, a, b, c, x[1], SHIFTS[0][1], 0xe8c7b756L); /* 2 */
   c = RoundF (c, d, a, b, x[2], SHIFTS[0][2], 0x242070dbL); /* 3 */
   b = RoundF (b, c, d, a, x[3], SHIFTS[0][3], 0xc1bdceeeL); /* 4 */
   a = RoundF (a, b, c, d, x[4], SHIFTS[0][0], 0xf57c0fafL); /* 5 */
   d = RoundF (d, a, b, c, x[5], SHIFTS[0][1], 0x4787c62aL); /* 6 */
   c = RoundF (c, d, a, b, x[6], SHIFTS[0][2], 0xa8304613L); /* 7 */
   b = RoundF (b, c, d, a, x[7], SHIFTS[0][3], 0xfd469501L); /* 8 */
   a = RoundF (a, b, c, d, x[8], SHIFTS[0][0], 0x698098d8L); /* 9 */
   d = RoundF (d, a, b, c, x[9], SHIFTS[0][1], 0x8b44f7afL); /* 10 */
   c = RoundF (c, d, a, b, x[10], SHIFTS[0][2], 0xffff5bb1L);        /* 11 */
   b = RoundF (b, c, d, a, x[11], SHIFTS[0][3], 0x895cd7beL);        /* 12 */
   a = RoundF (a, b, c, d, x[12], SHIFTS[0][0], 0x6b901122L);        /* 13 */
   d = RoundF (d, a, b, c, x[13], SHIFTS[0][1], 0xfd987193L);        /* 14 */
   c = RoundF (c, d, a, b, x[14], SHIFTS[0][2], 0xa679438eL);        /* 15 */
   b = RoundF (b, c, d, a, x[15], SHIFTS[0][3], 0x49b40821L);        /* 16 */

  /* Round 2 */
   a = RoundG (a, b, c, d, x[1], SHIFTS[1][0], 0xf61e2562L); /* 17 */
   d = RoundG (d, a, b, c, x[6], SHIFTS[1][1], 0xc040b340L); /* 18 */
   c = RoundG (c, d, a, b, x[11], SHIFTS[1][2], 0x265e5a51L);        /* 19 */
   b = RoundG (b, c, d, a, x[0], SHIFTS[1][3], 0xe9b6c7aaL); /* 20 */
   a = RoundG (a, b, c, d, x[5], SHIFTS[1][0], 0xd62f105dL); /* 21 */
   d = RoundG (d, a, b, c, x[10], SHIFTS[1][1], 0x02441453L);        /* 22 */
   c = RoundG (c, d, a, b, x[15], SHIFTS[1][2], 0xd8a1e681L);        /* 23 */
   b = RoundG (b, c, d, a, x[4], SHIFTS[1][3], 0xe7d3fbc8L); /* 24 */
   a = RoundG (a, b, c, d, x[9], SHIFTS[1][0], 0x21e1cde6L); /* 25 */
   d = RoundG (d, a, b, c, x[14], SHIFTS[1][1], 0xc33707d6L);        /* 26 */
   c = RoundG (c, d, a, b, x[3], SHIFTS[1][2], 0xf4d50d87L); /* 27 */
   b = RoundG (b, c, d, a, x[8], SHIFTS[1][3], 0x455a14edL); /* 28 */
   a = RoundG (a, b, c, d, x[13], SHIFTS[1][0], 0xa9e3e905L);        /* 29 */
   d = RoundG (d, a, b, c, x[2], SHIFTS[1][1], 0xfcefa3f8L); /* 30 */
   c = RoundG (c, d, a, b, x[7], SHIFTS[1][2], 0x676f02d9L); /* 31 */
   b = RoundG (b, c, d, a, x[12], SHIFTS[1][3], 0x8d2a4c8aL);        /* 32 */

  /* Round 3 */
   a = RoundH (a, b, c, d, x[5], SHIFTS[2][0], 0xfffa3942L); /* 33 */
   d = RoundH (d, a, b, c, x[8], SHIFTS[2][1], 0x8771f681L); /* 34 */
   c = RoundH (c, d, a, b, x[11], SHIFTS[2][2], 0x6d9d6122L);        /* 35 */
   b = RoundH (b, c, d, a, x[14], SHIFTS[2][3], 0xfde5380cL);        /* 36 */
   a = RoundH (a, b, c, d, x[1], SHIFTS[2][0], 0xa4beea44L); /* 37 */
   d = RoundH (d, a, b, c, x[4], SHIFTS[2][1], 0x4bdecfa9L); /* 38 */
   c = RoundH (c, d, a, b, x[7], SHIFTS[2][2], 0xf6bb4b60L); /* 39 */
   b = RoundH (b, c, d, a, x[10], SHIFTS[2][3], 0xbebfbc70L);        /* 40 */
   a = RoundH (a, b, c, d, x[13], SHIFTS[2][0], 0x289b7ec6L);        /* 41 */
   d = RoundH (d, a, b, c, x[0], SHIFTS[2][1], 0xeaa127faL); /* 42 */
   c = RoundH (c, d, a, b, x[3], SHIFTS[2][2], 0xd4ef3085L); /* 43 */
   b = RoundH (b, c, d, a, x[6], SHIFTS[2][3], 0x04881d05L); /* 44 */
   a = RoundH (a, b, c, d, x[9], SHIFTS[2][0], 0xd9d4d039L); /* 45 */
   d = RoundH (d, a, b, c, x[12], SHIFTS[2][1], 0xe6db99e5L);        /* 46 */
   c = RoundH (c, d, a, b, x[15], SHIFTS[2][2], 0x1fa27cf8L);        /* 47 */
   b = RoundH (b, c, d, a, x[2], SHIFTS[2][3], 0xc4ac5665L); /* 48 */

  /* Round 4 */
   a = RoundI (a, b, c, d, x[0], SHIFTS[3][0], 0xf4292244L); /* 49 */
   d = RoundI (d, a, b, c, x[7], SHIFTS[3][1], 0x432aff97L); /* 50 */
   c = RoundI (c, d, a, b, x[14], SHIFTS[3][2], 0xab9423a7L);        /* 51 */
   b = RoundI (b, c, d, a, x[5], SHIFTS[3][3], 0xfc93a039L); /* 52 */
   a = RoundI (a, b, c, d, x[12], SHIFTS[3][0], 0x655b59c3L);        /* 53 */
   d = RoundI (d, a, b, c, x[3], SHIFTS[3][1], 0x8f0ccc92L); /* 54 */
   c = RoundI (c, d, a, b, x[10], SHIFTS[3][2], 0xffeff47dL);        /* 55 */
   b = RoundI (b, c, d, a, x[1], SHIFTS[3][3], 0x85845dd1L); /* 56 */
   a = RoundI (a, b, c, d, x[8], SHIFTS[3][0], 0x6fa87e4fL); /* 57 */
   d = RoundI (d, a, b, c, x[15], SHIFTS[3][1], 0xfe2ce6e0L);        /* 58 */
   c = RoundI (c, d, a, b, x[6], SHIFTS[3][2], 0xa3014314L); /* 59 */
   b = RoundI (b, c, d, a, x[13], SHIFTS[3][3], 0x4e0811a1L);        /* 60 */
   a = RoundI (a, b, c, d, x[4], SHIFTS[3][0], 0xf7537e82L); /* 61 */
   d = RoundI (d, a, b, c, x[11], SHIFTS[3][1], 0xbd3af235L);        /* 62 */
   c = RoundI (c, d, a, b, x[2], SHIFTS[3][2], 0x2ad7d2bbL); /* 63 */
   b = RoundI (b, c, d, a, x[9], SHIFTS[3][3], 0xeb86d391L); /* 64 */



  state[0] += a;
  state[1] += b;
  state[2] += c;
  state[3] += d;
  }

  /**
   * Writes the low 32 bits of each long as four bytes, lowest first. len counts output bytes, so
   * 16 covers four words and 8 covers two.
   */
  private void encode (byte[] output,long[] input,int len)
  {
    int i,j;

    for (i = 0, j = 0; j < len; i++, j += 4)
    {
      output[j] = (byte) (input[i] & 0xff);
      output[j + 1] = (byte) ((input[i] >>> 8) & 0xff);
      output[j + 2] = (byte) ((input[i] >>> 16) & 0xff);
      output[j + 3] = (byte) ((input[i] >>> 24) & 0xff);
    }
  }

  /**
   * The reverse of encode: four bytes, lowest first, form each word, and toUnsigned keeps sign
   * bits out of the higher bytes.
   */
  private void decode (long[] output,byte[] input,int len)
  {
    int i, j;

    for (i = 0, j = 0; j < len; i++, j += 4)
    {
      output[i] =
      toUnsigned (input[j])
      | toUnsigned (input[j + 1]) << 8
      | toUnsigned (input[j + 2]) << 16
      | toUnsigned (input[j + 3]) << 24;
    }
  }

  /**
   * Maps a byte to 0..255; for example -1 gives 255 and 5 stays 5.
   */
  public static long toUnsigned (byte value)
  {
    if (value < 0)
    {
      return value & 0x0ff;
    }

    return value;
  }

  /**
   * The mask after the shift drops the sign-extended bits of the promoted int, so -1 gives "FF".
   */
  public static String toHex (byte b)
  {
    char[] digit = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    char[] array = new char[2];
    array[0] = digit[(b >>> 4) & 0x0F];
    array[1] = digit[b & 0x0F];

    return new String (array);
  }

  public static byte[] hashBytes (byte [] in)
  {
    Md5 md5 = new Md5();

    return md5.digest (in);
  }

  public static byte[] hashString (String s)
  {
    Md5 md5 = new Md5();

    return md5.digest (s);
  }

  /**
   * Concatenates the hex of all 16 digest bytes, giving 32 characters.
   */
  public static String hexDigest (String s)
  {
    byte[] digest = hashString (s);
    String stDigest = "";
    for (int i = 0; i < 16; i++)
    {
      stDigest = new StringBuffer().append (stDigest).append (toHex (digest[i])).toString();
    }

    return stDigest;
  }
}
