package se.lanteno.dynapp.sync;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data item.
 * 
 */
public class DataItem {

	private String name;
	private String etag;
	private SyncCategory category;
	private long size;

	/**
	 * Create DataItem from name and json meta data.
	 * 
	 * @param name
	 * @param meta
	 */
	public DataItem(String name, JSONObject meta) {
		this.name = name;
		// A missing etag becomes "". A missing or unknown "cat" falls back to TRANSACTION through
		// SyncCategory.parse. A missing size becomes 0.
		etag = meta.optString("etag", "");
		category = SyncCategory.parse(meta.optString("cat"));
		size = meta.optLong("size", 0);
	}

	/**
	 * Create DataItem from name and etag.
	 * 
	 * @param name
	 * @param etag
	 */
	public DataItem(String name, String etag) {
		this.name = name;
		this.etag = etag;
		// An entry that holds only an etag string is always treated as a transaction item with
		// unknown size.
		category = SyncCategory.TRANSACTION;
		size = 0;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the syncCategory
	 */
	public SyncCategory getCategory() {
		return category;
	}

	/**
	 * Gets the etag
	 * 
	 * @return etag
	 */
	public String getEtag() {
		return etag;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Sets the etag
	 */
	public void setEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * Create a JSON representation of a DataItem with etag, category and size.
	 * 
	 * @return the JSON meta data
	 * @throws IOException
	 */
	public JSONObject jsonMeta() throws IOException {
		try {
			JSONObject entry = new JSONObject();
			entry.put("etag", etag);
			if (category != null) {
				entry.put("cat", category.value());
			}
			// A size of 0 or less is left out, and reading it back gives 0 again.
			if (size > 0) {
				entry.put("size", size);
			}
			return entry;
		} catch (JSONException ex) {
			// JSON failures are rethrown as IOException, so callers handle one exception type.
			throw new IOException("Failed to serialize index: " + ex);
		}
	}

	@Override
	public String toString() {
		return "{\"name\": \"" + name + "\", \"etag\": \"" + etag + "\", \"size\": \"" + size + "\"}";
	}
}
