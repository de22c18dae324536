/*
 * Drives a camera request, either through the barcode dialog or through an external capture
 * activity, and publishes the outcome on the event bus under "event:camera/" plus the request id.
 * prepare must run first, since start and every callback read the stored context and request. For
 * capture, start creates a temp file whose file: URI is kept in fileUri, and finish later reads
 * that same file. Video is published at once. Images go through PrepareImageTask, then imageReady,
 * then ScaleImageTask, then scalingFinished, which writes the scaled bitmap back over fileUri.
 * Barcode results arrive through success or error and publish on the bus taken from the context.
 */
package se.lanteno.dynapp.component.media.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v4.app.bj;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.component.media.Choreographer;
import se.lanteno.dynapp.component.media.Publisher;
import se.lanteno.dynapp.component.media.Request;
import se.lanteno.dynapp.component.media.Type;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.util.image.ImageUtil;
import se.lanteno.dynapp.util.image.PrepareImageTask;
import se.lanteno.dynapp.util.image.ScaleImageTask;
import se.lanteno.dynapp.view.form.helper.IntentHelper;

public class CameraChoreographer implements Choreographer, BarcodeReaderDialog.BarcodeResultListener,
        PrepareImageTask.ImagePreparationListener, ScaleImageTask.ImageScalingListener {

    private static final String TAG = CameraChoreographer.class.getSimpleName();

    /**
     * Set only by addOutputExtra, so finish and scalingFinished depend on an earlier start that
     * reached the capture path.
     */
    private Uri fileUri;
    private Context context;
    private Request request;
    /**
     * Created by finish, success or error; scalingFinished uses the one finish created for the
     * same request.
     */
    private Publisher publisher;

    @Override
    public void prepare(Context context, Request request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void start(int requestCode, IntentHelper.OnResultListener resultListener) {
        // A BARCODE request whose context is not an al falls through to the intent path, where
        // resolveAction and resolveSuffix treat it like a photo: ACTION_IMAGE_CAPTURE writing a
        // ".jpg".
        if (request.type == Type.BARCODE && context instanceof al) {

            startBarcodeDialog();

        } else {

            Intent intent = createIntent(request);
            // intent is null when no activity handles the action or the temp file cannot be
            // created; then only a log line is written and no status is published.
            if (intent != null && context instanceof al) {
                IntentHelper.startActivityForResult((al) context, intent, requestCode, resultListener, true);
            } else {
                Log.e(TAG, "Failed to launch camera.");
            }
        }
    }

    private void startBarcodeDialog() {
        al activity = (al) context;

        bj ft = activity.getSupportFragmentManager().a();
        // Remove any other dialogs
        Fragment prev = activity.getSupportFragmentManager().a("dialog");
        // The lookup uses the same "dialog" tag that show uses below, so it finds a dialog shown
        // earlier by this method.
        if (prev != null) {
            ft.a(prev);
        }

        // Create and show the dialog
        ft.a((String) null);
        BarcodeReaderDialog barcodeReaderDialog = BarcodeReaderDialog.newInstance();
        barcodeReaderDialog.addResultListener(this);
        barcodeReaderDialog.show(ft, "dialog");
    }

    @Override
    public void finish(EventBus eventBus, Uri media) {
        // A requestId of 7 gives the topic "event:camera/7".
        publisher = new Publisher(eventBus, "event:camera/" + request.requestId);
        publisher.publishStatus("active");
        if (request.type == Type.VIDEO) {
            // The media argument is not used; the capture was told to write to the temp file, so
            // its own URI is published.
            publisher.publishValue(fileUri.toString());
            publisher.publishStatus("success");
        } else {
            new PrepareImageTask(this).executeOnExecutor(PrepareImageTask.THREAD_POOL_EXECUTOR, fileUri);
        }
    }

    @Override
    public void imageReady(Uri uri) {
        // Scales to request.maxSize; the result comes back in scalingFinished.
        new ScaleImageTask(context, this, request.maxSize).executeOnExecutor(ScaleImageTask.THREAD_POOL_EXECUTOR, uri);
    }

    @Override
    public void scalingFinished(Bitmap bitmap) {
        // Overwrites the captured file with the scaled bitmap at request.quality, so the published
        // value is the same URI that was given to the camera.
        if (ImageUtil.compressAndSaveBitmap(bitmap, request.quality, fileUri)) {
            publisher.publishValue(fileUri.toString());
            publisher.publishStatus("success");
        } else {
            publisher.publishStatus("error");
        }
    }

    private Intent createIntent(Request request) {
        Intent intent = null;

        Intent cameraIntent = new Intent(resolveAction(request.type));
        // Only builds the file and extras when some activity resolves the action.
        if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                addOutputExtra(cameraIntent, request);
                intent = cameraIntent;
            } catch (IOException e) {
                Log.d(TAG, "Could not create file", e);
            }
        }

        return intent;
    }

    private void addOutputExtra(Intent intent, Request request) throws IOException {
        // Each call makes a new file in the external cache dir, for example "tmp_media-" plus a
        // generated part plus ".jpg".
        File media = File.createTempFile("tmp_media-", resolveSuffix(request.type), context.getExternalCacheDir());
        fileUri = Uri.fromFile(media);
        // The intent receives the value from FileProvider.a for this file, while fileUri keeps the
        // plain file: URI for local reads and writes.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.a(context, context.getPackageName() + context.getString(R.string.file_provider_suffix), media));
        // setFlags replaces any earlier flags on the intent with these two grants.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private String resolveAction(Type type) {
        return (type == Type.VIDEO) ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
    }

    private String resolveSuffix(Type type) {
        return (type == Type.VIDEO) ? ".3gp" : ".jpg";
    }

    @Override
    public void success(String barcodeString) {
        // Publishes active, the value and success in one step; if the context offers no event bus,
        // nothing is published.
        if (context instanceof EventBusProvider) {
            EventBus eventBus = ((EventBusProvider) context).getEventBus();
            publisher = new Publisher(eventBus, "event:camera/" + request.requestId);
            publisher.publishStatus("active");
            publisher.publishValue(barcodeString);
            publisher.publishStatus("success");
        }
    }

    @Override
    public void error() {
        if (context instanceof EventBusProvider) {
            EventBus eventBus = ((EventBusProvider) context).getEventBus();
            publisher = new Publisher(eventBus, "event:camera/" + request.requestId);
            // Publishes error only, with no preceding active status.
            publisher.publishStatus("error");
        }
    }
}
