/*
 * Loads a picked or captured image off the UI thread and shrinks it to the field's maxSize. It
 * stores the bitmap and its string form on the InputImage, then shows a display copy capped by
 * scaleToMaxSize.
 */
package se.lanteno.dynapp.view.form;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import se.lanteno.dynapp.util.image.ImageUtil;

class ScaleImageTask extends AsyncTask<Uri, Void, Bitmap> {
    final InputImage inputImage;

    ScaleImageTask(InputImage inputImage) {
        super();
        this.inputImage = inputImage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        inputImage.presentImageLoadingProgress();
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        Uri uri = params[0];
        try {
            // Writes the InputImage fields from the background thread; any exception, including
            // one from a null bitmap, is logged and yields null.
            inputImage.image = ImageUtil.createBitmapExifRotated(inputImage.getContext(), uri);
            if (inputImage.maxSize > 0 && inputImage.maxSize < Math.max(inputImage.image.getHeight(),
                    inputImage.image.getWidth())) {
                // Scale so that the longest side equals maxSize, keeping the aspect ratio
                double maxSize = (double) inputImage.maxSize /
                        Math.max(inputImage.image.getHeight(), inputImage.image.getWidth());
                // Example: maxSize 1000 on a 4000x3000 image gives a factor of 0.25 and a 1000x750
                // result.
                int width = (int) (inputImage.image.getWidth() * maxSize);
                int height = (int) (inputImage.image.getHeight() * maxSize);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputImage.image, width, height, true);
                // The unscaled bitmap is recycled once the scaled copy replaces it.
                inputImage.image.recycle();
                inputImage.image = scaledBitmap;
            }
            inputImage.imageBase64Data = inputImage.bitmapBase64Representation(inputImage.image);
            return InputImage.scaleToMaxSize(inputImage.image);
        } catch (Exception e) {
            Log.e(InputImage.TAG, "Failed to load image", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap newImage) {
        inputImage.progressBar.setVisibility(View.GONE);
        inputImage.imageView.setImageBitmap(newImage);
        // On failure the label is shown again, since presentImageLoadingProgress hid it.
        if (newImage == null) {
            inputImage.label.setVisibility(View.VISIBLE);
        }
    }
}
