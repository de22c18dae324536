/*
 * Waits off the UI thread until the file behind a URI is non-empty, then hands the same URI to the
 * listener on the UI thread.
 */
package se.lanteno.dynapp.util.image;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class PrepareImageTask extends AsyncTask<Uri, Void, Uri> {

	public interface ImagePreparationListener {

		void imageReady(Uri uri);
		
	}
	
	private ImagePreparationListener listener;
	
	
	public PrepareImageTask(ImagePreparationListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected Uri doInBackground(Uri... params) {
		
		Uri uri = params[0];
		
		//Ensure image has been taken and saved
		File f = new File(uri.getPath());
		
		// Checks up to 100 times with 100 ms sleeps, about ten seconds in all. The URI is returned
		// even if the file is still empty then.
		for (int i = 0; i < 100; i++)
			if (f.length() > 0) 
				break;
			else
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
		return uri;
	}
	
	
	@Override
	protected void onPostExecute(Uri uri) {
		listener.imageReady(uri);
	}
	

}
