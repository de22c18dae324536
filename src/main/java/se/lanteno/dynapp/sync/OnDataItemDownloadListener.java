package se.lanteno.dynapp.sync;

/**
 * Interface to be notified when a data item download is completed.
 * 
 * 
 */
public interface OnDataItemDownloadListener {

	/**
	 * Notification when a dataitem has been downloaded.
	 * 
	 * @param dataItem
	 */
	void dataItemDownloaded(DataItem dataItem);

	/**
	 * Notification when a dataitem download has failed.
	 * 
	 * @param dataItem
	 */
	void dataItemFailed(DataItem dataItem);
}
