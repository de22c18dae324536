// Stand-in for Play Services' GoogleCloudMessaging (obfuscated name b_2): registers locally and sends nothing.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class b_2 {
    private final SharedPreferences preferences;

    private b_2(Context context) {
        preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    /** getInstance(context) */
    public static b_2 a(Context context) {
        return new b_2(context);
    }

    /** register(senderIds): the registration id is generated once for this installation. */
    public String a(String... senderIds) throws IOException {
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** getMessageType(intent): "gcm" unless the intent says otherwise. */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
