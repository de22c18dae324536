package se.lanteno.dynapp;

import android.content.Context;

/**
 * Keeps secrets encrypted on the device.
 */
public interface PersistEncrypted {
    void encryptAndPersist(Context context, String key, byte[] cleartext);

    /**
     * @return the decrypted value, or null if none is stored under the key
     */
    byte[] decryptAndGet(Context context, String key);
}
