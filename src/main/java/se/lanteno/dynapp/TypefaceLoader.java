/*
 * Loads every file in the assets' fonts folder once as a Typeface keyed by its file name, so font
 * definitions can look typefaces up by name through get.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {
	private Map available = new HashMap();
	public TypefaceLoader(Context context) throws IOException {
		String[] assets = Arrays.asList(context.getResources().getAssets().list("fonts")).toArray(new String[] {});
		for (String asset : assets) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" +  asset);
			if (typeface != null) {
				available.put(asset, typeface);
			}
		}
	}
	
	/**
	 * Returns null for names not found in that folder.
	 */
	public Typeface get(String key) {
		return (Typeface) available.get(key);
	}
}
