/*
 * Copies bundled asset data into the local cache when isCurrent reports it out of date. isCurrent
 * returns false when the app config's forceBootstrap value differs from the one last saved in
 * preferences. Otherwise it returns true once a readable .manifest.json exists in the data
 * directory. A bootstrap copies each file under dynapp/data, loads the signature store from
 * dynapp/signatures.json, writes the manifest from assets or an empty serialized Manifest,
 * broadcasts the copied names as changed groups, and then saves the forceBootstrap value.
 * @SneakyThrows lets IOExceptions escape without a throws clause.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.signature.SignatureStore;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;
import se.lanteno.dynapp.sync.Manifest;

/**
 * Bootstrap utility; will unpack asset data into files.
 *
 */
public final class Bootstrap {

	private static final String LOG = Bootstrap.class.getSimpleName();

	private static final String TAG = Bootstrap.class.getSimpleName();

	/**
	 * Initializes the dynapp content moving assets to files.
	 *
	 * @param context  an Android context
	 */
	@SneakyThrows
	public static void bootstrap(Context context) {
		if (!isCurrent(context)) {
			AssetManager assets = context.getAssets();
			String assetPath = "dynapp/data";
			String[] files = assets.list(assetPath);
			for (String asset : files) {
				Log.d(LOG, "Copy dynapp asset: " + asset);
				// Each asset is stored under its bare file name, without the dynapp/data prefix.
				LocalCache.put(context, asset, assets.open(assetPath + "/" + asset));
			}
			// Signatures are bootstrapped from a fixed asset file.
			InputStream in = null;
			try {
				in = assets.open("dynapp/signatures.json");
				JSONObject bootStrap = new JSONObject(IO.toString(in));
				SignatureStore.getInstance(context).bootStrap(bootStrap);
				Log.d(LOG, "Updated signature store");
			} catch (JSONException e) {
				// A malformed signatures file becomes an IOException carrying the JSONException as
				// its cause; it leaves bootstrap before the manifest is written or the force value
				// saved.
				IOException io = new IOException("Failed to bootstrap signature store.");
				io.initCause(e);
				throw io;
			} finally {
				// Runs on failure too; in is null here if opening the asset failed.
				IO.closeQuietly(in);
			}

			try {
				InputStream manifestIn = assets.open("dynapp/manifest.json");
				Log.i(LOG, "Manifest in asset is: " + manifestIn);
				LocalCache.put(context, ".manifest.json", manifestIn);
			} catch (IOException e) {
				// A missing manifest asset makes open throw, and an empty Manifest serialized as
				// UTF-8 is written instead; a failure there is only logged.
				Log.i(LOG, "No manifest.json in assets, creating empty instead.");
				try {
					LocalCache.put(context, ".manifest.json", new ByteArrayInputStream(new Manifest().serialize().getBytes("UTF-8")));
				} catch (IOException e1) {
					Log.w(LOG, "Failed to create empty manifest.json.", e1);
				}
			}
			// Notify that the copied groups have been changed:
			String[] someDescriptorNames = files;
			// Passed as an empty array for the recipients argument.
			String[] recipients = new String[0];
			GroupChangeBroadcast.broadcast(context, someDescriptorNames, recipients);
			
			// Reached only when nothing above threw, so a failed bootstrap leaves the old value
			// saved and a forced bootstrap is tried again next time.
			updateForceBootstrap(context);
		} else {
			Log.d(LOG, "Assets up to date, bootstrap skipped.");
		}
	}

	/**
	 * Creates the directory on every call if needed; the mkdirs result is not checked.
	 */
	public static File getDataDir(Context context) {
		File root = context.getFilesDir();
		File dataDir = new File(root, "dynapp/data");
		dataDir.mkdirs();
		return dataDir;
	}

	protected static boolean isCurrent(Context context) {
		try {
			if (shouldForceBootstrap(context)) {
				Log.d(TAG, "Force bootstrap");
				return false;
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not read app config ignoring force bootstrap", e);
		}
		// Assets count as current once a manifest has been written:
		File manifest = new File(getDataDir(context), ".manifest.json");
		return manifest.canRead();
	}

	private static boolean shouldForceBootstrap(Context context) throws IOException {
		AppConfig config = AppConfig.readAppConfig(context);
		String forceBootstrap = config.getForceBootstrap();
		// Example: config value "2" with nothing saved gives true; after bootstrap saves "2" it
		// gives false until the config changes. A null config value never forces.
		return forceBootstrap != null && !forceBootstrap.equals(lastForceBootstrap(context));
	}

	private static String lastForceBootstrap(Context context) {
		SharedPreferences forceBootstrapPrefs = context.getSharedPreferences("forcebootstrap", Context.MODE_PRIVATE);
		return forceBootstrapPrefs.getString("forcebootstrap", null);
	}

	private static void updateForceBootstrap(Context context) throws IOException {
		AppConfig config = AppConfig.readAppConfig(context);
		SharedPreferences forceBootstrapPrefs = context.getSharedPreferences("forcebootstrap", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = forceBootstrapPrefs.edit();
		editor.putString("forcebootstrap", config.getForceBootstrap());
		// commit writes synchronously, so the new value is stored before bootstrap returns.
		editor.commit();
	}
}
