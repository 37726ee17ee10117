package unnamed;

import java.util.Vector;

public class DownloadQueue {
	public GrowableBuffer items = new GrowableBuffer();	// items collection
	private QueueListener listener;

	// singleton
	protected static DownloadQueue instance = null;
	protected static Object lock = new Object();
	private MessageStore store = MessageStore.getInstance();
	private Object monitor = new Object();
	private Thread worker = new Thread(new QueueWorker(this));

	// get instance singleton
	public static DownloadQueue getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new DownloadQueue();

			}
		}
		return instance;
	}

	// load all before start some process
	public void load() {
		// The queue must be loaded before restoreEntries, since records attach only to tasks
		// already in items; the worker thread starts once both are done.
		items = store.loadQueue();	// load from recordStore
		restoreEntries();
		worker.start();

	}

	// restore
	private void restoreEntries() {
		// prepare reading messages before start process
		GrowableBuffer results = store.loadAllMessages();
		// Records whose task id matches no loaded task are dropped silently by applyItem.
		for (int i = 0; i < results.size(); i++) {
			MessageRecord r = (MessageRecord) results.getObject(i);
			applyItem(r);
		}
		
	}

	// get downloads thread by recipient-text
	public Vector findDownloads(String recipient, String[] text) {
		Conversation output = null;
		for (int i = 0; i < items.size(); i++) {
			output = (Conversation) items.getObject(i);
			// Matches in both directions: fromContact as sender with equal recipients, or first
			// recipient and first text swapped. Unlike findTaskId, mode is not checked.
			if ((recipient.equals(output.getFromContact()) && AppUtil.sameStrings(text, output.getRecipients()))
					|| (output.getRecipients()[0].equals(recipient) && text[0].equals(output.getFromContact())))
				return output.getItems();
		}
		return null;
	}

	// save messages to RS and Vector list
	public synchronized long submit(boolean isSender, String name,
									String fromContact, String[] toContacts, int threadMode, MessageRecord ml) {
		try {
			// A nonzero id means a mode 0 task already links these contacts in either direction,
			// so the record joins that task.
			long msgId = findTaskId(fromContact, toContacts);

			// if thread doesnt exist
			if (msgId == 0) {
				Conversation md = new Conversation(name, fromContact, toContacts,
						threadMode, isSender == true ? 0 : 1);
				addTask(md);
				store.saveQueue();
				// The new task's timestamp doubles as its id; records point back to it through
				// setConversationId.
				msgId = md.getTimestamp();
			}
			int direction = 0;
			if (!isSender) {
				// Direction 1 marks an incoming record, which only counts as pending while its
				// readFlag is 0.
				direction = 1; // incoming
				ml.setRecipients(new String[] { fromContact });
			} else {
				ml.setRecipients(toContacts);
			}
			ml.setDirection(direction);
			ml.setConversationId(msgId);
			// Attaching happens before addRecord, so the in-memory task holds the object passed
			// in, while ml is then replaced by what the store returns.
			applyItem(ml);    // add to download queue
			ml = store.addRecord(ml, msgId); // add to recordStore

			// refresh ChatScreen/EmojiPicker/ChatList
			updateDisplay(ml);

			// if number of downloads is more than 199
			trimQueue();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// Returns the sequence of the record as stored by addRecord, or -1 if any step above
		// threw.
		return ml.getSeq();
	}
	
	// add item to its parent task, if found
	private void applyItem(MessageRecord currentItem) {
		Conversation parent = getTaskById(currentItem.getConversationIdValue());

		if (parent != null) {
			parent.addItem(currentItem);
		}
	}

	// get download by id
	public Conversation getTaskById(long id) {
		Conversation output = null;
		for (int i = 0; i < items.size(); i++) {
			output = (Conversation) items.getObject(i);
			if (output.getTimestamp() == id)
				return output;
		}
		return null;
	}

	// get download by crearor or recipient
	public Conversation getTaskByName(String name) {
		Conversation output = null;
		for (int i = 0; i < items.size(); i++) {
			output = (Conversation) items.getObject(i);
			// For direction 1 tasks fromContact is compared, otherwise the first recipient.
			String key = output.getDirection() == 1 ? output.getFromContact() : output.getRecipients()[0];
			if (key.equals(name))
				return output;
		}
		return null;
	}

	// get item by id
	public MessageRecord getItemById(long id) {
		Conversation output = null;
		MessageRecord result = null;
		for (int i = 0; i < items.size(); i++) {
			output = (Conversation) items.getObject(i);
			for (int j = 0; j < output.getItems().size(); j++) {
				result = (MessageRecord) output.getItems().elementAt(j);
				if (result.getSeq() == id)
					return result;
			}
		}
		return null;
	}

	public void updateDisplay(MessageRecord ml) {
		Widget currentWidget = AppController.getInstance().canvas.getScreen();
		if (ml.getDirection() == 1) { // incoming messages
			//refresh ChatScreen/EmojiPicker/ChatList
			if (!(currentWidget instanceof ChatScreen)
					|| !((ChatScreen) currentWidget).getContact().address.equals(ml.getRecipients()[0])) {
				if (currentWidget instanceof EmojiPickerScreen
						&& ((EmojiPickerScreen) currentWidget).getOwner().getContact().address.equals(ml.getRecipients()[0])) {
					AppController.getInstance().getResourceManager().refresh();
				} else {
					// start download listener
					ml.setReadFlag(0);
					store.updateRecord(ml);
					if (hasPendingItems()) {
						listener.onItemsAvailable();
					}
					AppController.getInstance().getChatManager().refresh();
				}
			} else {
				AppController.getInstance().getResourceManager().refresh();
			}
		}
		// refresh ChatScreen/EmojiPicker/ChatList
		else {
			AppController.getInstance().getResourceManager().refresh();
		}
	}

	// return number of download items
	public int countPendingItems(long id) {
		int output = 0;
		MessageRecord result = null;
		Conversation parent = getTaskById(id);
		if (parent != null) {
			for (int j = 0; j < parent.getItems().size(); j++) {
				result = (MessageRecord) parent.getItems().elementAt(j);
				// Only incoming records still at readFlag 0 are counted as waiting.
				if (result.getDirection() == 1 && result.getReadFlag() == 0)
					output++;
			}
		}
		return output;
	}

	// return true if there is some download
	public boolean hasPendingItems() {
		Conversation output = null;
    	MessageRecord result = null;
    	for (int i = 0;i < items.size();i++) {
			output = (Conversation) items.getObject(i);
			if(output!=null){
	    		for(int j=0;j<output.getItems().size();j++){
	        		result = (MessageRecord)output.getItems().elementAt(j);
					if (result.getDirection() == 1 && result.getReadFlag() == 0)
	    				return true;
				}		            	
			}
		}
		return false;
    }

	// remove download from list and related messages
	public boolean removeTask(long messageStamp) {
		Conversation output = null;

		// The loop keeps going after a match, so every task with this stamp is removed; it always
		// returns true.
		for (int i = 0;i < items.size();i++) {
			output = (Conversation) items.getObject(i);
			if (output.getTimestamp() == messageStamp) {
				store.deleteMessagesFor(output.getTimestamp()); // delete message
																// records
				deleteTask(output); // remove download
				store.saveQueue();
				if (!hasPendingItems()) {
					listener.onItemsEmpty();
				}
			}
		}
		return true;
    }
	
	
	// remove all succesfully sended/downloaded messages
	public void removeItem(long messageStamp, String msgKey, int recordId) {
		Conversation output = getTaskById(messageStamp);
		MessageRecord result = null;
		if (output != null) {
			for (int j = 0; j < output.getItems().size(); j++) {
				result = (MessageRecord) output.getItems().elementAt(j);
				// Only the first record in the task with this recordId is removed, not the one keyed
				// by msgKey; the store delete still uses msgKey.
				if (result.getRecordId() == recordId) {
					output.getItems().removeElementAt(j);
					break;
				}
			}
		}
		store.deleteRecord(msgKey, recordId);
		pruneEmptyTasks();
	}

	// remove all succesfully sended/downloaded messages
	public void removeItemWithReason(long messageStamp, String msgKey,
									 int recordId, String audioName) {
		// The named record store is deleted before the record itself is removed.
		store.deleteRecordStore(audioName);
		removeItem(messageStamp, msgKey, recordId);
	}

	// remove all succesfully sended/downloaded messages
	public void removeItemsByName(String searchKey, boolean closeChat) {
		Conversation output = null;
		MessageRecord result = null;
		for (int i = 0; i < items.size(); i++) {
			output = (Conversation) items.getObject(i);
			for (int j = 0; j < output.getItems().size(); j++) {
				result = (MessageRecord) output.getItems().elementAt(j);
				// At most one record per task is removed, then tasks left empty are dropped.
				if (result.buildMsgKey().equals(searchKey)) {
					output.getItems().removeElementAt(j);
					break;
				}
			}
		}
		pruneEmptyTasks();
		if (closeChat)
			AppController.getInstance().getResourceManager().refresh();
	}

	// add parent download and refresh ChatList
    public void addTask(Conversation downloadItem) {
    	items.addObject(downloadItem);
  		AppController.getInstance().getChatManager().refresh();
    }
	
    // delete download and refresh UI
	public void deleteTask(Conversation downloadItem) {
		if(downloadItem!=null){
			for (int i = 0;i < items.size();i++) {
				if (((Conversation) items.getObject(i)).getTimestamp() == downloadItem.getTimestamp()) {
					items.removeObject(i);
					break;
				}
			}
			AppController.getInstance().getChatManager().refresh();
			if(AppController.getInstance().canvas.getScreen() instanceof ChatScreen){
				// Only a visible ChatScreen gets the resource refresh.
				AppController.getInstance().getResourceManager().refresh();
			}
		}
    }
	
    private DownloadQueue() {
    }

	public void setListener(QueueListener listener) {
		this.listener = listener;
	}

	public void updateItem(MessageRecord result, boolean atachedImage) {
		Conversation output = null;
    	for(int i=0;i<items.size();i++){
			output = (Conversation)items.getObject(i);
			if(output.getTimestamp()==result.getConversationIdValue()){
				for(int j=0;j<output.getItems().size();j++){
					MessageRecord r = (MessageRecord)output.getItems().elementAt(j);
					if(r.getSeq()==result.getSeq()){
						// The record is replaced by reference, so the object passed in becomes the
						// one held by the task.
						output.getItems().setElementAt(result, j);
						break;
					}
				}
			}				
    	}
		Widget current = AppController.getInstance().canvas.getScreen();
		// update ChatMessages with image/sound
		if(atachedImage && current instanceof ChatScreen){
			AppController.getInstance().getResourceManager().refresh();
		}
	}
	
    // set waiting incoming items of the download to readFlag 1 (read)
	public void startItems(long messageStamp) {
		Vector v = new Vector();
		Conversation parent = getTaskById(messageStamp);
		if(parent!=null){
			MessageRecord result = null;
			for(int j = 0;j < parent.getItems().size();j++){
				result = (MessageRecord)parent.getItems().elementAt(j);
				// Moves waiting incoming records to readFlag 1 and saves just those; an unknown
				// stamp still saves an empty list and refreshes.
				if ((result.getDirection()==1) && result.getReadFlag() == 0){
					result.setReadFlag(1);
					v.addElement(result);
				}
			}			
		}
		// Stores the records changed in the loop above.
		MessageStore.getInstance().updateRecords(v,messageStamp);
    	AppController.getInstance().getChatManager().refresh();
	}

    // find id of the mode 0 download between the given contacts, 0 if none
	public long findTaskId(String fromContact, String[] toContacts) {
		Conversation output = new Conversation();
		for (int i = 0;i < items.size();i++) {
			output = (Conversation) items.getObject(i);
			if (output.getMode() == 0) {
				// Only mode 0 tasks take part; other modes never share a task.
				if (((fromContact.equals(output.getFromContact()) && AppUtil.sameStrings(toContacts, output.getRecipients()))
						|| (output.getRecipients()[0].equals(fromContact) && toContacts[0].equals(output.getFromContact()))))
					return output.getTimestamp();
			}
		}
		return 0;
	}

	// get all download items
	public int countItems() {
		int output = 0;
    	Conversation parent = null;
    	for(int i =0;i<items.size();i++){
    		parent = (Conversation)items.getObject(i);
        	for(int j = 0;j < parent.getItems().size();j++)            		
        		output++;
    	}
		return output;
	}

  	// return number of error messages
  	public int countErrors() {
	  	int output = 0;
    	Conversation parent = null;
    	MessageRecord result = null;
    	for(int i =0;i<items.size();i++){
    		parent = (Conversation)items.getObject(i);
        	for(int j = 0;j < parent.getItems().size();j++){
        		result = (MessageRecord)parent.getItems().elementAt(j);
        		// Subtype 8 is the kind counted as an error and trimmed by removeOldestFailed.
        		if(result.getSubType() == 8)
        			output++;
        	}            		
    	} 	
	  	return output;
  	}
    
  	// remove parents without items
  	private void pruneEmptyTasks(){
    	Conversation parent = null;
    	boolean prune = false;
    	// Walks backwards so removing index i does not skip the next task.
    	for(int i = items.size()-1;i > -1; i--){
    		parent = (Conversation)items.getObject(i);
        	if(parent.getItems().size()==0){
        		items.removeObject(i);
        		// deleteTask searches by timestamp again after the task was already removed, so it
        		// only refreshes the UI here.
        		deleteTask(parent);
        		prune = true;
        	}            		
    	}    	
    	if(prune)
    		store.saveQueue();
    }
  	
  	// change message state and save to RS, refresh display
  	public long changeItemState(long msgIndex, int msgState){
  		boolean refresh = true;
  		if(msgState == MessageManager.TYPE_NORMAL)
  			refresh = false;
  		MessageRecord result = getItemById(msgIndex);
  		if(result==null)
  			return -1;	
  		// items of status 2 with direction 0 keep their status
  		if(result.getStatus() == 2 && result.getDirection() == 0)
  			return -1;
	    // State 3 leaves the status as it is; outgoing records move to readFlag 1 and no refresh is
	    // asked for.
	    if (msgState != 3) {
	        result.setStatus(msgState);
	    } else {
	        if(result.getDirection() == 0)
	            result.setReadFlag(1);
	        refresh = false;
	    }
  		updateItem(result, refresh);
  		store.updateRecord(result);
  		return result.getSeq();
  	}
  	
  	// refresh queue if there is >199 items or > 19 errors
  	private void trimQueue() {
  		try {
	  		// Each call removes at most one item and one error, so counts above the limits shrink
	  		// by one per trim.
	  		if(countItems()>199)
	      		removeOldestItem();
	  		if(countErrors()>19)
	  			removeOldestFailed();
  		}catch (Throwable t) {
		}
  	}
  	
  	// remove oldest time item
  	private void removeOldestItem(){
  		MessageRecord oldest = null;
  		MessageRecord parent = null;
  		for(int i =0;i<items.size();i++){
        	Conversation output = (Conversation)items.getObject(i);
        	for(int j=0;j<output.getItems().size();j++){
        		parent = (MessageRecord)output.getItems().elementAt(j);
        		// Ties keep the first record found, in task order then item order.
        		if((oldest!=null && oldest.getTimeStamp()>parent.getTimeStamp()) || oldest==null)
        			oldest = parent;
        	}
        }
	  	if(oldest!=null)
	  		removeItem(oldest.getConversationIdValue(), oldest.buildMsgKey(), oldest.getRecordId());
  	}
  	
  	// remove oldest time item from failed queue
  	private void removeOldestFailed(){
  		MessageRecord oldest = null;
  		MessageRecord parent = null;
  		for(int i =0;i<items.size();i++){
        	Conversation output = (Conversation)items.getObject(i);
        	for(int j=0;j<output.getItems().size();j++){
        		parent = (MessageRecord)output.getItems().elementAt(j);
        		if(parent.getSubType()==8 && ((oldest!=null && oldest.getTimeStamp()>parent.getTimeStamp()) || oldest==null))
        			oldest = parent;
        	}
        }
  		if(oldest!=null)
  			removeItemWithReason(oldest.getConversationIdValue(), oldest.buildMsgKey(), oldest.getRecordId(), oldest.buildAudioName());		
  	}
  	
  	// get thread lock
  	static Object getMonitor(DownloadQueue dQueue) {
		return dQueue.monitor;
	}
  	
  	// called by the worker thread
	static void triggerTrim(DownloadQueue dQueue) {
		dQueue.trimQueue();
	}

}
