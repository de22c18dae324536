/*
 * Wraps an ImageView as a view target and keeps the request bound to it in a plain field, which
 * the two overrides set and return.
 */
package se.lanteno.dynapp.imageloader;

import android.widget.ImageView;

import com.a.a.h.b.b_2;
import com.a.a.h.c_2;

public class DynAppViewTarget extends b_2 {
    private final static String TAG = DynAppViewTarget.class.getSimpleName();

    private c_2 request;

    public DynAppViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void setRequest(c_2 request) {
        this.request = request;
    }

    @Override
    public c_2 getRequest() {
        return request;
    }
}
