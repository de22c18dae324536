/*
 * Loads and shows a tooltip for a DynappBaseFragment in two steps. The background step reads the
 * tooltip's content list and picks which item to display, keeping both in fields. The UI-thread
 * step then builds the view, binds it to that item and slides it into the fragment's tooltipFrame.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.helper.TooltipHelper;
import se.lanteno.dynapp.util.JSONUtil;

	/**
	 * Holds one tooltip run; content and cellIndex are set in doInBackground and only read in
	 * onPostExecute.
	 */
	class DynappBaseFragment$LoadTooltipTask extends AsyncTask<JSONObject, Void, JSONObject> {

		final DynappBaseFragment fragment;
		DataProvider dataProvider;
		ContentList content;
		int cellIndex;
		Context context;

		public DynappBaseFragment$LoadTooltipTask(DynappBaseFragment fragment, Context context, DataProvider dataProvider) {
			this.fragment = fragment;
			this.dataProvider = dataProvider;
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject tooltip = null;
			if (params.length > 0) {
				tooltip = params[0];
				// Only the first parameter is used; with no parameters nothing loads and null is
				// returned.
				content = TooltipHelper.loadTooltipContent(tooltip, dataProvider);
				// A null list counts as size 0, so TooltipHelper chooses an index among zero
				// items.
				cellIndex = TooltipHelper.getNextDisplayedIndex(context, tooltip, content != null ? content.size() : 0);
			}
			return tooltip;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			JSONObject layout = result.optJSONObject("layout");
			String cell = null;
			int height = -1;
			if (layout != null) {
				cell = layout.optString("cell");
				height = layout.optInt("height", -1);
			}
			Content itemContent = null;
			// An index past the end leaves itemContent null, so the view is bound with no item.
			if (content != null && cellIndex < content.size()) {
				itemContent = content.get(cellIndex);
			}
			ContentBinder binder;
			boolean hasDefaultLayout = false;
			// With no "layout.cell" the built-in tooltip cell is used, and the default layout flag
			// is true only when "icon" is also empty. A configured cell instead takes its binder
			// from "itembindings".
			if (TextUtils.isEmpty(cell)) {
				cell = "cell-tooltip-default";
				String icon = result.optString("icon");
				hasDefaultLayout = TextUtils.isEmpty(icon);
				binder = TooltipHelper.getDefaultTooltipBinder(fragment.getActivity(), itemContent, result, hasDefaultLayout, icon);
			} else {
				JSONArray bindings = JSONUtil.getJSONArray(result, "itembindings");
				binder = new ContentBinder(bindings);
			}
			// The view is inflated with tooltipFrame as its parent, falling back to
			// R.layout.tooltip, and then added to the frame.
			View tooltipView = UIBuilderFactory.getInstance(context).createView(context, fragment.tooltipFrame, cell, R.layout.tooltip, binder, itemContent, null);
			fragment.tooltipFrame.addView(tooltipView);
			// The tooltip frame takes full width and the layout's height in dp, if given, with its
			// gravity taken from the tooltip configuration.
			fragment.tooltipFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? UI.dpToPx(context, height) : ViewGroup.LayoutParams.WRAP_CONTENT, TooltipHelper.getTooltipLayoutGravity(result)));
			// Actions and the slide-in animation come after the view and frame layout are in
			// place, since both work on tooltipView and tooltipFrame.
			TooltipHelper.setTooltipActions(context, result, itemContent, hasDefaultLayout, tooltipView, fragment.tooltipFrame);
			TooltipHelper.slideInWithAnimation(fragment.tooltipFrame, result);
		}
	}
