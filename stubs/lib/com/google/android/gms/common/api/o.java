// Stand-in for Play Services' GoogleApiClient.Builder (obfuscated name o).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.location.i;

public final class o {
    private final Context context;
    private q callbacks;

    public o(Context context) {
        this.context = context;
    }

    /** addApi(api): location is the only API. */
    public o a(i.Api api) {
        return this;
    }

    /** addConnectionCallbacks(callbacks) */
    public o a(q callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /** addOnConnectionFailedListener(listener): connecting to the platform never fails. */
    public o a(r listener) {
        return this;
    }

    /** build() */
    public n b() {
        return new n(context, callbacks);
    }
}
