/*
 * Base class for screen elements: holds the shared MainCanvas and a bounds rectangle built from
 * the screen's bounds, and supplies empty or false-returning hooks for painting, ticks, results,
 * events and pointer input that subclasses override. syncBounds copies the screen's bounds in when
 * they differ, and the area tests map a point to the left, middle or right third of the bottom
 * bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Widget
{
	protected void onStateChanged( boolean shown )
	{
	}

	/**
	 * Must stay declared before bounds, whose initialiser reads the screen.
	 */
	protected MainCanvas screen = MainCanvas.getInstance();

	// 组件大小和位置（左上角为原点）
	public Rect bounds = new Rect(screen.getBounds());

	// 组件的构造
	public Widget()
	{
		// Keeps the screen's width and height but moves the origin to 0,0.
		bounds.x = bounds.y = 0;
	}

	protected void syncBounds(boolean forceUpdate) {
		if (this.screen == null) {
			return;
		}
		Rect newBounds = this.screen.getBounds();
		if ((newBounds != null) && (bounds != null)) {
			if (!newBounds.equals(bounds)) {
				bounds.set(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
				// Called after bounds is already updated so that subclasses overriding setBounds
				// see the change.
				setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}
	}

	public boolean handleEvent(InputEvent event) {
		return false;
	}

	public boolean isInside(int x, int y, int left, int top, int w, int h)
	{
		// Both edges are inclusive, so a width of 10 matches 11 columns.
		return ((x >= left) && (x <= left + w) && (y >= top) && (y <= top + h));
	}

	// 重画内容
	protected void paintContent( Graphics g )
	{
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public MainCanvas getScreenLauncher() {
		return screen;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public void setBounds( int x, int y, int width, int height ) {
		bounds.set(x, y, width, height);
	}

	public void onTick() {
	}

	public void onResult( int reqId, Vector list ) {
	}

	public boolean isInRightArea(int x, int y)
	{
		// The bottom bar starts MenuScreen.barHeight above the screen bottom and is split into
		// thirds of the screen width: left, middle and right.
		Rect rectRightKey = new Rect(screen.getWidth() * 2 / 3, screen.getHeight() - MenuScreen.barHeight, screen.getWidth() / 3, screen.getHeight());

		return rectRightKey.contains(x, y);
	}

	public boolean isInLeftArea(int x, int y)
	{
		Rect rectLeftKey = new Rect(0, screen.getHeight() - MenuScreen.barHeight, screen.getWidth() / 3, screen.getHeight());

		return rectLeftKey.contains(x, y);
	}

	public boolean isInMiddleArea(int x, int y)
	{
		Rect rectIMiddleKey = new Rect(screen.getWidth() / 3, screen.getHeight() - MenuScreen.barHeight, screen.getWidth() / 3, screen.getHeight());

		return rectIMiddleKey.contains(x, y);
	}

	protected boolean onPointerPressed( int x, int y )
	{
		return false;
	}

	protected boolean onPointerReleased( int x, int y )
	{
		return false;
	}

	protected boolean onPointerDragged( int x, int y )
	{
		return false;
	}
}
