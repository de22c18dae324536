/*
 * Picks an image or video with a content-chooser activity and publishes the result under
 * "event:gallery/" plus the request id. prepare must run before start and finish, since they read
 * the stored context and request. A video's URI is published as returned. Images are scaled
 * through ScaleImageTask, and scalingFinished saves them into a new temp JPEG before publishing
 * that file's URI.
 */
package se.lanteno.dynapp.component.media.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.al;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import se.lanteno.dynapp.component.media.Choreographer;
import se.lanteno.dynapp.component.media.Publisher;
import se.lanteno.dynapp.component.media.Request;
import se.lanteno.dynapp.component.media.Type;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.util.image.ImageUtil;
import se.lanteno.dynapp.util.image.ScaleImageTask;
import se.lanteno.dynapp.view.form.helper.IntentHelper;

public class GalleryChoreographer implements Choreographer, ScaleImageTask.ImageScalingListener {

    private static final String TAG = GalleryChoreographer.class.getSimpleName();

    private Context context;
    private Request request;
    private Publisher publisher;

    @Override
    public void prepare(Context context, Request request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void start(int requestCode, IntentHelper.OnResultListener resultListener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(resolveType());
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            IntentHelper.startActivityForResult((al) context, intent, requestCode, resultListener);
        } else {
            Log.e(TAG, "Failed to launch gallery.");
        }
    }

    @Override
    public void finish(EventBus eventBus, Uri media) {
        // finish creates the publisher that scalingFinished later uses.
        publisher = new Publisher(eventBus, "event:gallery/" + request.requestId);
        publisher.publishStatus("active");
        if (request.type == Type.VIDEO) {
            publisher.publishValue(media.toString());
            publisher.publishStatus("success");
        } else {
            new ScaleImageTask(context, this, request.maxSize).executeOnExecutor(ScaleImageTask.THREAD_POOL_EXECUTOR, media);
        }
    }

    @Override
    public void scalingFinished(Bitmap bitmap) {
        try {
            // Writes to a new cache file instead of over the picked source, so the original
            // content stays unchanged.
            File file = File.createTempFile("tmp_media-", ".jpg", context.getExternalCacheDir());
            Uri uri = Uri.fromFile(file);
            if (ImageUtil.compressAndSaveBitmap(bitmap, request.quality, uri)) {
                publisher.publishValue(uri.toString());
                publisher.publishStatus("success");
                return;
            }
        } catch (IOException ex) {
            Log.e(TAG, "Failed to create file to store bitmap.", ex);
        }
        // Reached both when compression fails and when the temp file cannot be created.
        publisher.publishStatus("error");
    }

    private String resolveType() {
        return (request.type == Type.VIDEO) ? "video/*" : "image/*";
    }
}
