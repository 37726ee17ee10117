/*
 * Shows a scrollable list of saved log entries, newest at the top, with a menu, a confirmation
 * dialog and tab navigation. The entries are kept in a Vector ordered oldest first, capped by
 * addEntry, and stored with RmsStorage as a count followed by each entry's own serialized form.
 * addEntry appends and saves the list, and loadEntries reads it back. Key and touch handlers share
 * selectedIndex, scrollOffset and the thumb fields. Key moves and drags then re-lay out each entry
 * at topBarHeight plus its row from the top, minus scrollOffset. A visible dialog, then a visible
 * menu, takes input before the list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LogScreen extends MenuScreen implements IntCallback {
	private Menu menu;
	/**
	 * addEntry drops the oldest entry once the list holds this many.
	 */
	private int  maxEntries = 5 ; 
	/**
	 * Oldest entry first. It is null until loadEntries or addEntry runs, and loadEntries sets it
	 * back to null when nothing is stored.
	 */
	private Vector entries = null;
	/**
	 * Scroll-bar thumb length and step, contentHeight divided by the entry count; it stays 0
	 * until syncBounds runs with a non-empty list.
	 */
	private int thumbHeight = 0 ; 
	
	private PopupPanel dialog = new PopupPanel();//弹出对话框
	/**
	 * Y position of the scroll-bar thumb, which is topBarHeight + 2 + selectedIndex * thumbHeight.
	 */
	private int thumbY = topBarHeight + 2;
	
	/**
	 * Row counted from the top of the screen, so it maps to element entries.size() - 1 -
	 * selectedIndex; with five entries, row 0 is element 4.
	 */
	private int selectedIndex = 0 ;
	/**
	 * Pixels the list is scrolled up; the drag handler keeps it between 0 and entries.size() *
	 * ENTRY_HEIGHT - bodyHeight.
	 */
	private int scrollOffset = 0 ;
	
	 /**
	  * Request code matched in onItemChanged to recognise this screen's confirmation dialog.
	  */
	 private static final int dialogId = PopupPanel.allocateId();

	// menu item ids
	private final int menuHelp = 1;
	private final int menuFeedback = 2;
	private final int menuMain = 3;

	/**
	 * Moves scrolling and selection back to the top row, lays every entry out with the newest
	 * first and clears their marks, then recomputes the thumb size and marks the top row.
	 */
	public void syncBounds(boolean isDestroying) {
		super.syncBounds(isDestroying);
		
		// Also zeroes startY, lastScrollOffset and scrollBase, so a later drag does not resume
		// from an old offset.
		resetScroll();
		if(null != entries){
			scrollOffset = 0;
			selectedIndex = 0; 
			// This still uses the previous thumbHeight, but selectedIndex was just zeroed, so the
			// result is topBarHeight + 2 either way.
			thumbY = topBarHeight + 2 + selectedIndex * (thumbHeight) ;
			
			// the newest entry is laid out at the top
			for (int i = entries.size() - 1; i > -1; i--) {
				((LogEntry)entries.elementAt(i)).layout(0,topBarHeight + (entries.size() - 1 - i)
						* LogEntry.ENTRY_HEIGHT - scrollOffset, screen.getWidth());
				((LogEntry)entries.elementAt(i)).setSelected(false);
				((LogEntry)entries.elementAt(i)).update();
			}
			
			// Guards the division; with an empty list thumbHeight keeps its previous value and no
			// row is marked.
			if(entries.size()>0){
				// Integer division, e.g. contentHeight 200 with 3 entries gives 66, so the thumb
				// can stop a few pixels short of the track end.
				thumbHeight = contentHeight / entries.size();
				((LogEntry)entries.elementAt(entries.size() - 1 - selectedIndex)).setSelected(true);
			}
		}
	}

	public LogScreen() {
		menu = new Menu(2);
		menu.addItem(new MenuItem("\u4f7f\u7528\u5e2e\u52a9", menuHelp, this, 0));
		// Places the menu directly above the bottom bar, overlapping it by 2 pixels.
		menu.setPosition(0, screen.getHeight() - barHeight - menu.getHeight()+2);
	}

	/**
	 * Replaces the in-memory list with the stored one, or with null when no record exists.
	 */
	public void loadEntries() {
		entries = loadSavedEntries();
	}

	/**
	 * Only the dialog with dialogId opens Flags.buildQqUrl() and then exits the application; the exit
	 * still happens if the URL cannot be opened.
	 */
	public void onItemChanged(Object item, int index) {
		if (dialog.getRequestCode() == dialogId) {
			try {
				 screen.midlet.platformRequest(Flags.buildQqUrl());
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		}
	}

	/**
	 * Any select callback from the dialog just dismisses it.
	 */
	public void onSelect(Object item) {
		dialog.clear();
	}

	public void onAction(Object item) {
	}

	/**
	 * Help and main both open the settings screen and differ only in the Settings.viewMode set
	 * first; feedback opens the confirmation dialog, whose result arrives in onItemChanged.
	 */
	public void onMenuSelected(int item) {
		switch (item) {
		case menuHelp:
			Settings.viewMode = Settings.MODE_HELP;
			screen.setScreen(AppController.getInstance().getSettingsScreen(), true);
			break;
		case menuFeedback:
			dialog.show("\u63d0\u793a", 
						"\u53cd\u9988\u95ee\u9898\u5c06\u9000\u51fa\u8f6f\u4ef6\uff0c\u662f\u5426\u786e\u8ba4\u9000\u51fa\uff1f        "
						+"\u6b22\u8fce\u52a0\u5165\u5ba2\u670dQ\u7fa4:123456789",
					"\u786e\u5b9a", "\u53d6\u6d88", dialogId, this);
			break;
		case menuMain:
			Settings.viewMode = Settings.MODE_MAIN;
			screen.setScreen(AppController.getInstance().getSettingsScreen(), true);
			break;
		default:
			break;
		}
	}

	public void onEvent(int event, Vector param) {
	}

	public void onFailure(int error, String message) {
	}

	/**
	 * Paint order sets the stacking: background, entries, scroll bar, empty-list text, tabs and
	 * soft keys, then the dialog or menu on top, with its own soft-key labels drawn over the
	 * default ones.
	 */
	protected void paintContent(Graphics g) {
		g.setColor(0xF5F7F8);
		g.fillRect(0, 0, width, height);

		if (null != entries) {
			for (int i = entries.size() - 1; i > -1; i--) {
				((LogEntry)entries.elementAt(i)).paint(g);
			}
			// The scroll bar appears only when the rows are taller than the visible body, e.g. 5
			// rows of 40 pixels against a body of 160.
			if(entries.size()*LogEntry.ENTRY_HEIGHT > bodyHeight)
			drawScrollBar(thumbY,thumbHeight,g);

		}
		
		if(null == entries || entries.size() == 0){
					g.setColor(0x5D5D5D);
					g.drawString("\u6682\u65f6\u6ca1\u6709\u4efb\u4f55\u65e5\u5fd7",scrollBarWidth,topBarHeight+2,0);
		}

		setMode(5);
		drawTabs(g);
		drawSoftKeys("\u83dc\u5355", "\u8fd4\u56de", g);
		
		if (dialog.isVisible()) {
			dialog.paint(height - barHeight, g);
			drawSoftKeys(dialog.getLeftButtonText(), dialog.getRightButtonText(), g);
		} else if (menu.isVisible()) {
			menu.paint(g);
			drawSoftKeys("\u9009\u62e9", "\u53d6\u6d88", g);
		}
	}

	public boolean handleEvent(InputEvent event) {
		int eventId = event.getEventType();
		int keyCode = event.wParam;
		int gameKey = screen.getGameAction(keyCode);

		switch (eventId) {
		case InputEvent.KEY_PRESSED:
			onKeyPressed(keyCode, gameKey);
			break;
		case InputEvent.KEY_RELEASED:
			handleKeyAction(keyCode, gameKey);
			break;
		case InputEvent.POINTER_PRESSED:
			onPointerReleased(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_DRAGGED:
			onPointerDragged(event.wParam, event.lParam);
			break;
		case InputEvent.POINTER_RELEASED:
			onPointerPressed(event.wParam, event.lParam);
			break;
		default:
			break;
		}
		return false;
	}

	public void onKeyPressed(int keyCode, int gameAction) {
	}
	 /**
	  * Scroll offset as last left by keys or dragging; the next touch start copies it into
	  * scrollBase so a drag continues from there.
	  */
	 private int lastScrollOffset = 0 ;
	/**
	 * Key releases go to the dialog first, then the menu; otherwise they move the selection or
	 * switch screens.
	 */
	private void handleKeyAction(int keyCode, int gameAction) {
		if (dialog.isVisible()) {
			dialog.handleKey(keyCode);
		} else if (menu.isVisible()) {
			menu.handleKey(keyCode);
		} else {
			if (screen.isOkKey(keyCode)) {
				menu.setVisible(true);
			} else if (screen.isBackKey(keyCode)) {
				screen.setScreen(AppController.getInstance().getSyncHome(), false);
			} else if (gameAction == Canvas.UP) {
				if(selectedIndex>0)
					selectedIndex--;
				// Pixels of the selected row hidden above the body; e.g. scrollOffset 40 with
				// selectedIndex 0 gives 40 and scrolls back to 0.
				int hiddenAbove = scrollOffset - selectedIndex * (LogEntry.ENTRY_HEIGHT);
				if(hiddenAbove > 0)
					scrollOffset = scrollOffset - hiddenAbove;
			} else if (gameAction == Canvas.DOWN) {
				if(null == entries)
					return;
				if(selectedIndex < entries.size()-1)
					selectedIndex++;
				// Pixels of the selected row hidden below the body; e.g. ENTRY_HEIGHT 40,
				// bodyHeight 100, selectedIndex 2 and scrollOffset 0 give 120 - 0 - 100 = 20, so
				// the list scrolls up 20.
				int hiddenBelow = (selectedIndex+1) * (LogEntry.ENTRY_HEIGHT) - scrollOffset - bodyHeight;
				if(hiddenBelow > 0)
					scrollOffset = scrollOffset + hiddenBelow;

			} else if (gameAction == Canvas.LEFT) {
				// The chat manager opens when any of the three flags allows it, and the switch is
				// counted in RmsStorage; otherwise the enable screen is shown.
				if(AppController.loggedIn||FriendListScreen.qTabState == 0||ProfileCardScreen.state == 1){
					RmsStorage.addCountAndTime("switchQTab",1,System.currentTimeMillis());
					screen.setScreen(AppController.getInstance().getChatManager(), true);
				}else
					screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);

			} else if (gameAction == Canvas.RIGHT) {
				screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
			}
			
			  // Runs after every key in this branch, so selection, thumb and layout are refreshed
			  // even when the key only switched screens.
			  if(null == entries)
				  return;
			 lastScrollOffset = scrollOffset ;
			  for (int i = entries.size() - 1; i > -1; i--) {
					((LogEntry)entries.elementAt(i)).setSelected(false);
				}
			 ((LogEntry)entries.elementAt(entries.size() - 1 - selectedIndex)).setSelected(true);
			 thumbY = topBarHeight + 2 + selectedIndex * (thumbHeight);
			 for (int i = 0; i < entries.size(); i++) {
					((LogEntry)entries.elementAt(i)).layout(0,topBarHeight + (entries.size() - 1 - i)
							* LogEntry.ENTRY_HEIGHT-scrollOffset , screen.getWidth());
				}
		}
	}

	

     /**
      * Pointer y at touch start, clamped to the edge of the top or bottom bar when the touch
      * starts on one of them.
      */
     private int startY = 0 ;
     /**
      * Set at touch start and cleared by any drag, so a release counts as a tap only when the
      * pointer did not move.
      */
     private boolean tapPending = false ;
    private int selectionBottom = 0 ;

	/**
	 * POINTER_PRESSED is handled as the touch start: it records the drag origin and selects the
	 * entry under the pointer.
	 */
	protected boolean onPointerReleased(int x, int y) {
		tapPending = true;
		startY = y;
		scrollBase = lastScrollOffset;
		if (menu.isVisible()) {
			menu.onPointerReleased(x, y);
		} else {
			if (dialog.isVisible())
				return true;
			if(null == entries) 
				return true;
			
			// Touches on the top tab bar or the bottom soft-key bar leave the selection unchanged.
			if(y <= topBarHeight){
				startY = topBarHeight;
				return true;
			}
			if (y >= height - barHeight) {
				startY = height - barHeight;
				return true;
			}
		
			int previousIndex = selectedIndex;
			// In the scrollable case a touch that misses every row leaves no row marked while
			// selectedIndex keeps its value; the other branch re-marks the previous row.
			if(entries.size() * LogEntry.ENTRY_HEIGHT > bodyHeight){
				for (int i = 0; i < entries.size(); i++) {
					((LogEntry)entries.elementAt(i)).setSelected(false);
				}
				for (int i = 0; i < entries.size(); i++) {
					if(((LogEntry)entries.elementAt(i)).getHitArea().contains(x, y)){
						((LogEntry)entries.elementAt(i)).setSelected(true);
						 // Converts the element index back to a row counted from the top.
						 selectedIndex = entries.size() - 1 - i ;
						 break;
					}
				}
			}else{
				boolean isEntrySelected = false;
				for (int i = 0; i < entries.size(); i++) {
					((LogEntry)entries.elementAt(i)).setSelected(false);
				}
				for (int i = 0; i < entries.size(); i++) {
					if(((LogEntry)entries.elementAt(i)).getHitArea().contains(x, y)){
						((LogEntry)entries.elementAt(i)).setSelected(true);
						 selectedIndex = entries.size() - 1 - i ;
						 isEntrySelected = true ;
						 break;
					}
				}
				if(!isEntrySelected){ // keep the previous selection
					selectedIndex = previousIndex ; 
					((LogEntry)entries.elementAt(entries.size() - 1 - selectedIndex)).setSelected(true);
				}
			}
			// e.g. thumbHeight 40 and selectedIndex 2 put the thumb at topBarHeight + 82.
			thumbY = topBarHeight + 2 + selectedIndex * (thumbHeight) ;
		}
		return false;
	}

	/**
	 * POINTER_RELEASED acts as the tap; it runs only if no drag happened since the touch started,
	 * because onPointerDragged clears tapPending.
	 */
	protected boolean onPointerPressed(int x, int y) {
		if(!tapPending)
			return true;
		
		// The soft-key areas act as the dialog's confirm and cancel keys, using the first
		// configured code of each.
		if(dialog.isVisible()){
			 if (isInLeftArea(x, y)) {
					dialog.handleKey(MainCanvas.confirmKeyCodes[0]);
				} else if (isInRightArea(x, y)) {
					dialog.handleKey(MainCanvas.cancelKeyCodes[0]);
				}
		}else if (menu.isVisible()) {
			// With the menu open, a touch outside both the menu and the soft keys closes it.
			if (isInLeftArea(x, y)) {
				menu.handleKey(MainCanvas.confirmKeyCodes[0]);
			} else if (isInRightArea(x, y)) {
				menu.setVisible(false);
			} else if (menu.getBounds().contains(x, y)) {
				menu.onPointerPressed(x, y);
			} else {
				menu.setVisible(false);
			}
		} else if (isInLeftArea(x, y)) { 
			menu.setVisible(true);
		} else if (isInRightArea(x, y)) {
			System.out.println("00000000000");
			screen.setScreen(AppController.getInstance().getSyncHome(), true);
		} else if (isInside(x, y, 0, 0, width/3, topBarHeight)) {
			screen.setScreen(AppController.getInstance().getFriendListScreen(), false);
		} else if (isInside(x, y, width/3, 0, width/3, topBarHeight)) {
			if(AppController.loggedIn||FriendListScreen.qTabState == 0||ProfileCardScreen.state == 1){
				RmsStorage.addCountAndTime("switchQTab",1,System.currentTimeMillis());
				screen.setScreen(AppController.getInstance().getChatManager(), true);
			}else
				screen.setScreen(AppController.getInstance().getQqEnableScreen(), false);
		}
		
		tapPending = false;
		return false;
	}


	/**
	 * Scrolls by the pointer's travel from startY, added to scrollBase and clamped to the scroll
	 * range. With 5 rows of 40 and a body of 100 the range is 0 to 100, so moving from 200 up to
	 * 150 with base 0 gives 50.
	 */
	protected boolean onPointerDragged(int x, int y) {
		if(dialog.isVisible())
			return true;
		tapPending = false;
		if(menu.isVisible()){
			menu.onPointerDragged(x, y);
			return true;
		}
		if(null != entries && entries.size() * LogEntry.ENTRY_HEIGHT > bodyHeight){
			// Dragging over the top or bottom bar leaves the offset as it was.
			if(y <= topBarHeight || y >= height - barHeight)
   				return true;
			 scrollOffset = -(y - startY) + scrollBase ; 
			 if (scrollOffset > entries.size() * LogEntry.ENTRY_HEIGHT - bodyHeight
						) {
					scrollOffset = entries.size() * LogEntry.ENTRY_HEIGHT
							- bodyHeight ;
				} else if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			 if(lastScrollOffset != scrollOffset)
				 lastScrollOffset = scrollOffset ;
			 
			  for (int i = 0; i < entries.size(); i++) {
				  ((LogEntry)entries.elementAt(i)).layout(0,topBarHeight + (entries.size() - 1 - i)
							* LogEntry.ENTRY_HEIGHT-scrollOffset , screen.getWidth());
				}
		}
		return false;
	}
	
	public void resetScroll(){
		 startY = 0 ;
		 lastScrollOffset = 0 ;
		 scrollBase = 0; 
		 scrollOffset = 0 ;
	}
	private int  scrollBase = 0 ;  

	/**
	 * With five entries stored, the one at index 0 is removed before appending, so the size stays
	 * five; every call rewrites the stored record.
	 */
	public void addEntry(LogEntry entry) {
		if (null == entries) {
			entries = new Vector();
		}
		
		if (entries.size() > maxEntries - 1) {
			entries.removeElementAt(0);
		}
		entries.addElement(entry);
		
		// sync to rms
		saveEntries(entries);
	}

	// save entries
	private void saveEntries(Vector entries) {
		// An empty list is never written, so the stored record keeps its previous contents.
		if (null == entries || entries.size() == 0) {
			return;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bo);

		try {
			dout.writeInt(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				((LogEntry)entries.elementAt(i)).writeTo(dout);
			}
			// After a write error, the bytes written so far are still saved below.
			dout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = bo.toByteArray();
		// record id of the saved log entries
		RmsStorage.saveBytes(327680, data);
	}

	/**
	 * Reads the count, then that many entries. Returns null when no record exists, and a partial
	 * list if reading fails part way.
	 */
	public Vector loadSavedEntries() {
		Vector entries = null;

		byte[] bytes = RmsStorage.loadPayload(327680);
		if (null == bytes) {
			return null;
		}
		ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		DataInputStream din = new DataInputStream(bi);

		entries = new Vector();
		try {
			int size = din.readInt();
			for (int i = 0; i < size; i++) {
				LogEntry entry = new LogEntry();
				entry.readFrom(din);
				entries.addElement(entry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return entries;
	}
}
