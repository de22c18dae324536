package se.lanteno.dynapp.backend;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Handles back end request timeouts.
 */
public class BackendTimeoutHandler{

	/**
	 * Only one of these fields is set, depending on which constructor was used.
	 */
	BaseAsyncTask asyncTask;
	SendActionTask backendTask;

	public BackendTimeoutHandler(final BaseAsyncTask task){
		asyncTask = task;
	}

	public BackendTimeoutHandler(final SendActionTask task){
		backendTask = task;
	}

	/**
	 * Method that stops request loading after a specified number of seconds
	 * @param seconds
	 */
	public void stopLoadingAfterSeconds(int seconds) {

		if(seconds > 0) {
			// Handler() binds to the calling thread's Looper and throws on a thread without one.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Cancel the task only if it has not finished yet
					if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
						// cancel(false) lets the request run on, but AsyncTask then skips
						// onPostExecute, so onPostCancel sends the timeout result instead.
						asyncTask.cancel(false);
						asyncTask.onPostCancel();
					}
					if ( backendTask != null && backendTask.getStatus() !=  AsyncTask.Status.FINISHED) {
						backendTask.cancel(false);
						backendTask.onPostCancel();
					}
				}
			}, seconds * 1000);
		}
	}
}
