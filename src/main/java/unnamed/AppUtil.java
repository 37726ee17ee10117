/*
 * Static helpers for a mobile client: phone-number normalization that depends on the country id
 * stored by RmsStorage, short time labels relative to the current date, image loading, string and
 * byte conversions, and string splitting, searching and array comparison. formatPhoneNumber tests
 * prefixes in a fixed order and hands the number to one strip or prefix helper, so its result
 * follows their conventions: stripTrunkZero, stripIddPrefix and stripChinaCode give null for null
 * and an empty string when their prefix is absent, while stripPlus returns other input unchanged.
 * No state is kept between calls.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AppUtil {
    
    /**
     * Eleven-digit numbers starting with 1 pass through; anything else must parse as a long and
     * comes back with the high flag set, e.g. "12345" becomes "140737488367673" (12345 + 2^47)
     * while "0" stays "0". Non-numeric input makes Long.parseLong throw NumberFormatException.
     */
    public static String normalizePhone(String phoneNumber) {
        String normalizedNumber = "";
        if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
            normalizedNumber = phoneNumber;
        } else {
            long num = Long.parseLong(phoneNumber);
            normalizedNumber = String.valueOf(AppUtil.setHighFlag(num));
        }
        return normalizedNumber;
    }
    
    public static String formatPhoneNumber(String phoneNumber) {
        String countryId = RmsStorage.getCountryId();
        String countryCode = stripPlus(countryId);
        String normalized = "";
        // With +86 the number ends in national form: 11-digit mobiles starting with 1 are kept,
        // +86 and 0086 prefixes are removed, and other input only loses a leading '+' or "00".
        if (countryId.equals("+86")) {
            // for China mainland 
            if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
                // Mobile number 
                normalized = phoneNumber;
            } else if (phoneNumber.startsWith("+86") || phoneNumber.startsWith("0086")) {
                // +86 prefix
                normalized = stripChinaCode(phoneNumber);        
            } else {
                // strip international prefix
                normalized = stripPlus(phoneNumber);
            }
        } else {
            // Elsewhere the result is country code plus subscriber digits: with +44,
            // "07700900123", "+447700900123", "00447700900123" and "7700900123" all become
            // "447700900123". Numbers carrying +86 or 0086 still lose the 86, leaving national
            // digits.
            if (phoneNumber.startsWith("+86") || phoneNumber.startsWith("0086")) {
                // strip +86 prefix
                normalized = stripChinaCode(phoneNumber);        
            } else if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+86")) {
                // strip international prefix (+) except China
                normalized = stripPlus(phoneNumber);    
            } else if (phoneNumber.startsWith("00") && !phoneNumber.startsWith("0086")) {
                // IDD .. strip IDD prefix 
                normalized = stripIddPrefix(phoneNumber);
            } else if (phoneNumber.startsWith("0") && !phoneNumber.startsWith("00")) {
                // ..prefix with country code and strip trunk prefix (0)
                normalized = prefixWith(stripTrunkZero(phoneNumber), countryCode);
            } else if (phoneNumber.startsWith(countryId) 
                    || phoneNumber.startsWith("00" + countryCode)) {
                // strip international prefix, keep country code
                normalized = stripPlus(phoneNumber);                
            } else if (phoneNumber.startsWith("+") || phoneNumber.startsWith("0")) {
                // do nothing
            } else {
                // the rest need prefix
                normalized = prefixWith(phoneNumber, countryCode);
            }
        }
        return normalized;
    }
    
    /**
     * Removes exactly one leading '0', so "0123" gives "123"; input without it yields an empty
     * string rather than the input, which is why formatPhoneNumber tests the prefix first.
     */
    public static String stripTrunkZero(String phoneNumber) {
        if (phoneNumber == null | phoneNumber == "") {
            return null;
        }
        
        String result = "";
        if (phoneNumber.startsWith("0")) {
            result = phoneNumber.substring(1);
        }
        return result;
    }
    
    /**
     * Same contract for the two-character "00" prefix: "0044" gives "44", "44" gives an empty
     * string.
     */
    public static String stripIddPrefix(String phoneNumber) {
        if (phoneNumber == null | phoneNumber == "") {
            return null;
        }
        
        String result = "";
        if (phoneNumber.startsWith("00")) {
            result = phoneNumber.substring(2);
        }
        return result;        
    }
    
    /**
     * The three spellings "86", "+86" and "0086" cannot overlap, since neither later form starts
     * with "86"; "+8613800000000" gives "13800000000".
     */
    public static String stripChinaCode(String phoneNumber) {
        if (phoneNumber == null | phoneNumber == "") {
            return null;
        }
        
        String result = "";   
        if (phoneNumber.startsWith("86")) {
            result = phoneNumber.substring(2);            
        } else if (phoneNumber.startsWith("+86")) {
            result = phoneNumber.substring(3);            
        } else if (phoneNumber.startsWith("0086")) {
            result = phoneNumber.substring(4);            
        }
        return result;
    }
    
    /**
     * Strips either a '+' or an IDD "00", so "+44123" and "0044123" both give "44123"; anything
     * else, e.g. "44123", is returned as is.
     */
    public static String stripPlus(String phoneNumber) {
        if (phoneNumber == null | phoneNumber == "") {
            return null;
        }
        
        String result = "";
        if (phoneNumber.startsWith("+")) {
            result = phoneNumber.substring(1);   
        } else if (phoneNumber.startsWith("00")) {
            // IDD
            result = phoneNumber.substring(2);   
        } else {
            // no change
            return phoneNumber;
        }
        return result;
    }
    
    /**
     * Returns an empty string, not null, when either argument is null.
     */
    public static String prefixWith(String phoneNumber, String prefix) {
        String result = "";
        if (phoneNumber != null && prefix != null) {
            result = prefix + phoneNumber;
        }
        return result;
    }
    
    /**
     * ORs in bit 47; values below 2^47 grow by exactly 2^47, values already carrying the bit are
     * unchanged, and zero stays zero.
     */
    public static long setHighFlag(long number) {
        long flag = 0x800000000000L;
        if (number == 0) {
            return 0;
        }
        return number | flag;
    }
    
    /**
     * When month and day of month equal today's, gives "HH:mm"; when the day is one earlier in the
     * same month, gives "昨天 HH:mm"; otherwise "MM-dd HH:mm" if showFullDay is set, else "HH:mm".
     * Example: 5 March 09:07 seen on 20 March with showFullDay gives "03-05 09:07".
     */
    public static final String formatTime(long time, boolean showFullDay) {
        StringBuffer sbTime = new StringBuffer();

        Calendar date = Calendar.getInstance(TimeZone.getDefault());
        date.setTime(new Date(time));
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.setTime(new Date());

        if (date.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
            if (date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                // the same day, ignore day
                showFullDay = false;
            } else if (date.get(Calendar.DAY_OF_MONTH) + 1 == now.get(Calendar.DAY_OF_MONTH)) {
                // yesterday, ignore day
                showFullDay = false;
                sbTime.append("昨天 ");
            }
        }

        if (showFullDay) {
            // Calendar.MONTH counts from 0, so January prints as 01.
            int month = date.get(Calendar.MONTH) + 1;
            if (month < 10) {
                sbTime.append("0");
            }
            sbTime.append(month);

            int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth < 10) {
                sbTime.append("-0");
            } else {
                sbTime.append('-');
            }
            sbTime.append(dayOfMonth);
            sbTime.append(' ');
        }

        // HOUR_OF_DAY is a 24-hour clock; hour and minute are padded to two digits.
        int hour = date.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            sbTime.append("0");
        }
        sbTime.append(hour);        
        int minute = date.get(Calendar.MINUTE);
        if (minute < 10) {
            sbTime.append(":0");
        } else {
            sbTime.append(':');
        }
        sbTime.append(minute);

        return sbTime.toString();
    }
    
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
    
    /**
     * Returns null when Image.createImage throws IOException, e.g. for a missing resource, so
     * callers must handle a null image.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }
    
    public static Image imageFromBytes(byte[] bytes) {
        return Image.createImage(bytes, 0, bytes.length);
    }
    
    /**
     * Returns null, not an empty array, for null or empty text; if UTF-8 is unsupported the
     * platform default encoding is used.
     */
    public static byte[] toUtf8Bytes(final String text) {
        if (text == null || text.length() == 0) {
            return null;
        }

        byte[] textBytes;
        try {
            textBytes = text.getBytes("UTF-8");
            if (textBytes.length == 0) {
                textBytes = text.getBytes();
            }
        } catch (Exception e) {
            textBytes = text.getBytes();
            e.printStackTrace();
        }
        return textBytes;
    }
    
    /**
     * Counts UTF-8 bytes, 0 for null or empty text; "昨天" counts 6, three bytes per character.
     */
    public static int utf8Length(final String text) {
        byte[] b = toUtf8Bytes(text);
        int len = 0;
        if (null != b) {
            len = b.length;
        }
        return len;
    }    
    
    public static byte[] toLatin1Bytes(final String text) {
        byte[] textBytes = null;
        try {
            textBytes = text.getBytes("ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            textBytes = text.getBytes();
        }
        return textBytes;
    }
    
    /**
     * A null result comes both from null input and from unsupported UTF-8, so callers cannot tell
     * the two apart.
     */
    public static String fromUtf8Bytes(final byte[] utf8text) {
        if (null == utf8text) {
            return null;
        }
        try {
            return new String(utf8text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }
    
    /**
     * Keeps empty pieces: "a,b,,c" split on "," gives {"a","b","","c"}, "a," gives {"a",""}, and
     * text without the separator gives a one-element array holding all of it.
     */
    public static String[] splitString(String text, String separator) {
        Vector list = new Vector();
        String rest = text;
        int current = 0;
        int length = separator.length();

        int next = rest.indexOf(separator);
        // rest and text are the same string; each pass takes the piece before the separator and
        // resumes the search just past it.
        while ((next < text.length()) && (next != -1)) {
            list.addElement(rest.substring(current, next));
            current = next + length;
            next = text.indexOf(separator, current);
        }
        // add the last sub string
        list.addElement(rest.substring(current));

        String[] result = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.elementAt(i);
        }
        return result;
    }
    
    /**
     * Counts matched target characters left to right and records the start of each complete match;
     * returns 0 when there is none. Matches do not overlap, so "aaa" with "aa" gives 0.
     */
    public static int lastIndexOfString(String subject, String target) {
        int matches = 0;
        int lastIndex = 0;
        int i = 0;

        for (i = 0; i < subject.length(); i++) {
            if (subject.charAt(i) == target.charAt(matches)) {
                matches++;
                if (matches == target.length()) {
                    lastIndex = i - target.length() + 1;
                    matches = 0;
                }
            } else {
                // a failed partial match resumes one character after its start
                i -= matches > 0 ? matches - 1 : 0;
                // The character that broke a partial match may start a new one, so it is tested
                // again; with "aab" and "ab" this finds the match at 1.
                matches = 0;
                if (subject.charAt(i) == target.charAt(matches)) {
                    matches++;
                    if (matches == target.length()) {
                        lastIndex = i - target.length() + 1;
                        matches = 0;
                    }
                }
            }
        }
        return lastIndex;
    }
    
    /**
     * False whenever either array is null, both included; otherwise equal when lengths match and
     * each pair is both null or equal by equals().
     */
    public static boolean sameStrings(String[] first, String[] second) {        
        if (first == null || second == null) {
            if (first == null && second == null) {
                return false;
            }
            return false;
        }
        
        if (first.length != second.length) {
            return false;
        }
        
        for (int idx = 0; idx < first.length; idx++) {
            if (first[idx] == null) {
                if (second[idx] != null) {
                    return false;
                }
            }            
            else if (!first[idx].equals(second[idx])) {
                return false;
            }
        }
        return true;
    }    
}
