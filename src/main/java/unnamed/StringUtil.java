package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * StringUtil
 */
public final class StringUtil {
	
	/**
	 * return empty string if given string is null 
	 * @param str the origin string
	 * @return string instance that if origin is not null
	 *         empty string that if origin is null
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
	
	/**
	 * 将byte[]转化为UTF-8编码的String,当捕捉到异常时，将返回null
	 * @param bytes byte[]
	 * @return String
	 */
	public static String bytesToUtf8(byte[] bytes) {
		if (null == bytes) {
			return null;
		}
		try {
			// Null input also returns null, so callers cannot tell it apart from an unsupported
			// encoding.
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
}
