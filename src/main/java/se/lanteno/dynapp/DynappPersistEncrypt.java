/*
 * Encrypts byte arrays with AES/CBC/PKCS5Padding into the private "persdata" preferences and
 * decrypts them on request. The key comes from PBKDF2 over the installation identifier from
 * AppConfig, salted with 8 random bytes that getOctetSalt creates once and keeps under the
 * preference key "a". Each caller key owns two entries, key + "IV" and key + "text", which
 * encryptAndPersist writes and decryptAndGet reads. Crypto failures are logged and swallowed, so
 * callers see either no new entries or a null result.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.d.a.a.c.a.a_2;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Stores encrypted data, with a randomly chosen salt that is stored in plain text.
public class DynappPersistEncrypt implements PersistEncrypted {

    private static final String TAG = DynappPersistEncrypt.class.getSimpleName();

    public static final String PERSISTDATA = "persdata";


    /**
     * Returns the salt used by every key derivation, generating and committing 8 random bytes on
     * the first call. If SHA1PRNG is unavailable the result is null and nothing is stored, so the
     * next call tries again.
     */
    private byte[] getOctetSalt(Context aContext) {

        final SharedPreferences pers = aContext.getSharedPreferences(PERSISTDATA, Context.MODE_PRIVATE);
        byte[] res = null;
        if (!pers.contains("a")) {
            try {
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                byte[] bytes = new byte[8];
                random.nextBytes(bytes);
                // store
                String b64 = a_2.b(bytes);
                // The salt is committed before the bytes are returned, so any salt used to encrypt
                // is already on disk; a lost salt would make the next call create a new one, and
                // every later key would then differ from the key that wrote the existing entries.
                pers.edit()
                    .putString("a", b64)
                    .commit();

                res = bytes;

            } catch (NoSuchAlgorithmException e) {
               Log.e(TAG, "No algorithm", e);
            }
        } else {
            final String b64 = pers.getString("a", "thisiswrong");
            res = a_2.a(b64.getBytes());
        }
        return res;
    }


    /**
     * Derives a 256-bit key with PBKDF2-HMAC-SHA1 over 65536 iterations. The same installation
     * identifier and salt always yield the same key, which is what lets decryptAndGet reproduce
     * the key used by encryptAndPersist. The derivation reruns on every encrypt and decrypt call.
     */
    private SecretKey getKey(Context aContext, String aSecret) throws NoSuchAlgorithmException,
        InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec spec = new PBEKeySpec(aSecret.toCharArray(), getOctetSalt(aContext), 65536, 256);
        SecretKey tmp = factory.generateSecret(spec);
        return new SecretKeySpec(tmp.getEncoded(), "AES");
    }


    @Override
    public void encryptAndPersist(Context aContext, String aKey, byte[] aCleartext) {
        final SharedPreferences pers = aContext.getSharedPreferences(PERSISTDATA, Context.MODE_PRIVATE);
        final AppConfig config = new AppConfig(aContext);
        final String secret = config.getInstallationIdentifier();

        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is supplied, so the provider picks a random one; it has to be read back from
            // the cipher parameters because decryption needs the same IV.
            c.init(Cipher.ENCRYPT_MODE, getKey(aContext, secret));
            AlgorithmParameters params = c.getParameters();
            IvParameterSpec spec = params.getParameterSpec(IvParameterSpec.class);
            byte[] iv = spec.getIV();

            // With PKCS5 padding the ciphertext is the cleartext rounded up to the next multiple
            // of 16 bytes, always adding at least one byte: 20 bytes become 32, and 16 bytes also
            // become 32.
            final byte[] encrypted = c.doFinal(aCleartext);

            final String ivb = a_2.b(iv);
            final String textb = a_2.b(encrypted);
            // IV and ciphertext go through one editor and one commit, and only after doFinal
            // succeeded; a second call with the same aKey replaces both.
            pers.edit().putString(aKey + "IV", ivb).putString(aKey + "text", textb).commit();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No algorithm", e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid KeySpec", e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding", e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid Key", e);
        } catch (InvalidParameterSpecException e) {
            Log.e(TAG, "Invalid parameter spec", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size", e);
        }
    }


    /**
     * Returns null when no IV entry exists for aKey or when any decryption step fails. Only the IV
     * entry is checked before reading.
     */
    @Override
    public byte[] decryptAndGet(Context aContext, String aKey) {
        byte[] cleartext = null;
        final SharedPreferences pers = aContext.getSharedPreferences(PERSISTDATA, Context.MODE_PRIVATE);

        if (pers.contains(aKey + "IV")) {
            final AppConfig config = new AppConfig(aContext);
            final String secret = config.getInstallationIdentifier();

            final String ivstring = pers.getString(aKey + "IV", "dummy");
            final String textstring = pers.getString(aKey + "text", "dummy");

            final byte[] iv = a_2.a(ivstring.getBytes());
            final byte[] text = a_2.a(textstring.getBytes());

            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The key is rebuilt from the current installation identifier and stored salt; if
                // either differs from the values used when writing, the padding check usually
                // fails and null is returned.
                c.init(Cipher.DECRYPT_MODE, getKey(aContext, secret), new IvParameterSpec(iv));
                cleartext = c.doFinal(text);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "No algorithm", e);
            } catch (InvalidKeySpecException e) {
                Log.e(TAG, "Invalid KeySpec", e);
            } catch (NoSuchPaddingException e) {
                Log.e(TAG, "No such padding", e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid Key", e);
            } catch (BadPaddingException e) {
                Log.e(TAG, "Bad padding", e);
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "Illegal block size", e);
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(TAG, "Invalid algorithm parameter", e);
            }

        }

        return cleartext;
    }

}
