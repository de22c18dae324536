/*
 * Loads a bitmap from a URI turned upright by its EXIF orientation, and writes a bitmap to a file
 * path as JPEG. createBitmapExifRotated is the loading step used by ScaleImageTask.
 */
package se.lanteno.dynapp.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import se.lanteno.dynapp.IO;

public class ImageUtil {


	private static final String TAG = ImageUtil.class.getSimpleName();

	
	
	/**
	 * Returns null only when the bitmap cannot be loaded. If reading EXIF or rotating fails, the
	 * unrotated bitmap is returned. EXIF is read from the URI's path as a file path. Orientations
	 * other than the three rotations give 0 degrees.
	 */
	public static Bitmap createBitmapExifRotated(Context c, Uri imageUri) {
		
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(c.getContentResolver(), imageUri);
		} catch (Exception e) {
			Log.e(TAG, "No image to rotate.", e);
			return null;
		}
		
		int rotation = 0;
		try {
			ExifInterface ei = new ExifInterface(imageUri.getPath());
			int exifRotation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (exifRotation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
				default: rotation = 0; break;
			}
	
			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			// This step makes a new bitmap even for 0 degrees, and the filter flag smooths the
			// rotated pixels.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			Log.e(TAG, "Failed to rotate image "+rotation+" degrees");
		} 
		
		return bitmap;
	}

	/**
	 * compression is the JPEG quality. The result is false for a null bitmap or a file that cannot
	 * be opened, and true once the stream opened and compress was called. The stream is closed in
	 * every case.
	 */
	public static boolean compressAndSaveBitmap(Bitmap bitmap, int compression, Uri uri) {
		
		boolean ok = false;
		
		if (bitmap != null) {
			FileOutputStream fis = null;
			try {
				fis = new FileOutputStream(uri.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, compression, fis);
				ok = true;
			} catch (FileNotFoundException e1) {
				Log.d(TAG, "Failed to persist image", e1);
			} finally {
				IO.closeQuietly(fis);
			}
		}
		
		return ok;
	}
	
}
