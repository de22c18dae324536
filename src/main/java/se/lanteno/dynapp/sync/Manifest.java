package se.lanteno.dynapp.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.local.LocalCache;

/**
 * Manifest, used to hold some meta information about local files in data package.
 * 
 */
public class Manifest {

	private static final String LOG = Manifest.class.getSimpleName();
	/**
	 * Keyed by item name.
	 */
	private Map dataItemIndex = new HashMap();
	private String etag;

	/**
	 * Loads the locally stored manifest, or an empty one if it can not be read.
	 * 
	 * @param context
	 * @return the manifest
	 */
	public static Manifest loadLocal(Context context) throws IOException {
		DataProvider local = new DataProvider(context);

		try {
			// Any read or parse failure gives an empty manifest with a null manifest etag.
			String manifest = local.getUnverifiedString(".manifest.json");
			Manifest m = new Manifest();
			m.populateIndex(manifest);
			m.loadLocalEtag(context);
			return m;
		} catch (IOException e) {
			Manifest m = new Manifest();
			return m;
		}

	}

	private void loadLocalEtag(Context context) {
		// The manifest etag lives in preferences, apart from the manifest file. persist(context,
		// true) is the only method shown that writes it.
		SharedPreferences localEtag = context.getSharedPreferences("dynapp.local.manifest.etag", Context.MODE_PRIVATE);
		etag = localEtag.getString("dynapp.local.manifest.etag", null);
	}

	/**
	 * Helper method to get the etag value from a {@link DataItem}.
	 * 
	 * @param item
	 *            the name of a DataItem.
	 * 
	 * @return the ETag for a dataitem or null.
	 */
	public String getEtag(String item) {
		DataItem dataItem = (DataItem)dataItemIndex.get(item);
		return dataItem != null ? dataItem.getEtag() : null;
	}

	/**
	 * Set etag value on a {@link DataItem}, adding the item if it is missing.
	 * 
	 * @param item
	 *            the name of a DataItem.
	 * @param etag
	 *            to be set
	 */
	public void setEtag(String item, String etag) {
		DataItem dataItem = (DataItem)dataItemIndex.get(item);
		if (dataItem != null) {
			dataItem.setEtag(etag);
		} else {
			// JSONObject.put with a null value removes the key, so a null etag gives the new item
			// an etag of "". The new item gets TRANSACTION and size 0.
			JSONObject entry = new JSONObject();
			try {
				entry.put("etag", etag);
			} catch (JSONException ex) {
				Log.e(LOG, "Failed to setEtag", ex);
			}
			dataItem = new DataItem(item, entry);
			dataItemIndex.put(item, dataItem);
		}
	}

	/**
	 * Adds or updates {@link DataItem}.
	 * 
	 * @param dataItem
	 *            to be added or updated
	 */
	public void update(DataItem dataItem) {
		dataItemIndex.put(dataItem.getName(), dataItem);
	}

	/**
	 * Remove {@link DataItem}s.
	 * 
	 * @param names
	 *            of files, will match the name of the {@link DataItem}s to remove.
	 */
	public void remove(Collection names) {
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			String name = (String)iterator.next();
			dataItemIndex.remove(name);
		}
	}

	/**
	 * Get all keys (e.g. file names).
	 * 
	 * @return names of files in manifest
	 */
	public Set getName() {
		// This is the map's live key view; removing from it removes items from the index.
		return dataItemIndex.keySet();
	}

	/**
	 * Get all {@link DataItem}s.
	 * 
	 * @return all {@link DataItem}s.
	 */
	public Collection getItems() {
		return dataItemIndex.values();
	}

	/**
	 * Add an If-None-Match header with the given etag value to a message.
	 * 
	 * @param message
	 *            to add etag header value to.
	 * @param etag
	 *            the etag value.
	 */
	public static void addIfNoneMatch(HttpMessage message, String etag) {
		// Adds quotes around the value; parseEtag strips them again, e.g. abc becomes "abc" and
		// then abc.
		message.setHeader("If-None-Match", "\"" + etag + "\"");
	}

	/**
	 * Parses the ETag header value of a message, without quotes.
	 * 
	 * @param message
	 * @return parsed etag
	 */
	public static String parseEtag(HttpMessage message) {
		if ((message != null) && (message.getFirstHeader("ETag") != null)) {
			// Every quote is removed, so a weak tag W/"abc" becomes W/abc.
			return message.getFirstHeader("ETag").getValue().replaceAll("\"", "");
		} else {
			return null;
		}
	}

	/**
	 * Populate index based on json meta data.
	 * 
	 * @param meta
	 * @throws IOException
	 */
	public void populateIndex(String meta) throws IOException {
		Map index = new HashMap();
		try {
			JSONObject json = new JSONObject(meta);
			JSONArray names = json.names();

			// names() is null for an empty object, so "{}" gives an empty index.
			if (names == null) {
				names = new JSONArray();
			}

			for (int i = 0; i < names.length(); ++i) {
				String name = names.optString(i, null);
				DataItem item;
				try {
					// A value may be a meta object or a bare etag string. A bare string becomes a
					// TRANSACTION item.
					item = new DataItem(name, json.getJSONObject(name));
				} catch (JSONException ex) {
					item = new DataItem(name, json.getString(name));
				}
				index.put(name, item);
			}
			// The index is swapped in only after every entry parsed, so a failure keeps the
			// previous index.
			this.dataItemIndex = index;
		} catch (JSONException ex) {
			throw new IOException("Failed to populate index: " + ex);
		}
	}

	/**
	 * @return the etag
	 */
	public String getManifestEtag() {
		return etag;
	}

	/**
	 * @param etag
	 *            the etag to set
	 */
	public void setManifestEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * Create a JSON representation of this index.
	 * 
	 * @return a serialized representation
	 * @throws IOException
	 */
	public String serialize() throws IOException {

		try {
			JSONObject index = new JSONObject();

			for (String name : (Set<String>)dataItemIndex.keySet()) {
				DataItem meta = (DataItem)dataItemIndex.get(name);
				index.put(name, meta.jsonMeta());
			}

			return index.toString();
		} catch (JSONException e) {
			throw new IOException("Failed to serialize index: " + e);
		}
	}

	public void persist(Context context) throws IOException {
		persist(context, false);
	}

	/**
	 * Persist this index to local cache.
	 * 
	 * @param context
	 * @param etag
	 *            whether the manifest etag is persisted as well
	 * @throws IOException
	 */
	public void persist(Context context, boolean etag) throws IOException {
		// The manifest file is written as UTF-8. The etag is written only on request.
		LocalCache.put(context, ".manifest.json", new ByteArrayInputStream(this.serialize().getBytes("UTF-8")));
		if (etag) {
			persistEtag(context);
		}
	}

	private void persistEtag(Context context) {
		SharedPreferences localEtag = context.getSharedPreferences("dynapp.local.manifest.etag", Context.MODE_PRIVATE);
		// apply() writes asynchronously, unlike the cache write above.
		localEtag.edit().putString("dynapp.local.manifest.etag", etag).apply();
	}

}
