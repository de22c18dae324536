// Stand-in for the image loader's ImageView target (obfuscated name b_2): shows the placeholder and the loaded bitmap.
package com.a.a.h.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.h.c_2;

public class b_2 {
    private final ImageView view;
    private c_2 request;

    public b_2(ImageView view) {
        this.view = view;
    }

    public void setRequest(c_2 request) {
        this.request = request;
    }

    public c_2 getRequest() {
        return request;
    }

    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    public void onResourceReady(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
