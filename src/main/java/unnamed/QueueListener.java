/*
 * Callbacks that DownloadQueue fires when waiting incoming items appear or when none remain.
 */
package unnamed;

public interface QueueListener {

	public void onItemsAvailable();	
	public void onItemsEmpty();	
}
