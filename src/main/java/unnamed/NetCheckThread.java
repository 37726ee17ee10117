/*
 * Runs the activation screen's network check once, on its own thread.
 */
package unnamed;

class NetCheckThread extends Thread {
   private final ActivateQqScreen owner;

   NetCheckThread(ActivateQqScreen owner, String name) {
      super(name);
      this.owner = owner;
   }

   public void run() {
      ActivateQqScreen.triggerCheck(this.owner);
   }
}
