package unnamed;

import java.util.Vector;

public class DownloadQueue {
	public GrowableBuffer conversations = new GrowableBuffer();	// conversations collection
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
		// already in conversations; the worker thread starts once both are done.
		conversations = store.loadQueue();	// load from recordStore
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

	// get downloads thread by fromContact-toContacts
	public Vector findMessages(String fromContact, String[] toContacts) {
		Conversation conversation = null;
		for (int i = 0; i < conversations.size(); i++) {
			conversation = (Conversation) conversations.getObject(i);
			// Matches in both directions: fromContact as sender with equal recipients, or first
			// recipient and first of toContacts swapped. Unlike findConversationId, mode is not
			// checked.
			if ((fromContact.equals(conversation.getFromContact()) && AppUtil.sameStrings(toContacts, conversation.getRecipients()))
					|| (conversation.getRecipients()[0].equals(fromContact) && toContacts[0].equals(conversation.getFromContact())))
				return conversation.getItems();
		}
		return null;
	}

	// save messages to RS and Vector list
	public synchronized long submit(boolean isSender, String name,
									String fromContact, String[] toContacts, int threadMode, MessageRecord record) {
		try {
			// A nonzero id means a mode 0 task already links these contacts in either direction,
			// so the record joins that task.
			long conversationId = findConversationId(fromContact, toContacts);

			// if thread doesnt exist
			if (conversationId == 0) {
				Conversation conversation = new Conversation(name, fromContact, toContacts,
						threadMode, isSender == true ? 0 : 1);
				addConversation(conversation);
				store.saveQueue();
				// The new task's timestamp doubles as its id; records point back to it through
				// setConversationId.
				conversationId = conversation.getTimestamp();
			}
			int direction = 0;
			if (!isSender) {
				// Direction 1 marks an incoming record, which only counts as pending while its
				// readFlag is 0.
				direction = 1; // incoming
				record.setRecipients(new String[] { fromContact });
			} else {
				record.setRecipients(toContacts);
			}
			record.setDirection(direction);
			record.setConversationId(conversationId);
			// Attaching happens before addRecord, so the in-memory task holds the object passed
			// in, while record is then replaced by what the store returns.
			applyItem(record);    // add to download queue
			record = store.addRecord(record, conversationId); // add to recordStore

			// refresh ChatScreen/EmojiPicker/ChatList
			updateDisplay(record);

			// if number of downloads is more than 199
			trimQueue();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// Returns the sequence of the record as stored by addRecord, or -1 if any step above
		// threw.
		return record.getSeq();
	}
	
	// add item to its parent task, if found
	private void applyItem(MessageRecord currentItem) {
		Conversation parent = getConversationById(currentItem.getConversationIdValue());

		if (parent != null) {
			parent.addItem(currentItem);
		}
	}

	// get download by id
	public Conversation getConversationById(long id) {
		Conversation conversation = null;
		for (int i = 0; i < conversations.size(); i++) {
			conversation = (Conversation) conversations.getObject(i);
			if (conversation.getTimestamp() == id)
				return conversation;
		}
		return null;
	}

	// get download by crearor or recipient
	public Conversation getConversationByPeer(String peer) {
		Conversation conversation = null;
		for (int i = 0; i < conversations.size(); i++) {
			conversation = (Conversation) conversations.getObject(i);
			// For direction 1 tasks fromContact is compared, otherwise the first recipient.
			String key = conversation.getDirection() == 1 ? conversation.getFromContact() : conversation.getRecipients()[0];
			if (key.equals(peer))
				return conversation;
		}
		return null;
	}

	// get item by id
	public MessageRecord getItemById(long id) {
		Conversation conversation = null;
		MessageRecord result = null;
		for (int i = 0; i < conversations.size(); i++) {
			conversation = (Conversation) conversations.getObject(i);
			for (int j = 0; j < conversation.getItems().size(); j++) {
				result = (MessageRecord) conversation.getItems().elementAt(j);
				if (result.getSeq() == id)
					return result;
			}
		}
		return null;
	}

	public void updateDisplay(MessageRecord record) {
		Widget currentWidget = AppController.getInstance().canvas.getScreen();
		if (record.getDirection() == 1) { // incoming messages
			//refresh ChatScreen/EmojiPicker/ChatList
			if (!(currentWidget instanceof ChatScreen)
					|| !((ChatScreen) currentWidget).getContact().address.equals(record.getRecipients()[0])) {
				if (currentWidget instanceof EmojiPickerScreen
						&& ((EmojiPickerScreen) currentWidget).getOwner().getContact().address.equals(record.getRecipients()[0])) {
					AppController.getInstance().getChatScreen().refresh();
				} else {
					// start download listener
					record.setReadFlag(0);
					store.updateRecord(record);
					if (hasPendingItems()) {
						listener.onItemsAvailable();
					}
					AppController.getInstance().getChatManager().refresh();
				}
			} else {
				AppController.getInstance().getChatScreen().refresh();
			}
		}
		// refresh ChatScreen/EmojiPicker/ChatList
		else {
			AppController.getInstance().getChatScreen().refresh();
		}
	}

	// return number of download items
	public int countPendingItems(long id) {
		int output = 0;
		MessageRecord result = null;
		Conversation parent = getConversationById(id);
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
		Conversation conversation = null;
    	MessageRecord result = null;
    	for (int i = 0;i < conversations.size();i++) {
			conversation = (Conversation) conversations.getObject(i);
			if(conversation!=null){
	    		for(int j=0;j<conversation.getItems().size();j++){
	        		result = (MessageRecord)conversation.getItems().elementAt(j);
					if (result.getDirection() == 1 && result.getReadFlag() == 0)
	    				return true;
				}		            	
			}
		}
		return false;
    }

	// remove download from list and related messages
	public boolean removeConversation(long messageStamp) {
		Conversation conversation = null;

		// The loop keeps going after a match, so every task with this stamp is removed; it always
		// returns true.
		for (int i = 0;i < conversations.size();i++) {
			conversation = (Conversation) conversations.getObject(i);
			if (conversation.getTimestamp() == messageStamp) {
				store.deleteMessagesFor(conversation.getTimestamp()); // delete message
																// records
				deleteConversation(conversation); // remove download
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
		Conversation conversation = getConversationById(messageStamp);
		MessageRecord result = null;
		if (conversation != null) {
			for (int j = 0; j < conversation.getItems().size(); j++) {
				result = (MessageRecord) conversation.getItems().elementAt(j);
				// Only the first record in the task with this recordId is removed, not the one keyed
				// by msgKey; the store delete still uses msgKey.
				if (result.getRecordId() == recordId) {
					conversation.getItems().removeElementAt(j);
					break;
				}
			}
		}
		store.deleteRecord(msgKey, recordId);
		pruneEmptyConversations();
	}

	// remove all succesfully sended/downloaded messages
	public void removeItemWithAudio(long messageStamp, String msgKey,
									 int recordId, String audioName) {
		// The named record store is deleted before the record itself is removed.
		store.deleteRecordStore(audioName);
		removeItem(messageStamp, msgKey, recordId);
	}

	// remove all succesfully sended/downloaded messages
	public void removeItemsByName(String searchKey, boolean refreshChat) {
		Conversation conversation = null;
		MessageRecord result = null;
		for (int i = 0; i < conversations.size(); i++) {
			conversation = (Conversation) conversations.getObject(i);
			for (int j = 0; j < conversation.getItems().size(); j++) {
				result = (MessageRecord) conversation.getItems().elementAt(j);
				// At most one record per task is removed, then tasks left empty are dropped.
				if (result.buildMsgKey().equals(searchKey)) {
					conversation.getItems().removeElementAt(j);
					break;
				}
			}
		}
		pruneEmptyConversations();
		if (refreshChat)
			AppController.getInstance().getChatScreen().refresh();
	}

	// add parent download and refresh ChatList
    public void addConversation(Conversation conversation) {
    	conversations.addObject(conversation);
  		AppController.getInstance().getChatManager().refresh();
    }
	
    // delete download and refresh UI
	public void deleteConversation(Conversation conversation) {
		if(conversation!=null){
			for (int i = 0;i < conversations.size();i++) {
				if (((Conversation) conversations.getObject(i)).getTimestamp() == conversation.getTimestamp()) {
					conversations.removeObject(i);
					break;
				}
			}
			AppController.getInstance().getChatManager().refresh();
			if(AppController.getInstance().canvas.getScreen() instanceof ChatScreen){
				// Only a visible ChatScreen gets the resource refresh.
				AppController.getInstance().getChatScreen().refresh();
			}
		}
    }
	
    private DownloadQueue() {
    }

	public void setListener(QueueListener listener) {
		this.listener = listener;
	}

	public void updateItem(MessageRecord result, boolean refresh) {
		Conversation conversation = null;
    	for(int i=0;i<conversations.size();i++){
			conversation = (Conversation)conversations.getObject(i);
			if(conversation.getTimestamp()==result.getConversationIdValue()){
				for(int j=0;j<conversation.getItems().size();j++){
					MessageRecord r = (MessageRecord)conversation.getItems().elementAt(j);
					if(r.getSeq()==result.getSeq()){
						// The record is replaced by reference, so the object passed in becomes the
						// one held by the task.
						conversation.getItems().setElementAt(result, j);
						break;
					}
				}
			}				
    	}
		Widget current = AppController.getInstance().canvas.getScreen();
		// update ChatMessages with image/sound
		if(refresh && current instanceof ChatScreen){
			AppController.getInstance().getChatScreen().refresh();
		}
	}
	
    // set waiting incoming items of the download to readFlag 1 (read)
	public void markItemsRead(long messageStamp) {
		Vector v = new Vector();
		Conversation parent = getConversationById(messageStamp);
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
	public long findConversationId(String fromContact, String[] toContacts) {
		Conversation conversation = new Conversation();
		for (int i = 0;i < conversations.size();i++) {
			conversation = (Conversation) conversations.getObject(i);
			if (conversation.getMode() == 0) {
				// Only mode 0 tasks take part; other modes never share a task.
				if (((fromContact.equals(conversation.getFromContact()) && AppUtil.sameStrings(toContacts, conversation.getRecipients()))
						|| (conversation.getRecipients()[0].equals(fromContact) && toContacts[0].equals(conversation.getFromContact()))))
					return conversation.getTimestamp();
			}
		}
		return 0;
	}

	// get all download items
	public int countItems() {
		int output = 0;
    	Conversation parent = null;
    	for(int i =0;i<conversations.size();i++){
    		parent = (Conversation)conversations.getObject(i);
        	for(int j = 0;j < parent.getItems().size();j++)            		
        		output++;
    	}
		return output;
	}

  	// return number of voice messages
  	public int countVoiceItems() {
	  	int output = 0;
    	Conversation parent = null;
    	MessageRecord result = null;
    	for(int i =0;i<conversations.size();i++){
    		parent = (Conversation)conversations.getObject(i);
        	for(int j = 0;j < parent.getItems().size();j++){
        		result = (MessageRecord)parent.getItems().elementAt(j);
        		// Subtype 8 (voice) is the kind counted here and trimmed by removeOldestVoiceItem.
        		if(result.getSubType() == 8)
        			output++;
        	}            		
    	} 	
	  	return output;
  	}
    
  	// remove parents without items
  	private void pruneEmptyConversations(){
    	Conversation parent = null;
    	boolean prune = false;
    	// Walks backwards so removing index i does not skip the next task.
    	for(int i = conversations.size()-1;i > -1; i--){
    		parent = (Conversation)conversations.getObject(i);
        	if(parent.getItems().size()==0){
        		conversations.removeObject(i);
        		// deleteConversation searches by timestamp again after the task was already removed, so
        		// it only refreshes the UI here.
        		deleteConversation(parent);
        		prune = true;
        	}            		
    	}    	
    	if(prune)
    		store.saveQueue();
    }
  	
  	// change message state and save to RS, refresh display
  	public long changeItemState(long seq, int status){
  		boolean refresh = true;
  		if(status == MessageManager.STATUS_SENT)
  			refresh = false;
  		MessageRecord result = getItemById(seq);
  		if(result==null)
  			return -1;	
  		// items of status 2 with direction 0 keep their status
  		if(result.getStatus() == 2 && result.getDirection() == 0)
  			return -1;
	    // State 3 leaves the status as it is; outgoing records move to readFlag 1 and no refresh is
	    // asked for.
	    if (status != MessageManager.STATUS_SENT) {
	        result.setStatus(status);
	    } else {
	        if(result.getDirection() == 0)
	            result.setReadFlag(1);
	        refresh = false;
	    }
  		updateItem(result, refresh);
  		store.updateRecord(result);
  		return result.getSeq();
  	}
  	
  	// refresh queue if there is >199 items or > 19 voice items
  	private void trimQueue() {
  		try {
	  		// Each call removes at most one item and one voice item, so counts above the limits
	  		// shrink by one per trim.
	  		if(countItems()>199)
	      		removeOldestItem();
	  		if(countVoiceItems()>19)
	  			removeOldestVoiceItem();
  		}catch (Throwable t) {
		}
  	}
  	
  	// remove oldest time item
  	private void removeOldestItem(){
  		MessageRecord oldest = null;
  		MessageRecord record = null;
  		for(int i =0;i<conversations.size();i++){
        	Conversation conversation = (Conversation)conversations.getObject(i);
        	for(int j=0;j<conversation.getItems().size();j++){
        		record = (MessageRecord)conversation.getItems().elementAt(j);
        		// Ties keep the first record found, in task order then item order.
        		if((oldest!=null && oldest.getTimeStamp()>record.getTimeStamp()) || oldest==null)
        			oldest = record;
        	}
        }
	  	if(oldest!=null)
	  		removeItem(oldest.getConversationIdValue(), oldest.buildMsgKey(), oldest.getRecordId());
  	}
  	
  	// remove oldest time voice item
  	private void removeOldestVoiceItem(){
  		MessageRecord oldest = null;
  		MessageRecord record = null;
  		for(int i =0;i<conversations.size();i++){
        	Conversation conversation = (Conversation)conversations.getObject(i);
        	for(int j=0;j<conversation.getItems().size();j++){
        		record = (MessageRecord)conversation.getItems().elementAt(j);
        		if(record.getSubType()==8 && ((oldest!=null && oldest.getTimeStamp()>record.getTimeStamp()) || oldest==null))
        			oldest = record;
        	}
        }
  		if(oldest!=null)
  			removeItemWithAudio(oldest.getConversationIdValue(), oldest.buildMsgKey(), oldest.getRecordId(), oldest.buildAudioName());		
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
