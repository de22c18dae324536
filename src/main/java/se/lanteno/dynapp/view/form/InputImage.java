/*
 * Form field view that lets the user choose a picture from the gallery or take one with the
 * camera, and keeps it both as a Bitmap in image and as a string in imageBase64Data. A tap runs
 * the CAMERA permission callbacks, which set cameraAllowed and open displaySourceDialog. The
 * chosen option starts an activity through startIntentForResult, and onActivityResult passes the
 * result to ScaleImageTask, or for the camera first to LoadImageFromUri. Those tasks write image,
 * imageBase64Data, the progress bar and the label of this view. configure must run before theme,
 * because theme reads the configuration that configure stores.
 */
package se.lanteno.dynapp.view.form;

import a.a.a_2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.al;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import com.karumi.dexter.b_2;
import com.karumi.dexter.a.c_2;
import com.karumi.dexter.l;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.view.form.helper.IntentHelper;

public class InputImage extends FrameLayout implements Field, IntentHelper.OnResultListener {
    static final String TAG = InputImage.class.getSimpleName();
    /**
     * Request codes that onActivityResult compares to tell a gallery pick from a camera capture,
     * so the two must differ.
     */
    final static int REQUEST_CODE_GALLERY = 5232;
    final static int REQUEST_CODE_CAMERA = 5233;
    /**
     * Current picture, or null when none is set; displaySourceDialog offers Remove only when it is
     * non-null. setValue, resetImage and ScaleImageTask write it.
     */
    Bitmap image;
    /**
     * Value returned by getValue; null or empty makes validate fail when the field is required.
     */
    String imageBase64Data;
    ImageView imageView;
    ProgressBar progressBar;
    TextView label;
    /**
     * Longest allowed side in pixels, from "maxsize"; the default -1, or any value of zero or
     * less, makes ScaleImageTask keep the loaded size.
     */
    int maxSize;
    /**
     * Set by the permission callbacks just before displaySourceDialog, and decides whether that
     * dialog shows a Camera button.
     */
    boolean cameraAllowed;
    /**
     * Output file for the camera app; onActivityResult reads it back for REQUEST_CODE_CAMERA.
     */
    private File tempImageFile;
    private boolean required;
    /**
     * JPEG quality from 0 to 100 used by bitmapBase64Representation; configure sets it.
     */
    private int imageQuality;
    private JSONObject configuration;

    public InputImage(Context context) {
        super(context);
        init();
    }

