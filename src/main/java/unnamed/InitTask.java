/*
 * Runnable that loads AppController's stored state on a separate thread.
 */
package unnamed;

class InitTask implements Runnable {

    private final AppController app;

    InitTask(AppController app) {
        this.app = app;
    }

    public void run() {
        AppController.runLoadState(this.app);
    }
}
