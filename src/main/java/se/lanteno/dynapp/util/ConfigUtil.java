package se.lanteno.dynapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.group.BaseChildAttributes;
import se.lanteno.dynapp.content.ContentList;

public final class ConfigUtil {

	private ConfigUtil() {
	}

	/**
	 * The "contentprovider" data link of a view configuration, or null (the default provider) when
	 * the configuration is null or has none.
	 */
	public static String contentProviderType(JSONObject config) {
		return config != null ? config.optString("contentprovider", null) : null;
	}

	/**
	 * The distinct non-empty cell names that the layout's cell binding under the key resolves to
	 * for the items, in first-seen order.
	 */
	public static List<String> getAllUsedCells(Context context, ContentList items, JSONObject layoutConfig, String key) {
		List<String> cells = new ArrayList<String>();
		String binding = layoutConfig.optString(key);
		if (!TextUtils.isEmpty(binding) && items != null) {
			JSONObject source = ValueResolver.convertSourceFormat(binding);
			for (int i = 0; i < items.size(); i++) {
				String cell = ValueResolver.getValue(context, source, items.get(i));
				if (!TextUtils.isEmpty(cell) && !cells.contains(cell)) {
					cells.add(cell);
				}
			}
		}
		return cells;
	}

	public static String getItemContentKey(JSONObject config) {
		return config.optString("itemcontentkey", "items");
	}

	/**
	 * "vertical" gives LinearLayout.VERTICAL; anything else, horizontal.
	 */
	public static int getOrientation(JSONObject config) {
		return "vertical".equals(config.optString("orientation")) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
	}

	/**
	 * The orientation across the configured one.
	 */
	public static int getInnerOrientation(JSONObject config) {
		return getOrientation(config) == LinearLayout.HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
	}

	/**
	 * "gravity" as space-separated words (top, bottom, left, right, center_horizontal,
	 * center_vertical, center), e.g. "bottom right"; left and top when missing.
	 */
	public static int resolveGravity(JSONObject config) {
		return BaseChildAttributes.resolveGravity(config.optString("gravity"));
	}

	/**
	 * An inline "{...}" configuration or the data item of that name; null when empty or unreadable.
	 */
	public static JSONObject loadConfig(DataProvider dataProvider, String nameOrJson) {
		if (TextUtils.isEmpty(nameOrJson)) {
			return null;
		}
		try {
			return new JSONObject(nameOrJson.startsWith("{") ? nameOrJson : dataProvider.getString(nameOrJson));
		} catch (Exception e) {
			return null;
		}
	}
}
