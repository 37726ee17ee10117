/*
 * Timer task that, on each run, steps the owner's highlighted cell from 0 up to 5, wraps back to
 * 0, and wakes the screen's runner to repaint.
 */
package unnamed;

import java.util.TimerTask;

class CellAnimationTask extends TimerTask {
    private final CacheSyncScreen owner;

    CellAnimationTask(CacheSyncScreen owner) {
        this.owner = owner;
    }

    public void run() {
        if (CacheSyncScreen.getCurrentCell(owner) < 5) {
            CacheSyncScreen.nextCell(owner);
        } else {
            CacheSyncScreen.setCurrentCell(owner, 0);
        }
        CacheSyncScreen.getScreenHelper(owner).wakeUpRunner();
    }
}
