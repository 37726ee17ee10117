/*
 * Fires once after the activation timeout; if no server status has arrived, it stops the timer,
 * drops the connection, clears any dialog and returns to ActivateScreen.
 */
package unnamed;

import java.util.TimerTask;

class ActivationTimeoutTask extends TimerTask {
   private final ActivateQqScreen owner;

   ActivationTimeoutTask(ActivateQqScreen owner) {
      this.owner = owner;
   }

   public void run() {
      // -1 means no status has arrived from the server yet
      if (ActivateQqScreen.getServerStatus(this.owner) == -1) {
         ActivateQqScreen.getTimeoutTimer(this.owner).cancel();
         MessageManager.getInstance().disconnect();
         ActivateQqScreen.getDialog(this.owner).clear();
         ActivateQqScreen.getScreenManager(this.owner).setScreen(new ActivateScreen(), false);
      }

   }
}
