/*
 * Reads app data files from LocalCache, choosing high-resolution variants on dense screens,
 * checking content signatures and registering read paths for group change broadcasts. Both
 * constructors compute the high-res flag once and build a SignatureVerifier; with the one-argument
 * form the group is null, so reads register nothing. getInputStream wraps the stream with its
 * stored signature and getString checks the bytes against it, while getUnverifiedString and the
 * manifest read in getEtag skip signatures.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.signature.Signature;
import se.lanteno.dynapp.signature.SignatureInputStream;
import se.lanteno.dynapp.signature.SignatureStore;
import se.lanteno.dynapp.signature.SignatureVerificationException;
import se.lanteno.dynapp.signature.SignatureVerifier;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;
import se.lanteno.dynapp.sync.Manifest;

public class DataProvider {

	private static final String LOG = DataProvider.class.getSimpleName();
	
	protected final Context context;
	private final String group;
	private Manifest manifest;
    /**
     * True on API 14 and later when the screen density is at least 200 dpi.
     */
    private boolean useHighResVersions = false;
    /**
     * Stays null if creation fails; the failure is only logged.
     */
    private SignatureVerifier signatureVerifier;


	public DataProvider(Context context) {
		this.context = context;
		this.group = null;
        this.useHighResVersions = shouldUseHighResVersions(context);
        createSignatureVerifier(context);
	}
	
	public DataProvider(Context context, String group) {
		this.context = context;
		this.group = group;
        this.useHighResVersions = shouldUseHighResVersions(context);
        createSignatureVerifier(context);
	}

	private void createSignatureVerifier(Context context) {
        try {
            signatureVerifier = new SignatureVerifier(context);
        } catch (IOException e) {
            Log.e(LOG, "Failed to create signature verifier", e);
        } catch (GeneralSecurityException e) {
            Log.e(LOG, "Failed to create signature verifier", e);
        }
    }

	public boolean available(String path) {
		return LocalCache.available(context, path);
	}
	
	public InputStream getInputStream(String path) throws IOException {
        if (useHighResVersions) {
            // Check if there exist a higher resolution of the target
            path = LocalCache.resolveHighestResolution(context, path);
        }
		listenFor(path);
        InputStream data = LocalCache.get(context, path, false);
        Signature signature = SignatureStore.getInstance(context).getSignature(path);
        return new SignatureInputStream(context, data, signature);
	}
	
	public String getString(String path) throws IOException {
		InputStream is = null;
		try {
			is = LocalCache.get(context, path, false);
            byte[] data = IO.toByteArray(is);
            Signature signature = SignatureStore.getInstance(context).getSignature(path);
            try {
                // Checks the full byte array before decoding, so a mismatch never returns text.
                signatureVerifier.verify(data, signature);
            } catch (SignatureVerificationException e) {
                // A mismatch forces an immediate sync of this path and rethrows; the outer catch
                // wraps it in an IOException.
                SyncStart.forceSyncNow(context, path);
                throw e;
            }

            String result = new String(data, "UTF-8");
            // Registered only after verification succeeds.
            listenFor(path);
            return result;
		
		} catch (Exception e) {
			throw (IOException) new IOException("Failed to access " + path).initCause(e);
		} finally {
			IO.closeQuietly(is);
		}
	}

    /**
     * Reads text with no signature check and no group registration.
     */
    public String getUnverifiedString(String path) throws IOException {
        InputStream is = null;
        try  {
            is = LocalCache.get(context, path, false);
            String result = IO.toString(is);
            return result;
        } finally {
            IO.closeQuietly(is);
        }
    }

	public File getPath(String path) throws FileNotFoundException {
		File result = new File(Bootstrap.getDataDir(context), path);
		// Fails when the file under the data directory is missing or unreadable, before any
		// listener is registered.
		if (!result.canRead()) {
			throw new FileNotFoundException(result.toString());
		}
		listenFor(path);
        return result;
	}
	
	public Uri getUri(String path) throws FileNotFoundException {
		// Resolves the high-res variant before getPath, so getUri and getInputStream pick the same
		// file.
		String highRes = useHighResVersions ? LocalCache.resolveHighestResolution(context, path) : path;
		return Uri.parse("file://" + getPath(highRes).toString());
    }
	
	public String getEtag(String path) throws IOException {
		// The manifest is read once per instance from .manifest.json, unverified, and reused for
		// later etag lookups.
		if (manifest == null) {
			manifest = new Manifest();
			String jsonString = getUnverifiedString(".manifest.json");
			manifest.populateIndex(jsonString);
		}
		return manifest.getEtag(path);
	}
	
	//
	// Group change support
	//
	public static void register(Context context, OnGroupChanged listener, String group) {
		GroupChangeBroadcast.register(context, listener, group);
	}
	
	public static void remove(Context context, String group) {
		GroupChangeBroadcast.remove(context, group);
	}
	
	public static void listenFor(Context context, String group, String path) {
		GroupChangeBroadcast.listenFor(context, group, path);
	}
	
	private void listenFor(String path) {
		// No-op without a group, and paths absent from the cache are not registered.
		if (group != null && available(path)) {
			GroupChangeBroadcast.listenFor(context, group, path);
		}
	}

    private boolean shouldUseHighResVersions(Context context) {
        // Below API 14 high-res variants are never used, whatever the screen.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? false : hasHighResScreen(context);
    }

    private boolean hasHighResScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // A 160 dpi mdpi screen falls below the threshold, while tvdpi at 213 and hdpi at 240 meet
        // it.
        return metrics.densityDpi >= 200;
    }
}
