/*
 * Serves phone-book operations on a JSR 75 contact list through one background thread. Callers
 * start the bridge and then submit PimRequest objects; submit appends them to a queue that
 * CommandWorker drains, running init once before its first request and dispatching each request by
 * type to a handler. Each handler turns the contact book's answer into a PimResult with a code and
 * parameters and posts it; deliverResult hands known codes to a ResultListener. The synchronized
 * methods guard the shared contact book and its cached field lists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public class PimBridge extends AbstractCommunicator implements Runnable {
	/**
	 * Holds requests waiting for the worker thread; submit fills it and CommandWorker drains it.
	 */
	private BoundedQueue queue = new BoundedQueue();

	private CommandWorker worker = new CommandWorker(this);
	private VCardContactBook contactBook = null;
	private Vector supportedFields = null;
	private Vector phoneAttributes = null;

	/**
	 * Cleared by init whether or not it succeeds, so the worker attempts initialization only once.
	 */
	private boolean needsInit = true;

	/**
	 * Static, so a failed init on any instance marks the platform unsupported for all instances.
	 */
	public static boolean supported = true;

	/**
	 * Set by start; the worker loop exits once it reads false, and submit drops requests while it
	 * is false.
	 */
	private boolean running = false;

	public synchronized void init() {
		try {
			// A missing microedition.pim.version property means the PIM API is absent, so the
			// catch below marks the bridge unsupported.
			if (System.getProperty("microedition.pim.version") == null) {
				throw new Exception(" unSupport JSR75 ");
			} else
				try {
					contactBook = new VCardContactBook();
				} catch (Exception ex) {
					// Fallback when the default book can't be opened: the second contact list
					// reported by listPIMLists, opened read-write.
					contactBook = new VCardContactBook((ContactList) PIM.getInstance().openPIMList(
							PIM.CONTACT_LIST, PIM.READ_WRITE, PIM.getInstance().listPIMLists(PIM.CONTACT_LIST)[1]));
				}
			supportedFields = getSupportedFields();
			phoneAttributes = getPhoneAttributes();
			// A book exposing fewer than two fields counts as unsupported.
			if ((supportedFields == null) || (supportedFields.size() <= 1))
				throw new Exception(" unSupport JSR75 ");
		} catch (Exception e) {
			supported = false;
		}
		this.needsInit = false;
	}

	public synchronized void resetEnumeration() {
		try {
			contactBook.resetEnumeration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean deleteAllContacts() {
		boolean deleted = false;
		if (null != contactBook) {
			deleted = contactBook.deleteAllContacts();
		}
		return deleted;
	}

	public synchronized int getCount() {
		int count = 0;
		if (null != contactBook)
			try {
				count = contactBook.countContacts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return count;
	}

	public synchronized String importVCard(String vcard) throws PIMException {
		return contactBook.importVCard(vcard);
	}

	public synchronized Vector nextContactBatch() {
		Vector entries = new Vector();
		// -1 means there is no device-specific batch size, so the packet size limit is used
		// instead.
		if (DeviceProfile.contactBatchSize != -1) {
			entries = contactBook.nextContactBatch(DeviceProfile.contactBatchSize);
		} else {
			entries = contactBook.nextContactBatch(AppConfig.maxPacketSize);
		}
		return entries;
	}

	public synchronized boolean isPending() {
		return contactBook.isPending();
	}

	public synchronized Vector getSupportedFields() {
		// Built once from the contact book's int array and then cached; a null array gives an
		// empty vector rather than null.
		if (null == supportedFields) {
			int[] fields = contactBook.getSupportedFields();

			supportedFields = new Vector();
			if (null != fields) {
				for (int i = 0; i < fields.length; i++) {
					supportedFields.addElement(new Integer(fields[i]));
				}
			}
		}

		return supportedFields;
	}

	public synchronized Vector getPhoneAttributes() {
		if (null == phoneAttributes) {
			int[] attributes = contactBook.getPhoneAttributes();

			phoneAttributes = new Vector();
			if (null != attributes) {
				for (int i = 0; i < attributes.length; i++) {
					phoneAttributes.addElement(new Integer(attributes[i]));
				}
			}
		}

		return phoneAttributes;
	}

	/**
	 * Always returns null; a null request, or one submitted before start, is silently dropped.
	 */
	public String submit(PimRequest request) {
		try {
			if (request == null)
				return null;
			if (!running)
				return null;

			queue.putLast(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void start() {
		if (running)
			throw new IllegalStateException(
					"HttpCommunicator already in using or disposed!");
		// Set before the worker starts so that its first loop check sees true.
		this.running = true;
		worker.start();
		super.start();
	}

	private void dispatch(PimRequest request) {
		// Types 0 to 3 select import, delete-all, next batch and count; any other type is ignored
		// and no result is posted.
		switch (request.type) {
		case 0:
			handleImport(request);
			break;
		case 1:
			handleDeleteAll(request);
			break;
		case 2:
			handleNextBatch(request);
			break;
		case 3:
			handleCount(request);
		}
	}

	private void handleImport(PimRequest request) {
		PimResult result = new PimResult();
		// A null return from the import is reported as "-1", so the second parameter is never
		// null.
		String value = "-1";
		try {
			value = importVCard(request.content);
			if ((null == value) || (value.equals("-1"))) {
				result.code = 10000;
				value = "-1";
			} else {
				result.code = 10000;
			}
		} catch (PIMException e) {
			// On PIMException the value stays "-1" and the id is still posted.
			result.code = 20001;
		}
		// Params are ordered as request id, then imported value.
		result.params.addElement(request.id);
		result.params.addElement(value);
		postResult(result, 5);
	}

	public void handleDeleteAll(PimRequest request) {
		PimResult result = new PimResult();

		boolean deleted = deleteAllContacts();

		if (deleted) {
			result.code = 10002;
		} else {
			result.code = 20002;
		}
		postResult(result, 5);
	}

	public void handleNextBatch(PimRequest request) {
		Vector entries = nextContactBatch();
		PimResult result = new PimResult();
		// An empty batch is an error only while contacts remain; an empty book gives code 10001
		// with an empty vector.
		if ((entries.size() == 0) && (getCount() != 0))
			result.code = 20003;
		else
			result.code = 10001;
		result.params.addElement(entries);
		postResult(result, 5);
	}

	public void handleCount(PimRequest request) {
		int count = getCount();
		PimResult result = new PimResult();
		result.code = 10003;
		result.params.addElement(new Integer(count));
		postResult(result, 5);
	}

	public void deliverResult(Object listener, Object resultObject) {
		if ((listener == null) || (resultObject == null))
			return;
		ResultListener resultListener = (ResultListener) listener;
		PimResult result = (PimResult) resultObject;
		// Only the seven codes the handlers produce reach the listener; any other code is dropped.
		switch (result.code) {
		case 10000:
		case 10001:
		case 10002:
		case 10003:
		case 20001:
		case 20002:
		case 20003:
			resultListener.onResult(result.code,
					result.params);
		}
	}

	/**
	 * These static accessors give CommandWorker access to the bridge's private state and its
	 * dispatch method.
	 */
	static boolean isRunning(PimBridge bridge) {
		return bridge.running;
	}

	static boolean isInitPending(PimBridge bridge) {
		return bridge.needsInit;
	}

	static BoundedQueue getQueue(PimBridge bridge) {
		return bridge.queue;
	}

	static void dispatch(PimBridge bridge, PimRequest request) {
		bridge.dispatch(request);
	}
}
