/*
 * Full-screen canvas singleton that owns the screen history, the input queue and the UI thread.
 * Key and pointer callbacks turn input into InputEvents and place them in a queue of at most five,
 * dropping the oldest when full, then wake the thread. Each pass of run dispatches one event to
 * the current Widget, calls its onTick, paints synchronously, and waits in waitForEvent when the
 * queue is empty. setScreen and showDisplayable switch between Widgets drawn here and other
 * Displayables, pushing them onto screenStack; popScreen and popTo go back through that stack.
 * Soft keys are classified from code tables, and the first matching code for each role is cached.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Custom Canvas
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Set by showNotify; paint then asks for one more full repaint and clears it.
     */
    public boolean repaintPending = false;
    /**
     * When true, waitForEvent skips its untimed wait.
     */
    public boolean paused;
    private final static int IDLE_TIMEOUT_MS = 500;
    private final static int MAX_QUEUE_SIZE = 5;
    /**
     * Guarded by queueLock. When five events are queued, enqueueEvent removes element 0 before
     * adding a sixth, so the oldest input is lost.
     */
    private Vector eventQueue = new Vector(MAX_QUEUE_SIZE);
    private final Object queueLock = new Object();

    /**
     * False until the first paint copies the clip size into bounds.
     */
    public boolean sizeKnown = false;

    public final int repaintDelay = 5;
    private int targetFps = 60;
    /**
     * Incremented by nextTick and twice per run pass; run resets it to 0 once it passes
     * 2147483640, which keeps it from wrapping to a negative value.
     */
    private int tickCounter = 0;

    /**
     * Once true, later startUiThread calls return without starting a second thread.
     */
    private volatile boolean started = false;

    private Object stackLock = new Object();

    /**
     * Guarded by stackLock. It mixes Widget and Displayable entries, and its top is the screen
     * last shown with history.
     */
    private Stack screenStack = new Stack();

    private Widget currentScreen;

    /**
     * Starts from the Canvas size in the constructor; the first paint replaces the width and
     * height with the clip size.
     */
    private Rect bounds;

    public MIDlet midlet = null;
    
    /**
     * Candidate soft key codes for each role. The first code from a table that is seen becomes the
     * only code accepted for that role afterwards.
     */
    public static final int[] confirmKeyCodes = { -6, -20, 21, -21, -1, -16, -202, 105, 57345 };
    public static final int[] cancelKeyCodes = { -7, 22, -22, -4, -18, -203, 106, 57346 };
    public static final int[] helpKeyCodes = { -8 };
    public static final int[] menuKeyCodes = { -11 };
    
    /**
     * -99999999 means no code has been learned yet for that role.
     */
    private static int cachedOkKey = -99999999;
    private static int cachedBackKey = -99999999;
    private static int cachedMenuKey = -99999999;
    private static int cachedHelpKey = -99999999;
    
    private final Object paintLock = new Object();
    
    private static MainCanvas instance;
    /**
     * True from a press until its release; while it is set, waitForEvent blocks without the timed
     * idle repaint.
     */
    public static boolean keyHeld = false;
    private final Object wakeLock = new Object();
    /**
     * The press position, kept so pointerDragged can apply its 5-pixel threshold.
     */
    private int pressX = -1;
    private int pressY = -1;
    private boolean dragged = false;
    /**
     * Updated only when an event reaches a screen; waitForEvent measures idle time from it.
     */
    private long lastEventTime = 0;
    private boolean stopped;

    private MainCanvas() {
        // Full-screen mode is set before the size is read, so bounds reflects the full-screen
        // size.
        setFullScreenMode(true);
        bounds = new Rect(0, 0, super.getWidth(), super.getHeight());
    }

    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    public MainCanvas setMidlet(MIDlet midlet) {
        this.midlet = midlet;
        // Returns the static instance, which is this object once getInstance has run.
        return instance;
    }

    /**
     * Wakes the UI thread and requests a repaint of the whole bounds; it does nothing until bounds
     * exists.
     */
    public void repaintArea() {
        if (bounds != null) {
            this.notifyRepaint(bounds.x, bounds.y, bounds.width, bounds.height);
            this.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void startUiThread() {
        if (started) {
            return;
        }
        stopped = false;
        started = true;

        (new Thread(this, "UI-Thread")).start();
    }

    public MIDlet getMidlet() {
        return this.midlet;
    }

    public Display getDisplay() {
        return Display.getDisplay(this.midlet);
    }

    /**
     * serviceRepaints blocks until the pending paint finishes, so each pass of run is paced by
     * painting.
     */
    private void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    public int getFps() {
        return targetFps;
    }

    public int nextTick() {
        return (++tickCounter);
    }

    /**
     * The current screen gets true here; setScreen passes false to a screen that is being
     * replaced.
     */
    protected void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onStateChanged(true);
        }
    }

    /**
     * When isSamsungModel is set, a press is queued as KEY_RELEASED and keyReleased only clears
     * keyHeld. Each press then yields exactly one release event.
     */
    protected void keyPressed(int keyCode) {
        InputEvent e;
        if (DeviceProfile.isSamsungModel) {
            e = new InputEvent(InputEvent.KEY_RELEASED);
        } else {
            e = new InputEvent(InputEvent.KEY_PRESSED);
        }
        e.wParam = keyCode;
        // This class's getGameAction returns -1 for digit keys, so digits never carry a game
        // action.
        e.lParam = getGameAction(keyCode);
        keyHeld = true;
        enqueueEvent(e);
    }

    protected void keyReleased(int keyCode) {
        if (DeviceProfile.isSamsungModel) {
            keyHeld = false;
            return;
        }
        InputEvent e = new InputEvent(InputEvent.KEY_RELEASED);
        e.wParam = keyCode;
        keyHeld = false;
        enqueueEvent(e);
    }

    protected void keyRepeated(int keyCode) {
        InputEvent e = new InputEvent(InputEvent.KEY_REPEATED);
        e.wParam = keyCode;
        e.lParam = getGameAction(keyCode);
        keyHeld = true;
        enqueueEvent(e);
    }

    protected void sizeChanged(int width, int height) {
    }

    /**
     * Only one event is handled per tick; run skips waiting while more are queued, so a burst
     * drains one per pass.
     */
    private void dispatchPending() {
        InputEvent event = pollEvent();
        if (null != event) {
            dispatchToScreen(event);
        }
    }

    private void dispatchToScreen(InputEvent event) {
        if (null != currentScreen) {
            lastEventTime = AppUtil.nowMillis();
            currentScreen.handleEvent(event);
        }
    }

    private void enqueueEvent(final InputEvent event) {
        synchronized (queueLock) {
            if (eventQueue.size() < MAX_QUEUE_SIZE) {
                eventQueue.addElement(event);
            } else {
                eventQueue.removeElementAt(0);
                eventQueue.addElement(event);
            }
        }
        // The thread is woken after queueLock is released.
        this.wakeUpRunner();
    }

    private InputEvent pollEvent() {
        InputEvent event = null;
        synchronized (queueLock) {
            if (eventQueue.size() > 0) {
                event = (InputEvent) eventQueue.elementAt(0);
                eventQueue.removeElementAt(0);
            }
        }

        return event;
    }

    protected void pointerPressed(int x, int y) {
        InputEvent e = new InputEvent(InputEvent.POINTER_PRESSED);
        this.pressX = x;
        e.wParam = x;
        this.pressY = y;
        e.lParam = y;
        dragged = false;

        keyHeld = true;
        enqueueEvent(e);
    }

    protected void pointerDragged(int x, int y) {
        // Drags less than 5 pixels from the press on both axes are ignored until one exceeds that.
        // After press at (100,100), a drag to (103,102) is dropped; a drag to (105,100) is sent,
        // and so is every later drag.
        if (!dragged && (Math.abs(x - this.pressX) < 5) && (Math.abs(y - this.pressY) < 5)) {
            return;
        }
        dragged = true;
        InputEvent e = new InputEvent(InputEvent.POINTER_DRAGGED);
        e.wParam = x;
        e.lParam = y;
        enqueueEvent(e);
    }

    protected void pointerReleased(int x, int y) {
        InputEvent e = new InputEvent(InputEvent.POINTER_RELEASED);
        e.wParam = x;
        e.lParam = y;

        keyHeld = false;
        enqueueEvent(e);
    }

    protected void paint(Graphics g) {
        if (!sizeKnown) {
            synchronized (paintLock) {
                bounds.width = g.getClipWidth();
                bounds.height = g.getClipHeight();
                sizeKnown = true;
                paintLock.notifyAll();
                if (null != currentScreen) {
                    // The screen shares this Rect object, so later changes to bounds also apply to
                    // it.
                    currentScreen.bounds = this.bounds;
                }
            }
        }
        try {
            g.setFont(FontDrawing.proportionalFontSmall);
            g.setClip(0, 0, this.bounds.width, this.bounds.height);

            if (currentScreen != null) {
                currentScreen.paintContent(g);
                // A pending flag from showNotify triggers one more full repaint after this frame.
                if (repaintPending) {
                    repaintArea();
                }
                repaintPending = false;
            }
            // The log overlay is drawn after the screen, so it appears on top.
            LogOverlay.drawLines(g);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-canvas Displayable and ignores null. The calling thread then sleeps 100 ms.
     */
    public void showDisplayable(final Displayable d, boolean addHistory) {
        if (d != null) {
            getDisplay().setCurrent(d);
            if (addHistory) {
                synchronized (stackLock) {
                    screenStack.push(d);
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * If the shown item is the top of the stack, that entry is popped and the one below it is
     * restored, but only when the stack holds more than one entry. Otherwise the top entry is
     * restored. Nothing happens when the stack is empty or getCurrent returns null.
     */
    public void popScreen() {
        synchronized (stackLock) {
            if (screenStack.empty()) {
                return;
            }
            Object lastScreen = screenStack.peek();
            Displayable current = this.getDisplay().getCurrent();
            if (current != null) {
                if (current.equals(this)) {
                    if (lastScreen.equals(this.currentScreen)) {
                        if (screenStack.size() > 1) {
                            screenStack.pop();
                            // popTo restores the target with history on, so the target is pushed
                            // back and stays on top.
                            this.popTo(screenStack.peek());
                        }
                    } else {
                        this.popTo(lastScreen);
                    }
                } else if (lastScreen.equals(current)) {
                    if (screenStack.size() > 1) {
                        screenStack.pop();
                        this.popTo(screenStack.peek());
                    }
                } else {
                    this.popTo(lastScreen);
                }
            }
        }
    }

    /**
     * Pops until the first entry equal to screen is reached, then shows it again with history. If
     * screen is not on the stack, nothing changes. For a stack [A,B,C], popTo(A) pops C, B and A,
     * then pushes A again, leaving [A].
     */
    public void popTo(Object screen) {
        synchronized (stackLock) {
            if (screenStack.search(screen) != -1) {
                while (true) {
                    Object popped = screenStack.pop();
                    if (!popped.equals(screen)) {
                        continue;
                    } else {
                        if (popped instanceof Widget) {
                            setScreen((Widget) popped, true);
                        } else {
                            showDisplayable((Displayable) popped, true);
                        }
                        return;
                    }
                }
            }
        }
    }

    public Rect getBounds() {
        return this.bounds;
    }

    /**
     * Returns the width from bounds, which follows the clip size after the first paint.
     */
    public int getWidth() {
        return this.bounds.width;
    }

    public int getHeight() {
        return this.bounds.height;
    }

    /**
     * Brings the canvas forward if another Displayable is shown. A null w stops there; otherwise w
     * replaces the current widget, and with addHistory it is pushed onto the stack.
     */
    public void setScreen(Widget w, boolean addHistory) {
        // A repaint is requested both before and after the switch.
        this.repaintArea();

        Displayable current = getDisplay().getCurrent();
        if (current == null || !current.equals(this)) {
            this.getDisplay().setCurrent(this);
            this.setFullScreenMode(true);
        }

        if (w == null) {
            return;
        }

        Widget prevWidget = this.currentScreen;
        this.currentScreen = w;

        if (prevWidget != null) {
            // The previous widget is notified after currentScreen already points to the new
            // widget.
            prevWidget.onStateChanged(false);
        }

        this.currentScreen.syncBounds(false);
        this.repaintArea();

        if (addHistory) {
            synchronized (stackLock) {
                screenStack.push(this.currentScreen);
            }
        }
    }

    public Widget getScreen() {
        return this.currentScreen;
    }

    /**
     * Accepts the character codes '0' to '9' (48 to 57), plus '#' and '*'.
     */
    public boolean isDigitKey(int key) {
        return (key >= Math.min('0', '9') && key <= Math.max('0', '9')) || key == '#' || key == '*';
    }

    /**
     * True for digit keys and for codes whose game action is UP, DOWN, LEFT, RIGHT or FIRE.
     */
    public boolean isGameKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        return isDigitKey(keyCode) || gameAction == UP || gameAction == FIRE || gameAction == DOWN || gameAction == LEFT || gameAction == RIGHT;
    }

    /**
     * Game keys never count as OK. If -6 is the first match, it is cached, and a later -20 returns
     * false even though it is in the table.
     */
    public boolean isOkKey(int key) {
        if (cachedOkKey != -99999999) {
            if (key == cachedOkKey) {
                return true;
            } else {
                return false;
            }
        }
        if (isGameKey(key)) {
            return false;
        }
        int index = IntArrays.indexOf(key, confirmKeyCodes);
        if (-1 != index) {
            cachedOkKey = confirmKeyCodes[index];
            return true;
        }
        return false;
    }

    /**
     * Works like isOkKey, using cancelKeyCodes and its own cache.
     */
    public boolean isBackKey(int key) {
        if (cachedBackKey != -99999999) {
            if (key == cachedBackKey) {
                return true;
            } else {
                return false;
            }
        }
        if (isGameKey(key)) {
            return false;
        }
        int index = IntArrays.indexOf(key, cancelKeyCodes);
        if (-1 != index) {
            cachedBackKey = cancelKeyCodes[index];
            return true;
        }
        return false;
    }

    /**
     * Works like isOkKey, using menuKeyCodes and its own cache.
     */
    public boolean isMenuKey(int key) {
        if (cachedMenuKey != -99999999) {
            if (key == cachedMenuKey) {
                return true;
            } else {
                return false;
            }
        }
        if (isGameKey(key)) {
            return false;
        }
        int index = IntArrays.indexOf(key, menuKeyCodes);
        if (-1 != index) {
            cachedMenuKey = menuKeyCodes[index];
            return true;
        }
        return false;
    }

    /**
     * Works like isOkKey, using helpKeyCodes and its own cache.
     */
    public boolean isHelpKey(int key) {
        if (cachedHelpKey != -99999999) {
            if (key == cachedHelpKey) {
                return true;
            } else {
                return false;
            }
        }
        if (isGameKey(key)) {
            return false;
        }
        int index = IntArrays.indexOf(key, helpKeyCodes);
        if (-1 != index) {
            cachedHelpKey = helpKeyCodes[index];
            return true;
        }
        return false;
    }

    /**
     * Dispatches one queued event and then updates the current screen.
     */
    private void tick() {
        dispatchPending();
        Widget widget = currentScreen;
        if (null != widget) {
            widget.onTick();
        }
    }

    /**
     * Releases the UI thread from either of its waits in waitForEvent.
     */
    public void wakeUpRunner() {
        synchronized (wakeLock) {
            wakeLock.notifyAll();
        }
    }

    /**
     * Within IDLE_TIMEOUT_MS of the last event and with no key held, waits out the remainder and
     * repaints. For example, 200 ms after an event it waits 300 ms. Otherwise it waits for
     * wakeUpRunner, or returns at once when paused or an event is queued.
     */
    protected void waitForEvent() {
        synchronized (wakeLock) {
            try {
                long timeSinceLast = AppUtil.nowMillis() - lastEventTime;
                if (keyHeld || timeSinceLast >= IDLE_TIMEOUT_MS) {
                    // The queue is checked again under wakeLock, so an event queued since run()
                    // looked is not left waiting for the next input.
                    if (!paused && eventQueue.size() == 0) {
                        wakeLock.wait();
                    }
                } else {
                    wakeLock.wait(IDLE_TIMEOUT_MS - timeSinceLast);
                    repaintArea();
                    return;
                }
            } catch (java.lang.InterruptedException e) {
            }
        }
    }

    /**
     * Each pass runs tick, then calls popScreen when there is no current screen or paints when
     * there is one, and waits only when the queue is empty. Any Throwable is printed and the loop
     * goes on.
     */
    public void run() {
        while (!stopped) {
            try {
                if (tickCounter++ > 2147483640) {
                    tickCounter = 0;
                }
                tick();
                if (currentScreen == null) {
                    // With no current screen, the thread tries to restore one from the history
                    // stack.
                    popScreen();
                } else {
                    if (tickCounter++ > 2147483640) {
                        tickCounter = 0;
                    }
                    repaintNow();
                }
                if (eventQueue == null || eventQueue.size() == 0) {
                    if (stopped) {
                        continue;
                    }
                    waitForEvent();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The coordinates are ignored; this only wakes the UI thread.
     */
    public void notifyRepaint(int x, int y, int w, int h) {
        this.wakeUpRunner();
    }

    /**
     * Marks a repaint as pending, so the first paint after the canvas is shown asks for another.
     */
    protected void showNotify() {
        super.showNotify();
        repaintPending = true;
        this.repaintArea();
    }
    
    /**
     * When the platform maps FIRE to '5', this returns -5 instead, so FIRE gets a non-digit code.
     * getGameAction maps -5 back to FIRE in the same case.
     */
    public int getKeyCode(int gameAction) {
        if(gameAction == FIRE)
            if('5' == super.getKeyCode(FIRE)) {
                return -5;
            }   
        return super.getKeyCode(gameAction);
    }
    
    /**
     * Digit keys return -1, so '5' never acts as FIRE here. An IllegalArgumentException from the
     * platform also leaves -1.
     */
    public int getGameAction(int keyCode) {
        int gameAction = -1;
        if(!isDigitKey(keyCode)) {
            try {
                gameAction = super.getGameAction(keyCode);
                if(keyCode == -5 && super.getKeyCode(FIRE) == '5')
                        gameAction = FIRE;
            }
            catch(IllegalArgumentException e) {}
        }
        return gameAction;
    }
}
