/*
 * Persists small values in the MIDP record management system, keeping each key as its own record
 * store that holds a single record with ID 1; writeRecord and readRecord do all the opening,
 * writing and closing. The int-keyed helpers name stores "rmsTag_" plus the key and put that key
 * in front of each payload as a 4-byte big-endian int, so their load methods skip four bytes and
 * check the record length before decoding. The string-keyed helpers build a record with
 * DataOutputStream under a fixed store name and expect readers to use DataInputStream in the same
 * field order. Most read helpers turn a missing or unreadable record into a default such as null,
 * 0, false or an empty string instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RMS Storage Manager
 */
public class RmsStorage {
	
	public static int counter = 0;
	
	public static boolean initialized = false;
	
	/**
	 * 获取国家ID
	 * 
	 * @return String
	 */
	public static String getCountryId() {
		// The COUNTRY_ID store holds one writeUTF string; if the record is absent or readUTF
		// fails, the empty-string default is returned.
		String str = "";
		byte[] buf = RmsStorage.readRecord("COUNTRY_ID");
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				str = dis.readUTF();
				bais.close();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * Record的标识前缀
	 */
	private static final String PREFIX_RMSTAG = "rmsTag_";
	
	/**
	 * 以二进制格式读取数据
	 * 
	 * @param rmsTagKey RMS标签 Key
	 * @return byte[]
	 */
	public static synchronized byte[] loadTag(int rmsTagKey) {
		// Key 7 maps to the store "rmsTag_7"; the returned bytes still begin with the 4-byte tag
		// that saveTagged wrote.
		return readRecord(PREFIX_RMSTAG + rmsTagKey);
	}
	
	/**
	 * 以二进制格式读取有效负载数据
	 * 
	 * @param tag int
	 * @return byte[]
	 */
	public static byte[] loadPayload(int tag) {
		byte[] record = loadTag(tag);
		// The first four bytes are the tag, so a record of four bytes or fewer has no payload and
		// yields null; a 9-byte record gives a 5-byte payload.
		if (null != record && record.length > 0x4) {
			byte[] payload = new byte[record.length - 0x4];
			System.arraycopy(record, 0x4, payload, 0x0, record.length - 0x4);
			return payload;
		}
		return null;
	}
	/**
	 * 以字符串形式读取有效负载数据
	 * 
	 * @param tag int
	 * @return String
	 */
	public static String loadString(int tag) {
		// Returns null, not an empty string, when loadChars finds no usable record.
		String str = null;
		char[] chs = loadChars(tag);
		if (null != chs) {
			str = String.valueOf(chs);
		}
		return str;
	}
	/**
	 * 以字符串形式存储字符数组数据
	 * 
	 * @param tag Tag
	 * @param str String
	 */
	public static void saveString(int tag, String str) {
		// str must not be null, since toCharArray is called on it; an empty string becomes an
		// empty byte array, which saveTagged refuses, so nothing is stored.
		saveChars(tag, str.toCharArray());
	}
	/**
	 * 以字符数组形式读取有效负载数据
	 * 
	 * @param tag Tag
	 * @return char[]
	 */
	public static char[] loadChars(int tag) {
		byte[] record = loadTag(tag);
		// A usable record is the 4-byte tag plus two bytes per char, so its length is above 4 and
		// even; an odd length is rejected and null returned.
		if (null != record && record.length > 0x4 && (record.length & 0x1) <= 0x0) {
			// (length - 4) >> 1 gives the char count: a 10-byte record holds 3 chars.
			char[] payload = new char[record.length - 0x4 >> 0x1];
			// Each char is rebuilt from byte 4+2i as the high half and 5+2i as the low half;
			// masking with 0xFF stops a negative byte from sign-extending over the other half.
			for (int i = 0x0; i < payload.length; i ++)
				payload[i] = (char) ((record[(i << 0x1) + 0x4] & 0xFF) << 0x8 | (record[(i << 0x1) + 0x5] & 0xFF));
			return payload;
		}
		return null;
	}
	/**
	 * 以字符数组形式存储有效负载数据
	 * 
	 * @param key Tag
	 * @param chs char[]
	 * @return boolean
	 */
	public static boolean saveChars(int key, char[] chs) {
		byte[] buf = null;
		// A null array skips encoding and passes null on, so saveTagged returns false without
		// writing.
		if (chs != null) {
			buf = new byte[chs.length << 0x01];
			for (int i = 0; i < chs.length; i++) {
				// High byte first, matching loadChars: 'A' (0x0041) is stored as 0x00 then 0x41.
				buf[i << 0x01] = (byte) ((chs[i] & 0xFF00) >> 0x08);
				buf[(i << 0x01) + 0x01] = (byte) (chs[i] & 0xFF);
			}
		}
		return saveTagged(key, buf, true);
	}
	/**
	 * 读取布尔数据
	 * 
	 * @param tag Tag
	 * @return boolean
	 */
	public static boolean loadBoolean(int tag) {
		// Only byte 4, the first after the tag, is tested, and only a positive value reads as
		// true; a missing or payload-less record reads as false.
		byte[] record = loadTag(tag);
		if (null != record && record.length > 0x4)
			return record[0x4] > 0x0;
		return false;
	}
	/**
	 * 保存布尔数据
	 * 
	 * @param key Tag键值
	 * @param value boolean
	 * @return boolean
	 */
	public static boolean saveBoolean(int key, boolean value) {
		// One byte of 1 or 0 follows the tag, so the stored record is 5 bytes long.
		final byte[] trueValue = new byte[] { 0x1 };
		final byte[] falseValue = new byte[] { 0x0 };
		return saveTagged(key, value ? trueValue : falseValue, true);
	}
	/**
	 * 以二进制形式读取整型数据
	 * 
	 * @param tag Tag
	 * @return int
	 */
	public static int loadInt(int tag) {
		byte[] record = loadTag(tag);
		// Only an 8-byte record, tag plus four value bytes, is decoded; any other length or no
		// record returns 0, the same as a stored 0.
		if (null != record && record.length == 0x8)
			return (record[0x4] & 0xFF) << 0x18 
				| (record[0x5] & 0xFF) << 0x10
				| (record[0x6] & 0xFF) << 0x8 
				| (record[0x7] & 0xFF);
		return 0x0;
	}
	/**
	 * 以二进制形式存储整型数据
	 * 
	 * @param key Tag键值
	 * @param value int
	 * @return boolean
	 */
	public static boolean saveInt(int key, int value) {
		final byte[] b = new byte[0x4];
		// Big-endian split: 0x12345678 is stored as 0x12, 0x34, 0x56, 0x78; the cast to byte keeps
		// only the low eight bits, so the sign-extending shift of a negative value does no damage.
		b[0x0] = (byte) ((value & 0xFF000000) >> 0x18);
		b[0x1] = (byte) ((value & 0x00FF0000) >> 0x10);
		b[0x2] = (byte) ((value & 0x0000FF00) >> 0x8);
		b[0x3] = (byte) (value & 0x000000FF);
		return saveTagged(key, b, true);
	}
	/**
	 * 读取长整型数据
	 * 
	 * @param tag Tag
	 * @return long
	 */
	public static long loadLong(int tag) {
		byte[] record = loadTag(tag);
		// Needs exactly 12 bytes, the tag plus eight value bytes; each byte is widened to long
		// before shifting, because an int shift of 32 or more would be taken modulo 32.
		if (null != record && record.length == 0xC)
			return ((long)(record[0x4] & 0xFF) << 0x38)
				| ((long)(record[0x5] & 0xFF) << 0x30) 
				| ((long)(record[0x6] & 0xFF) << 0x28)
				| ((long)(record[0x7] & 0xFF) << 0x20)
				| ((long)(record[0x8] & 0xFF) << 0x18)
				| ((long)(record[0x9] & 0xFF) << 0x10)
				| ((long)(record[0xA] & 0xFF) << 0x8)
				| ((long)(record[0xB] & 0xFF));
		return 0x0;
	}
	/**
	 * 存储长整型数据
	 * 
	 * @param key Tag键值
	 * @param value long
	 * @return boolean
	 */
	public static boolean saveLong(int key, long value) {
		final byte[] b = new byte[0x8];
		// Most significant byte first, the order loadLong reassembles; 1L is stored as seven 0x00
		// bytes and then 0x01.
		b[0x0] = (byte) ((value & 0xFF00000000000000L) >> 0x38);
		b[0x1] = (byte) ((value & 0x00FF000000000000L) >> 0x30);
		b[0x2] = (byte) ((value & 0x0000FF0000000000L) >> 0x28);
		b[0x3] = (byte) ((value & 0x000000FF00000000L) >> 0x20);
		b[0x4] = (byte) ((value & 0x00000000FF000000L) >> 0x18);
		b[0x5] = (byte) ((value & 0x0000000000FF0000L) >> 0x10);
		b[0x6] = (byte) ((value & 0x000000000000FF00L) >> 0x8);
		b[0x7] = (byte) (value & 0x00000000000000FFL);
		return saveTagged(key, b, true);
	}
	/**
	 * 写入二进制数据
	 * 
	 * @param key 存储键值
	 * @param data byte[]
	 * @param sync boolean
	 * @return boolean
	 */
	private static synchronized boolean writeTag(int key, byte[] data, boolean sync) {
		// Uses the same prefix-plus-key name as loadTag, so a value saved under a key is read back
		// under that key.
		return RmsStorage.writeRecord(PREFIX_RMSTAG + key, data);
	}
	/**
	 * 存储字节数组
	 * 
	 * @param rmsTagKey Tag键
	 * @param buf byte[]
	 * @return boolean
	 */
	public static boolean saveBytes(int rmsTagKey, byte[] buf) {
		// A null or empty array is not written and returns false.
		return saveTagged(rmsTagKey, buf, true);
	}
	/**
	 * 以键值形式存储二进制数据
	 * 
	 * @param tag Tag
	 * @param data byte[]
	 * @param sync boolean
	 * @return boolean
	 */
	public static boolean saveTagged(int tag, byte[] data, boolean sync) {
		// Null or empty data writes nothing and returns false, so a store can never be given a
		// bare 4-byte header.
		if (null != data && data.length >= 1) {
			byte[] record = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// Saving 3 bytes under tag 7 stores 7 bytes: 00 00 00 07 and then the data; every
				// typed loader depends on this 4-byte header.
				dos.writeInt(tag);
				dos.write(data);
				record = baos.toByteArray();
				dos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If encoding failed, record is still null and writeRecord prints the resulting
			// exception and returns false.
			return writeTag(tag, record, sync);
		}
		return false;
	}
	/**
	 * 打开RMS
	 * 
	 * @param storeName
	 *            String
	 * @param canCreate
	 *            boolean
	 * @return null表示不存在
	 */
	public static RecordStore openStore(String storeName, boolean canCreate) {
		RecordStore rs = null;
		// A null or empty name returns null without touching the RMS.
		if (null == storeName || storeName.length() < 1) {
			return rs;
		}
		
		try {
			rs = RecordStore.openRecordStore(storeName, canCreate);
		} catch (RecordStoreNotFoundException e1) {
			// With canCreate false, an absent store raises RecordStoreNotFoundException and the
			// caller gets null.
			return null;
		} catch (RecordStoreException e) {
			// 打开失败则删除后重新打开
			try{
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			} catch(Exception e2){
			}
			// Deleting discards every record in the store before the retry; if the retry also
			// fails, its exception is ignored and null is returned.
			deleteStore(storeName);
			try {
				rs = RecordStore.openRecordStore(storeName, canCreate);
			} catch (RecordStoreException e2) {
			}
		}
		return rs;
	}
	
	/**
	 * 写纪录(同步),只有一条纪录
	 * 
	 * @param key String
	 * @param rec byte[]
	 */
	public static synchronized boolean writeRecord(String key, byte[] rec) {
		RecordStore store = null;
		try {
			// Each key is its own store with a single record, ID 1. A store whose next ID is still
			// 1 has never had a record, so the first write adds one and later writes overwrite it.
			// Exceptions, including a null rec, are printed, the store is closed and false returned.
			store = RecordStore.openRecordStore(key, true);
			if (store.getNextRecordID() == 1)
				store.addRecord(rec, 0, rec.length);
			else
				store.setRecord(1, rec, 0, rec.length);
			// Closing on success matters because MIDP keeps a store open until each
			// openRecordStore has a matching closeRecordStore, and an open store cannot be
			// deleted.
			store.closeRecordStore();
			store = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The failure path closes too, so an exception after opening does not leave the
				// store held open.
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		return false;
	}

	/**
	 * 读纪录,只有一条纪录
	 * 
	 * @param key String
	 * @return byte[]
	 */
	public static synchronized byte[] readRecord(String key) {

		try {
			RecordStore rms = null;
			// Create is true here, so reading an absent key makes an empty store as a side effect;
			// the next-ID check below then returns null for it.
			rms = RecordStore.openRecordStore(key, true);
			if (rms == null)
				return null;
			// Next ID 1 means no record was ever added, so there is nothing at ID 1 to read.
			if (rms.getNextRecordID() == 1) {
				rms.closeRecordStore();
				rms = null;
				return null;
			}

			// The record is returned without its length being checked; callers decide whether it
			// holds enough bytes.
			byte[] b = rms.getRecord(1);
			rms.closeRecordStore();
			rms = null;
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * delete RMS
	 * 
	 * @param storeName
	 *            String
	 * @return boolean
	 */
	public static boolean deleteStore(String storeName) {
		try {
			// Deleting an absent name counts as success; false comes back only when listing or
			// deleting throws, for example while the store is still open.
			if (storeExists(storeName))
				RecordStore.deleteRecordStore(storeName);
			return true;
		} catch (Exception e2) {
		}
		return false;
	}
	public static boolean storeExists(String storeName) {
		if (storeName == null) {
			return false;
		}
		String[] existRecords = RecordStore.listRecordStores();
		if (existRecords != null) {
			for (int i = 0; i < existRecords.length; i++) {
				// Matching ignores case, so "Foo" counts as present when only "foo" exists.
				if (storeName.equalsIgnoreCase(existRecords[i])) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 保存登录信息
	 * 
	 * @param uin
	 *            long
	 * @param sessionKey
	 *            String
	 * @param loginTime
	 *            long
	 */
	public static void saveLogin(long uin, String sessionKey,
			long loginTime) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Field order long, UTF string, long is the record layout; sessionKey must not be
			// null, since writeUTF would throw a NullPointerException that this catch does not
			// handle.
			dos.writeLong(uin);
			dos.writeUTF(sessionKey);
			dos.writeLong(loginTime);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("rmslogin", infoByte);
	}

		
	/**
	 * read record
	 * 
	 * @param recordName
	 *            String
	 * @return byte[]
	 */
	public static byte[] loadBytes(String recordName) {
		// Returns readRecord's result unchanged: null when the store is empty or unreadable.
		byte[] buf = null;
		buf = readRecord(recordName);
		if (buf == null)
			return null;
		return buf;
	}
	/**
	 * save hand is activ
	 * 
	 * @param imei
	 *            String
	 */
	public static void saveHandActive(String imei) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// One writeUTF string, a 2-byte length then modified UTF-8 bytes, so
			// loadUtf("rmshandactiv") reads it back.
			dos.writeUTF(imei);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("rmshandactiv", infoByte);
	}
	/**
	 * read record
	 * 
	 * @param recordName
	 *            String
	 * @return byte[]
	 */
	public static byte[] loadBlob(String recordName) {
		byte[] buf = null;
		buf = readRecord(recordName);
		if (buf == null)
			return null;
		return buf;
	}

	/**
	 * 保存更新包信息
	 * 
	 * @param datasize
	 *            int
	 * @param path
	 *            String
	 */
	public static void saveUpdateInfo(int datasize, String path) {
		// The record is a 4-byte int followed by the path in writeUTF form; a reader must take
		// them in that order.
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(datasize);
			dos.writeUTF(path);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("updateinfo", infoByte);
	}

	public static byte[] loadRawRecord(String recordName) {
		byte[] buf = null;
		buf = RmsStorage.readRecord(recordName);
		if (buf == null)
			return null;
		return buf;
	}

	/**
	 * 保存更新包的下载时间
	 * 
	 * @param DownLoadTime
	 *            long
	 * 
	 */
	public static void saveUpdateTime(long DownLoadTime) {
		// Eight bytes from writeLong, the layout loadTimestamp expects, so
		// loadTimestamp("updateinfotime") returns this value.
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(DownLoadTime);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("updateinfotime", infoByte);
	}
	/**
	 * 读取记录
	 * 
	 * @param recordName
	 *            String
	 * @return byte[]
	 */
	public static byte[] loadSnapshot(String recordName) {
		byte[] buf = null;
		buf = RmsStorage.readRecord(recordName);
		if (buf == null)
			return null;
		return buf;
	}
	/**
	 * 先在记录中查找当前对象，然后更新，最后存入RMS
	 * 
	 * @param accId
	 *            String
	 */
	public static void updateFriendDetail(String accId) {
		StringBuffer entriesText = new StringBuffer();
		Vector entries = null;
		// The store holds UTF-8 text that RecordParser.parseRecords turns into a Vector of
		// ServerInfo entries.
		byte[] record = RmsStorage.readRecord("QfrendDetail");
		if (record != null) {
			String text = null;
			try {
				text = new String(record, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entries = RecordParser
					.parseRecords(text);
			// A null parse result becomes an empty list, so the rebuilt text below is empty.
			if (entries == null)
				entries = new Vector();
			for (int j = 0; j < entries.size(); j++) {
				ServerInfo entry = (ServerInfo) entries.elementAt(j);
				// Every entry is written back; only those whose name equals accId get region "0".
				// accId must not be null when entries exist.
				if (accId.equals(entry.name)) {
					entry.region = String.valueOf(0);
				}
				// Each entry becomes name#address#token#region#/ , so name a, address b, token c,
				// region 1 is written as a#b#c#1#/ .
				entriesText.append(entry.name);
				entriesText.append("#");
				entriesText.append(entry.address);
				entriesText.append("#");
				entriesText.append(entry.token);
				entriesText.append("#");
				entriesText.append(entry.region);
				entriesText.append("#");
				entriesText.append("/");
			}
		}
		try {
			// When no record was read, entriesText is empty and an empty record is written to the
			// store.
			if (DeviceProfile.isU1280Or1270 && entriesText.length() == 0) {
				writeRecord("QfrendDetail", ("").getBytes("utf-8"));	
			} else {
				writeRecord("QfrendDetail", entriesText.toString().getBytes("utf-8"));				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * 记录打开次数
	 * 
	 * @param times
	 *            int 增加的次数
	 * @return int 当前打开次数
	 */
	public static int addOpenTimes(int times) {
		// Read-modify-write of a 4-byte counter: with 5 stored, addOpenTimes(2) stores and returns
		// 7; with no record it starts from times.
		int result = 0;
		byte[] buf = null;
		buf = RmsStorage.readRecord("OpenTiems");
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// If the stored record is shorter than four bytes, readInt throws, result stays 0,
				// and 0 is written back without times added.
				result = dis.readInt();
				result = result + times;
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = times;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(result);
			buf = null;
			buf = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("OpenTiems", buf);
		return result;
	}
	/**
	 * 保存发送时间
	 * 
	 * @param date
	 *            long
	 */
	public static void saveSendTime(long date) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(date);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("sendRDTime", infoByte);
	}

	/**
	 * Reads the first eight bytes as a long; an empty store or a record under eight bytes returns
	 * 0.
	 */
	public static long loadTimestamp(String recordName) {
		byte[] buf = null;
		long timestamp = 0;
		buf = RmsStorage.readRecord(recordName);
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				timestamp = dis.readLong();
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return timestamp;
	}

	/**
	 * The record is a 4-byte count then an 8-byte timestamp; only the count accumulates, and the
	 * timestamp is replaced on each call. With 3 stored, addCountAndTime(k, 2, t) writes 5 and t
	 * and returns 5.
	 */
	public static int addCountAndTime(String key, int count, long timestamp) {
		int result = 0;
		byte[] buf = null;
		buf = RmsStorage.readRecord(key);
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				result = dis.readInt();
				result = result + count;
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = count;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(result);
			dos.writeLong(timestamp);
			buf = null;
			dos.flush();
			buf = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord(key, buf);
		return result;
	}

	public static byte[] loadValue(String recordName) {
		byte[] buf = null;
		buf = RmsStorage.readRecord(recordName);
		if (buf == null)
			return null;
		return buf;
	}
	public static void saveImeiReport(String imei) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Same single-UTF layout as saveHandActive, stored under imeireport.
			dos.writeUTF(imei);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("imeireport", infoByte);
	}

	/**
	 * 读UTF格式的字符串
	 * 
	 * @param key
	 *            String
	 * @return String
	 */
	public static String loadUtf(String key) {
		// Returns "" both when the store is empty and when readUTF fails, so an absent value and a
		// stored empty string cannot be told apart.
		byte[] buf = null;
		String result = "";
		buf = RmsStorage.readRecord(key);
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				result = dis.readUTF();
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 个人名片保存
	 * 
	 * @param userhead
	 *            String
	 * @param nick
	 *            String
	 * @param sex
	 *            String
	 * @param birthday
	 *            String
	 * @param signaturecont
	 *            String
	 */
	public static void saveMyCard(String userhead, String nick, String sex,
			String birthday, String signaturecont) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Five strings in fixed order; loadMyCard reads them back by position, so the two must
			// change together. A null argument makes writeUTF throw out of this method.
			dos.writeUTF(userhead);
			dos.writeUTF(nick);
			dos.writeUTF(sex);
			dos.writeUTF(birthday);
			dos.writeUTF(signaturecont);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("MYCARDRMS", infoByte);
	}

	/**
	 * 个人名片读取
	 * 
	 * @return String[]
	 */
	public static String[] loadMyCard() {
		String userhead = "";
		String nick = "";
		String sex = "";
		String birthday = "";
		String signaturecont = "";
		// Slots stay null, not empty, when no record exists; values are copied in only after all
		// five reads succeed, so a failed read also leaves every slot null.
		String[] mycardInfo = new String[5];
		byte[] buf = RmsStorage.readRecord("MYCARDRMS");
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				userhead = dis.readUTF();
				nick = dis.readUTF();
				sex = dis.readUTF();
				birthday = dis.readUTF();
				signaturecont = dis.readUTF();
				mycardInfo[0] = userhead;
				mycardInfo[1] = nick;
				mycardInfo[2] = sex;
				mycardInfo[3] = birthday;
				mycardInfo[4] = signaturecont;
				bais.close();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mycardInfo;
	}

	/**
	 * 保存布尔标志
	 * 
	 * @param isFromReportChan
	 *            boolean
	 */
	public static void saveReportChannel(boolean isFromReportChan) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// writeBoolean stores one byte, 1 or 0, which loadFlag("isreportchan") reads back.
			dos.writeBoolean(isFromReportChan);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("isreportchan", infoByte);
	}

	/**
	 * 查询布尔状态
	 * 
	 * @param recordName
	 *            String
	 * @return boolean
	 */
	public static boolean loadFlag(String recordName) {
		// An empty store, or a record with no bytes, gives false.
		byte[] buf = null;
		boolean flag = false;
		buf = RmsStorage.readRecord(recordName);
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			try {
				flag = dis.readBoolean();
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 保存类型值
	 * 
	 * @param type
	 *            int
	 */
	public static void saveKind(int type) {
		byte[] infoByte = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// A plain 4-byte big-endian int with no tag header, unlike saveInt, so loadInt cannot
			// read it.
			dos.writeInt(type);
			infoByte = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RmsStorage.writeRecord("kindofjierudian", infoByte);
	}

	/**
	 * 若不存在ring记录则创建并写入true
	 */
	public static void markRingPlayed() {
		String[] stores = RecordStore.listRecordStores();
		boolean hasRing = false;
		for (int i = 0; stores != null && i < stores.length; i++) {
			// Exact, case-sensitive name match; the record is added only when no ring store
			// exists, so repeated calls never add a second record.
			if (stores[i].equals("ring")) {
				hasRing = true;
				break;
			}
		}
		if (!hasRing) {
			RecordStore ringRecordStore = null;
			try {
				ringRecordStore = RecordStore.openRecordStore("ring", true);
				// getBytes uses the platform default encoding, and isRingPlayed decodes with the
				// same default, so "true" round-trips.
				byte[] b = "true".getBytes();
				ringRecordStore.addRecord(b, 0, b.length);
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} finally {
				try {
					if (ringRecordStore != null) {
						ringRecordStore.closeRecordStore();
					}
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ring记录是否为true
	 * 
	 * @return boolean
	 */
	public static boolean isRingPlayed() {
		RecordStore ringRecordStore = null;
		String data = null;
		try {
			// Create is true, so an absent ring store is made empty; getRecord(1) then throws, the
			// exception is printed and data stays null.
			ringRecordStore = RecordStore.openRecordStore("ring", true);
			byte[] b= ringRecordStore.getRecord(1);
			data = new String(b);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ringRecordStore != null)
					ringRecordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		// Only the exact text "true" counts; any other content or a failed read yields false.
		if ("true".equals(data)) {
			return true;
		} else {
			return false;
		}
	}
}
