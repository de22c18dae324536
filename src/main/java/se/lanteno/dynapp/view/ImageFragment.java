/*
 * Shows one image named by the content reference and offers it for sharing. In header or footer
 * mode a plain ImageView crops it to fill; otherwise a zoomable subsampling view loads it and
 * calls back onImageLoaded. That callback runs applyConfiguration, which measures the view's
 * scales and applies the configured "alignment". updateImage loads the image and refreshes the
 * share intent, and a group change repeats it.
 */
package se.lanteno.dynapp.view;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.b.a.a.ImageSource;
import com.b.a.a.OnImageEventListener;
import com.b.a.a.SubsamplingScaleImageView;

import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.R;

public class ImageFragment extends DynappShareableFragment implements OnImageEventListener, OnGroupChanged {

    private static final String TAG = ImageFragment.class.getSimpleName();

    /**
     * Holds either an ImageView or a SubsamplingScaleImageView, and each method branches on which
     * one it is.
     */
    private View imageView;
    /**
     * Its measured size is used in applyConfiguration to compute how much of the source fits on
     * screen.
     */
    private FrameLayout parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        parentView = (FrameLayout) inflater.inflate(R.layout.image, (ViewGroup) view.findViewById(R.id.content), true);

        if ( isHeaderFooter() ) {
            imageView = new ImageView(getActivity());
            ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            imageView = new SubsamplingScaleImageView(getActivity());
            ((SubsamplingScaleImageView) imageView).setOnImageEventListener(this);
        }

        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        updateImage();

        parentView.addView(imageView);

        return addHeaderAndFooter(view);

    }

    private void updateImage() {

        String imageName = getContentReference();

        // Nothing is loaded when the data provider lacks the image, but the share intent is still
        // refreshed below.
        if ( getDataProvider().available(imageName) ) {

            try {

                // ImageView ignores a URI equal to its current one, so clearing it first forces a
                // reload after a group change.
                if ( imageView instanceof ImageView) {

                    ((ImageView) imageView).setImageURI(null);
                    ((ImageView) imageView).setImageURI(getDataProvider().getUri(imageName));

                }
                else if ( imageView instanceof SubsamplingScaleImageView ) {

                    ((SubsamplingScaleImageView) imageView).recycle();
                    ((SubsamplingScaleImageView) imageView).setImage(ImageSource.uri(getContentProvider().getUri(imageName)));

                }

            }
            catch (IOException e) {
                Log.e(TAG, "Unable to load getImageName " + imageName, e);
            }

        }

        updateShareIntent();

    }

    @Override
    protected void updateShareIntent() {

        String imageName = getContentReference();
        // The MIME type is derived from the name's extension; an unknown extension yields a null
        // type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageName);

        // Points at the app's own content provider under the package name, and the read flag lets
        // the receiving app open the stream.
        Uri uri = Uri.parse("content://" + getActivity().getPackageName() + ".DataItemContentProvider/" + imageName);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        setShareIntent(intent);

    }

    @Override
    public void onGroupChanged(String name) {
        Log.d(TAG, "Reloading image");
        updateImage();
    }

    private void applyConfiguration() {

        // Only the subsampling view is configured, and only when a configuration exists.
        if ( getConfiguration() != null && imageView instanceof SubsamplingScaleImageView ) {

            JSONObject configuration = getConfiguration();

            SubsamplingScaleImageView view = (SubsamplingScaleImageView) imageView;
            float currentScale = view.getScale();
            PointF currentCenter = view.getCenter();

            // x is the smaller of the source width and half the parent width in source units:
            // parent width 1000 at scale 0.5 gives 1000, so an 800-wide source gives x = 800 and
            // deltaX = |center.x − 800|.
            float sourceX = view.getSWidth();
            float displayX = parentView.getWidth() / (2f * currentScale);
            float x = Math.min(sourceX, displayX);

            float sourceY = view.getSHeight();
            float displayY = parentView.getHeight() / (2f * currentScale);
            float y = Math.min(sourceY, displayY);


            float deltaX = Math.abs(currentCenter.x - x);
            float deltaY = Math.abs(currentCenter.y - y);

            view.setMinimumDpi(1);

            // Measure the scale for each minimum scale type
            view.setMinimumScaleType(1);
            float centerInsideScale = view.getScale();

            view.setMinimumScaleType(2);
            float centerCropScale = view.getScale();

            view.setMinimumScaleType(3);

            // Caps zoom at the crop scale and lowers the minimum far enough that the scale
            // measured before the type changes stays allowed.
            view.setMaxScale(centerCropScale);
            view.setMinScale(Math.min(currentScale, Math.min(centerInsideScale, centerCropScale)));

            // Restores the scale and center measured before the type changes, which the alignment
            // branches below start from.
            view.setScaleAndCenter(currentScale, currentCenter);

            // An empty or unrecognised alignment keeps the restored scale and center.
            String alignment = configuration.optString("alignment", "");

            // Zoomable mode turns on zoom and pan and starts at the inside-fit scale, which also
            // becomes the lowest zoom.
            if ( alignment.equals("zoomable") ) {
                view.setZoomEnabled(true);
                view.setPanEnabled(true);
                view.setPanLimit(1);
                view.setMinScale(centerInsideScale);
                view.setScaleAndCenter(centerInsideScale, currentCenter);
            }
            else if ( alignment.equals("fill") ) {

                view.setScaleAndCenter(centerInsideScale, currentCenter);
                // Stretches the view itself on each axis, multiplying the screen-to-source ratio
                // by the crop-to-inside scale ratio.
                view.setScaleX(displayX / sourceX * (centerCropScale / centerInsideScale));
                view.setScaleY(displayY / sourceY * (centerCropScale / centerInsideScale));

            }
            else if ( alignment.equals("aspectfit") ) {
                view.setScaleAndCenter(centerInsideScale, currentCenter);
            }
            else if ( alignment.equals("aspectfill") ) {
                view.setScaleAndCenter(centerCropScale, currentCenter);
            }
            else if ( alignment.equals("center") ) {
                view.setScaleAndCenter(currentScale, currentCenter);
            }
            else if ( alignment.equals("top") ) {
                // Edge alignments keep the current scale and move the center by deltaX or deltaY:
                // top and left add, bottom and right subtract.
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x, currentCenter.y + deltaY));
            }
            else if ( alignment.equals("bottom") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x, currentCenter.y - deltaY));
            }
            else if ( alignment.equals("left") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x + deltaX, currentCenter.y));
            }
            else if ( alignment.equals("right") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x - deltaX, currentCenter.y));
            }
            else if ( alignment.equals("topleft") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x + deltaX, currentCenter.y + deltaY));
            }
            else if ( alignment.equals("topright") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x - deltaX, currentCenter.y + deltaY));
            }
            else if ( alignment.equals("bottomleft") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x + deltaX, currentCenter.y - deltaY));
            }
            else if ( alignment.equals("bottomright") ) {
                view.setScaleAndCenter(currentScale, new PointF(currentCenter.x - deltaX, currentCenter.y - deltaY));
            }

        }

    }

    @Override
    public void onImageLoaded() {
        // Source dimensions and scales are known only once the image has loaded, so alignment is
        // applied here.
        applyConfiguration();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onPreviewLoadError(Exception e) {
    }

    @Override
    public void onImageLoadError(Exception e) {
    }

    @Override
    public void onTileLoadError(Exception e) {
    }

    @Override
    public void onPreviewReleased() {
    }

}