    public InputImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this so the child views exist before configure, setValue or theme use
     * them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_image_layout, this);
        imageView = (ImageView) findViewById(R.id.image);
        label = (TextView) findViewById(R.id.label);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Every tap goes through the permission flow again, and each outcome opens the source
        // dialog unless the user chooses to open settings.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                b_2.a(new com.karumi.dexter.a.b.a_2() {
                    @Override
                    public void onPermissionGranted(com.karumi.dexter.a.b_2 response) {
                        // Granted, so the dialog offers both gallery and camera.
                        cameraAllowed = true;
                        displaySourceDialog();
                    }

                    @Override
                    public void onPermissionDenied(com.karumi.dexter.a.a_2 response) {
                        // present message describing that the camera requires permission in settings
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getContext().getString(R.string.permission_denied_title));
                        builder.setMessage(getContext().getString(R.string.permission_denied_message_camera));
                        builder.setPositiveButton(getContext().getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getContext().getPackageName(), null));
                                // The start comes from the view's Context, which may not be an
                                // Activity; NEW_TASK lets it start from such a context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // user pressed cancel, present dialog to select other source
                                cameraAllowed = false;
                                displaySourceDialog();
                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(c_2 request, l token) {
                        token.a();
                    }
                }, Manifest.permission.CAMERA);
            }
        });
    }

    @Override
    public boolean validate() {
        // Only a required field with no value fails; the error shows on the label and is cleared
        // again on success.
        if (required && TextUtils.isEmpty(imageBase64Data)) {
            label.setError("This field is required");
            return false;
        }
        label.setError(null);
        return true;
    }

    @Override
    public Object getValue() {
        return imageBase64Data;
    }

    @Override
    public void setValue(String value) {
        // A null or empty value clears the picture and the value.
        if (TextUtils.isEmpty(value)) {
            resetImage();
        } else {
            try {
                // The string goes through a_2.a and BitmapFactory; when the decode returns null,
                // the current image and value stay unchanged, and an IOException is only logged.
                byte[] decoded = a_2.a(value);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                if (decodedImage != null) {
                    image = decodedImage;
                    imageView.setImageBitmap(image);
                    imageBase64Data = value;
                    label.setVisibility(View.INVISIBLE);
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not set image", e);
            }
        }
    }

    @Override
    public void configure(FormHelper helper, FormHandler handler, JSONObject configuration, Content content) {
        this.configuration = configuration;
        required = configuration.optBoolean("required", false);
        // Height is in dp; a missing or non-positive value keeps the height from the layout file.
        int height = configuration.optInt("height", -1);
        if (height > 0) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            int heightInPx = UI.dpToPx(getContext(), height);
            params.height = heightInPx;
            imageView.setLayoutParams(params);
        }
        label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        // Names map to JPEG levels: "low" gives 45, "medium" 67, and empty or "high" 90. Any other
        // string is parsed as an integer and kept if it is within 0 to 100, so "75" gives 75,
        // while "150" or "best" give 90.
        String quality = configuration.optString("quality", "");
        if (quality.equals("low")) {
            imageQuality = 45;
        } else if (quality.equals("medium")) {
            imageQuality = 67;
        } else if (TextUtils.isEmpty(quality) || quality.equals("high")) {
            imageQuality = 90;
        } else {
            try {
                int qNumber = Integer.parseInt(quality);
                if (qNumber < 0 || qNumber > 100) {
                    imageQuality = 90;
                } else {
                    imageQuality = qNumber;
                }
            } catch (NumberFormatException e) {
                // default to high quality
                imageQuality = 90;
            }
        }
        maxSize = configuration.optInt("maxsize", -1);
    }

    @Override
    public void theme(Theme theme) {
        // Color and font keys come from the configuration and default to "label". The shadow is
        // white behind a dark label color and black behind a light one, with a 3 dp radius.
        int labelColor = theme.getColor(configuration.optString("labelColor", "label"));
        label.setTextColor(labelColor);
        theme.setFont(label, configuration.optString("labelFont", "label"));
        int shadowColor = UI.isColorDark(labelColor) ? Color.WHITE : Color.BLACK;
        int shadow = UI.dpToPx(getContext(), 3);
        label.setShadowLayer(shadow, 0F, 0F, shadowColor);
    }

    /**
     * Gallery is always offered, Remove only when an image is set, and Camera only when
     * cameraAllowed is true. When the camera cannot be started, a toast is shown.
     */
    final void displaySourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.source));
        builder.setMessage(getContext().getString(R.string.select_image_source));
        if (image != null) {
            builder.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetImage();
                }
            });
        }
        builder.setPositiveButton(getContext().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentGallery();
            }
        });
        if (cameraAllowed) {
            builder.setNegativeButton(getContext().getString(R.string.camera), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!intentCapture()) {
                        Toast.makeText(getContext(), R.string.failed_to_start_camera, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Returns true only after a camera activity resolves, a temp file is created and the intent is
     * passed to startIntentForResult. In every other case it returns false, and the caller shows a
     * toast.
     */
    final boolean intentCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            // Ensure that there's a camera activity to handle the intent
            tempImageFile = null;
            // Create the File where the photo should go
            try {
                // When getCacheDir returns null, File.createTempFile falls back to the system temp
                // directory.
                tempImageFile = File.createTempFile("temp", "jpg", getCacheDir());
            } catch (IOException e) {
                Log.d(TAG, "Could not create file", e);
                return false;
            }
            // Continue only if the File was successfully created
            if (tempImageFile != null) {
                // The authority is the package name plus file_provider_suffix, and the returned
                // Uri goes into EXTRA_OUTPUT. The grant flags let the receiving camera app read
                // and write it; setFlags replaces any earlier flags.
                Uri photoURI = FileProvider.a(getContext(),
                        getContext().getPackageName() + getContext().getString(R.string.file_provider_suffix),
                        tempImageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startIntentForResult(intent, REQUEST_CODE_CAMERA);
                return true;
            }
        }
        return false;
    }

    /**
     * From FROYO on this uses the app's external cache directory, which can be null when external
     * storage is unavailable. On older versions it builds a path under external storage and
     * creates the directories.
     */
    private File getCacheDir() {
        final File cache;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            cache = getContext().getExternalCacheDir();
        } else {
            cache = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getContext().getApplicationInfo().packageName + "/cache/");
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Picks any image type; returns false when no installed app handles ACTION_PICK.
     */
    final boolean intentGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startIntentForResult(intent, REQUEST_CODE_GALLERY);
            return true;
        }
        return false;
    }

    /**
     * A result arrives only when the Context is an al, through IntentHelper with this view as the
     * listener. For any other Context the start is only logged, so onActivityResult is never
     * called.
     */
    private void startIntentForResult(Intent intent, int requestCode) {
        if (getContext() instanceof al) {
            IntentHelper.startActivityForResult((al) getContext(), intent, requestCode, this);
        } else {
            Log.e(TAG, "Could not start activity");
        }
    }

    /**
     * Compresses to JPEG at imageQuality and passes the bytes through a_2.a to get the stored
     * value; a null bitmap gives null. It is called on the ScaleImageTask background thread.
     */
    final String bitmapBase64Representation(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return a_2.a(bytes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results go straight to scaling with the picked URI. Camera results first wait in
        // LoadImageFromUri for the temp file to fill. A result that is not RESULT_OK changes
        // nothing.
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                new ScaleImageTask(this).execute(data.getData());
            }
        } else if (REQUEST_CODE_CAMERA == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                new LoadImageFromUri(this).execute(Uri.fromFile(tempImageFile));
            }
        }
    }

    /**
     * Called from the onPreExecute of both tasks; the old picture is blanked and the spinner shown
     * until ScaleImageTask.onPostExecute hides it.
     */
    final void presentImageLoadingProgress() {
        label.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(null);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Clears both bitmap and value, so a required field fails validate and displaySourceDialog
     * drops Remove.
     */
    final void resetImage() {
        imageView.setImageBitmap(null);
        image = null;
        imageBase64Data = null;
        label.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Makes the display copy only and caps each side at 2000 px; an image under 2000 on both sides
     * is returned as is. Otherwise the larger ratio sets that side to 2000. For 4000x3000 the
     * width ratio is 2.0 and the height ratio 1.5, so the result is 2000x1500.
     */
    static Bitmap scaleToMaxSize(Bitmap image) {
        final int maxSize = 2000;
        double heightRatio = image.getHeight() / (double) maxSize;
        double widthRatio = image.getWidth() / (double) maxSize;
        if (heightRatio < 1.0 && widthRatio < 1.0) {
            return image;
        }
        int height = maxSize;
        int width = maxSize;
        if (heightRatio > widthRatio) {
            width = (int) (image.getWidth() / heightRatio);
        } else {
            height = (int) (image.getHeight() / widthRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, false);
    }

}
