/*
 * Intermediate step after a camera capture: it shows the view's loading state, waits on a
 * background thread until the file behind the URI has content, then hands the same URI to
 * ScaleImageTask.
 */
package se.lanteno.dynapp.view.form;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

class LoadImageFromUri extends AsyncTask<Uri, Void, Uri> {
    final InputImage inputImage;

    LoadImageFromUri(InputImage inputImage) {
        super();
        this.inputImage = inputImage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        inputImage.presentImageLoadingProgress();
    }

    @Override
    protected Uri doInBackground(Uri... params) {
        Uri uri = params[0];
        // wait for image to be available or try 100 times with a delay of 100 ms
        File file = new File(uri.getPath());
        // Polls up to 100 times at 100 ms, about 10 s; after that the URI is passed on even if the
        // file is still empty, and interrupts are ignored.
        for (int i = 0; i < 100; i++) {
            if (file.length() > 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignored
            }
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        new ScaleImageTask(inputImage).execute(new Uri[]{uri});
    }
}
