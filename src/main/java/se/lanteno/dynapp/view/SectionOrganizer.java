/*
 * Works out the section label that groups a content item in a list. An explicit "section" source
 * object takes precedence over the plain "sectionkey" field. If the value is missing, the
 * "sectionfallback" source is resolved instead. If that yields null, a string resource is used.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.NoValueException;

public class SectionOrganizer {
	private static final String TAG = SectionOrganizer.class.getSimpleName();

	private Context context;
	private JSONObject section;
	private String sectionKey;
	private JSONObject fallback;

	public SectionOrganizer(Context context, JSONObject config) {
		this.context = context;
		this.section = config.optJSONObject("section");
		// optString yields an empty string when the key is absent, which shouldUseSections treats
		// as meaning no key.
		this.sectionKey = config.optString("sectionkey");
		this.fallback = resolveSectionFallback(config);
	}

	public String getSectionValue(Content content) {
		String sectionValue;
		try {
			if (section != null) {
				sectionValue = ValueResolver.getValue(context, section, content);
			} else {
				sectionValue = content.getString(sectionKey);
			}
		} catch (NoValueException e) {
			sectionValue = ValueResolver.getValue(context, fallback, content);
		}
		
		if (sectionValue == null) {
			sectionValue = context.getResources().getString(R.string.section_fallback_value);
			Log.i(TAG, "Using default fallback value for section");
		}
		return sectionValue;
	}

	protected JSONObject resolveSectionFallback(JSONObject config) {
		String fallbackString = config.optString("sectionfallback", null);
		// The fallback string is converted into the same source-object form that ValueResolver
		// reads for "section".
		return ValueResolver.convertSourceFormat(fallbackString);
	}

	public boolean shouldUseSections() {
		return !TextUtils.isEmpty(sectionKey) || section != null;
	}
}
