// Stand-in for SubsamplingScaleImageView's ImageSource.
package com.b.a.a;

import android.net.Uri;

/**
 * Only URI sources are offered, unlike the library.
 */
public final class ImageSource {
    final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }
}
