// Stand-in for SubsamplingScaleImageView.OnImageEventListener (here a top-level interface).
package com.b.a.a;

public interface OnImageEventListener {
    void onReady();

    void onImageLoaded();

    void onPreviewLoadError(Exception e);

    void onImageLoadError(Exception e);

    void onTileLoadError(Exception e);

    void onPreviewReleased();
}
