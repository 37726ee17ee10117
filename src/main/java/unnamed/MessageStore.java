/*
 * Keeps chat messages and the download queue in J2ME RMS record stores, behind one shared instance
 * whose methods are nearly all synchronized on it. Each message becomes one record in the store
 * named by its buildMsgKey, and the record's RMS id is written back into the message so later
 * updates overwrite that record; subtype 8 bodies go to a separate store named by buildAudioName.
 * The queue's conversations are packed into one "qcon" record as a count followed by
 * length-prefixed entries, which loadQueue reads back in the same layout. Deletion works per
 * record, per store or per conversation, and deleteStore also drops matching items from
 * DownloadQueue. RMS and I/O errors are printed and swallowed, so callers get defaults such as
 * false, an empty buffer or an unchanged message.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class MessageStore
{
	/**
	 * Set once by getInstance and reused for every later call.
	 */
	protected static MessageStore instance = null;
	protected static Object lock = new Object();
	public static boolean loaded = false;
	/**
	 * Raised by one in addRecord for each added record and lowered by one in deleteStore for each
	 * deleted store.
	 */
	public static int recordCount;
	public static int maxRecords = 50;
	
	
	/**
	 * The null check and creation run under lock, so two threads making the first call at once
	 * still end up sharing one instance.
	 */
	public static MessageStore getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new MessageStore();
			}
		}
		return instance;
	}

	private MessageStore()
	{
	}
	
	
	
	/**
	 * On any failure the error is printed and mr is returned without a new record id being set.
	 */
	public synchronized MessageRecord addRecord(MessageRecord mr, long id)
	{
		RecordStore rs = null;
		try 
		{
			// subtype 8 keeps its body in a separate store
			if(mr.getSubType() == 8)
			{
			// The body is written before the message record, and saveBody writes nothing when
			// getData returns null.
			saveBody(mr);
			}
			byte[] bs = mr.toBytes();
			// Passing true creates the store if it does not exist yet.
			rs = RmsStorage.openStore(mr.buildMsgKey(), true);
			int recId = rs.addRecord(bs, 0, bs.length);
			recordCount++;
			// The RMS record id is kept as recordId, so updateRecord and updateRecords can later
			// overwrite this same record.
			mr.setRecordId(recId);
		} catch (RecordStoreFullException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		 finally 
		 {
			
			// Closing in finally releases the store whether or not the add succeeded.
			if(rs!=null)
			{
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		
		return mr;
		
	}



	
	/**
	 * Overwrites records that already exist, using setRecord rather than adding new ones. An empty
	 * vector leaves rs null, so no store is opened or closed.
	 */
	public synchronized void updateRecords(Vector records, long conversationId)
	{
		RecordStore rs = null;
		MessageRecord mr = null;
		try 
		{
			for(int i = 0; i < records.size(); i++)
			{
				mr = (MessageRecord)records.elementAt(i);
				byte[] bs = mr.toBytes();
				if(rs==null)
				{
				rs = RmsStorage.openStore(mr.buildMsgKey(), true);
				}
				// The recordId of each record is its RMS record id. The store is opened once,
				// from the first element's key, so every element of records is written into that
				// one store.
				rs.setRecord(mr.getRecordId(), bs, 0, bs.length);
				
			}
		} catch (RecordStoreFullException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		 finally 
		 {
			if(rs!=null)
			{
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * The record holds an int count, then for each conversation an int length and its bytes; two
	 * conversations of 10 and 20 bytes give 4 + 4 + 10 + 4 + 20 = 42 bytes.
	 */
	public synchronized void saveQueue()
	{
		GrowableBuffer b = DownloadQueue.getInstance().conversations;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] bs = null;
		try {
			dos.writeInt(b.size());
			for(int i = 0; i < b.size(); i++)
			{
				Conversation msg = (Conversation) b.getObject(i);
				bs = msg.toBytes();
				dos.writeInt(bs.length);
				dos.write(bs);
			}
			dos.flush();
			// Written under the same key that loadQueue reads.
			RmsStorage.writeRecord("qcon", baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns an empty buffer when no "qcon" record exists; an IOException partway through keeps
	 * the conversations already decoded.
	 */
	public synchronized GrowableBuffer loadQueue()
	{
		GrowableBuffer gb = new GrowableBuffer();
		byte[]bs = RmsStorage.readRecord("qcon");
		if(bs!=null)
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bs);
			DataInputStream dis = new DataInputStream(bis);
			int n;
			try {
				n = dis.readInt();
				for(int i = 0; i < n; i++)
				{
					// The length prefix written by saveQueue sets the size of each entry's buffer.
					int len = dis.readInt();
					bs = new byte[len];
					dis.read(bs);
					Conversation msg = (Conversation) Conversation.fromBytes(bs);
					gb.addObject(msg);
				}
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return gb;
	}

	
	
	/**
	 * Scans every record store the suite owns and loads each record from those whose name begins
	 * with "msg", returning them all in one buffer.
	 */
	public synchronized GrowableBuffer loadAllMessages()
	{
		String[] s = RecordStore.listRecordStores();
		String key, name = "";
		GrowableBuffer gb = new GrowableBuffer();
		RecordStore rs = null;
		MessageRecord m = null;
		if(s == null || s.length == 0)
		{
			return gb;
		}
		for(int i = 0; i < s.length; i++)
		{
			name = s[i].substring(0, 3);
			if(name.equals("msg"))
			{
			
				try 
				{
					key = s[i];
					rs = RecordStore.openRecordStore(key, true);
					// A null filter and a null comparator enumerate every record in no set order,
					// and false means the enumeration does not track later changes.
					RecordEnumeration re = rs.enumerateRecords(null, null, false);
					int rid;
					while(re.hasNextElement())
					{
						rid = re.nextRecordId();
						byte[] bs = rs.getRecord(rid);
						m = (MessageRecord)MessageRecord.fromBytes(bs);
						// This restores the record id as recordId, matching what addRecord sets,
						// so later updates hit the same record.
						m.setRecordId(rid);
						gb.addObject(m);
					}
				} catch (RecordStoreFullException e) 
				{
					e.printStackTrace();
				} catch (RecordStoreNotFoundException e) 
				{
					e.printStackTrace();
				} catch (RecordStoreException e) 
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} 
				finally 
				{
					// Each store is closed inside the loop before the next one is opened.
					try {
						if(rs!=null)
						{
							
						rs.closeRecordStore();
						
						}
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					} catch (RecordStoreException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return gb;
	}
	
	
	
	/**
	 * Returns true only when the record with that id was deleted; a missing id makes deleteRecord
	 * throw, so the method returns false.
	 */
	public synchronized boolean deleteRecord(String key, int id)
	{
		boolean b = false;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, true);
			rs.deleteRecord(id);
			b = true;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} 
		finally
		{
			try {
				
				if(rs!=null)
				{
				rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	/**
	 * A conversation with a null or empty item vector is left untouched, including its "msg_"
	 * store.
	 */
	public synchronized void deleteMessagesFor(long conversationId)
	{
		int i;
		Vector v = DownloadQueue.getInstance().getConversationById(conversationId).getItems();
		MessageRecord mr = null;
		if(v!= null && v.size() >= 1)
		{
			
			for(i = 0; i < v.size(); i++)
			{
				mr = (MessageRecord) v.elementAt(i);
				
				// Only entries whose conversation id equals conversationId have their separate
				// audio store removed, before the "msg_" store goes.
				if(mr.getConversationIdValue() == conversationId)
				{
					if(mr.getSubType() == 8)
					{
						deleteRecordStore(mr.buildAudioName());
					}
				}
				
			}
			
			// For conversation 42 this removes the store named "msg_42".
			RmsStorage.deleteStore("msg_" + conversationId);
		}
	}
	
	/**
	 * Items named key are removed from DownloadQueue before the store is deleted, and they stay
	 * removed even when the delete fails and false is returned.
	 */
	public synchronized boolean deleteStore(String key, boolean refreshChat)
	
	{
		DownloadQueue.getInstance().removeItemsByName(key, refreshChat);
		try {
			RecordStore.deleteRecordStore(key);
			recordCount--;
			return true;
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	/**
	 * Opening with false does not create the store, so a missing store raises
	 * RecordStoreNotFoundException, which is printed, and nothing is written.
	 */
	public synchronized void updateRecord(MessageRecord mr)
	{
		RecordStore rs = null;
		
		try 
		{
			rs = RecordStore.openRecordStore(mr.buildMsgKey(), false);
			rs.setRecord(mr.getRecordId(), mr.toBytes(), 0, mr.toBytes().length);
		} catch (RecordStoreFullException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) 
		{
			e.printStackTrace();
		} catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		 finally 
		 {
			if(rs!=null)
			{
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * When no store name starts with "msg_", nothing is deleted.
	 */
	public void deleteMessageStore(int ind)
	{
		String s[] = RecordStore.listRecordStores();
		// n counts only the stores whose names start with "msg_", from 1. Each such store before
		// the ind-th one is deleted with refreshChat false, the ind-th with true, and the loop
		// then stops. For ind = 3, the first two "msg_" stores go without a chat refresh and the
		// third with one.
		int i,len = s.length,n = 1;
		
		for(i = 0; i < len; i++)
		{
			
			if(s[i].startsWith("msg_"))
			{
				if(n == ind)
				{
					deleteStore(s[i], true);
					break;
				}
				else
				{
					deleteStore(s[i], false);
					n++;
				}
			}
		}
		
	}
	
	/**
	 * Hands the name straight to RmsStorage and returns its result.
	 */
	public synchronized boolean deleteRecordStore(String key)
	{
		return RmsStorage.deleteStore(key);
	}
	

	
	
	/**
	 * Stores the raw body under the message's buildAudioName key; deleteMessagesFor later removes
	 * that same store.
	 */
	private synchronized void saveBody(MessageRecord mr) 
	{
		byte[] bs = mr.getData();
		if(bs != null)
		{
			RmsStorage.writeRecord(mr.buildAudioName(), bs);
		}
	}
	
	/**
	 * Returns whatever RmsStorage holds under key, for example a body stored by saveBody under
	 * buildAudioName.
	 */
	public synchronized byte[] readBytes(String key)
	{
		return RmsStorage.readRecord(key);
	}
}
