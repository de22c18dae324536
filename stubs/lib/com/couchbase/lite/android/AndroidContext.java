// Stand-in for Couchbase Lite's AndroidContext: the Android context the store keeps its files in.
package com.couchbase.lite.android;

import android.content.Context;

public class AndroidContext {
    private final Context context;

    public AndroidContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
