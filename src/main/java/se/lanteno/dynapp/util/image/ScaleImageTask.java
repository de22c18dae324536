/*
 * Loads an EXIF-rotated bitmap off the UI thread and shrinks it so its longer side fits maxSize.
 * It then passes the result to the listener on the UI thread; the result is null if loading
 * failed.
 */
package se.lanteno.dynapp.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class ScaleImageTask extends AsyncTask<Uri, Void, Bitmap> {

	public interface ImageScalingListener {

		void scalingFinished(Bitmap scaledBitmap);
		
	}
	
	private static final String TAG = ScaleImageTask.class.getSimpleName();
	
	private int maxSize;
	
	private Context c;
	private ImageScalingListener listener;
	
	
	public ScaleImageTask(Context c, ImageScalingListener listener, int maxSize) {
		this.c = c;
		this.listener = listener;
		this.maxSize = maxSize;
	}
	
	@Override
	protected Bitmap doInBackground(Uri... params) {
		
		Uri uri = params[0];
		Bitmap bitmap;
		Bitmap b = ImageUtil.createBitmapExifRotated(c, uri);
		if (b == null) {
			Log.e(TAG, "Failed to load image");
			return null;
		}
		// A maxSize of zero or less turns scaling off, and an image already within the limit is
		// returned unchanged. Example: 4000x3000 with maxSize 1000 gives a scale of 0.25 and a
		// 1000x750 result. The truncating casts can leave a side one pixel short.
		if (maxSize>0 && (maxSize)<Math.max(b.getHeight(), b.getWidth())) {
			double scale = (double)(maxSize) / (double)Math.max(b.getHeight(), b.getWidth());
			int scaledWidth = (int)((double)b.getWidth() * scale);
			int scaledHeight = (int)((double)b.getHeight() * scale);
			
			bitmap = Bitmap.createScaledBitmap(b, 
					scaledWidth, 
					scaledHeight, 
					true);
			
			// The source is recycled only here, where a new scaled bitmap has replaced it.
			b.recycle();
		} else {
			bitmap = b;
		}
		return bitmap;
	}
	
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		listener.scalingFinished(bitmap);
	}
}
