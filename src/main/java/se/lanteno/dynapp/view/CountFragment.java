/*
 * Shows how many items the current content list holds, inside a clickable, themed wrapper placed
 * in the base fragment's content area. onCreateView inflates the count layout and wires the
 * wrapper's click to an action built from the configuration's "action" object. It then applies the
 * theme and fills in the count and bindings. updateContent runs again on every group change, so
 * the number and bindings follow the new content. The nested Creator builds and prepares
 * instances, with a detail affinity by default.
 */
package se.lanteno.dynapp.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.ContentList;

public class CountFragment extends DynappBaseFragment {

	private static final String TAG = CountFragment.class.getSimpleName();

	private LinearLayout wrapper;
	private TextView countView;
	private int count;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup contentView = (ViewGroup)baseView.findViewById(R.id.content);
		
		// With attach set to true the layout is added to the content container and the container
		// itself is returned, so the lookups below search inside it.
		View view = inflater.inflate(R.layout.count, contentView, true);
		
		wrapper = (LinearLayout) view.findViewById(R.id.countWrapper);
		wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get the configuration
				JSONObject config = getConfiguration();
				// Without a configuration a click does nothing, and updateContent also removes
				// this listener in that case.
				if (config != null) {
					JSONObject actionConfig = config.optJSONObject("action");
					
					new Action.Builder().fromJson(getActivity(),
							actionConfig,
							getContentObject()).buildAndHandle(getActivity());
				}
			}
		});
		countView = (TextView) view.findViewById(R.id.count);
		
		// Both calls use wrapper and countView, so they must stay after the lookups above.
		applyTheme();
		updateContent();
		
		return addHeaderAndFooter(baseView);
	}

	private void applyTheme() {
		Theme theme = getTheme();
		ThemeHelper helper = new ThemeHelper(getActivity(), theme, wrapper);
		helper.themeTextView(R.id.count, "countItems");
		helper.themeTextView(R.id.label, "countLabel");
		
		Drawable bg = theme.getBackground(getActivity(), backgroundColorKey());
		UI.setBackground(wrapper, bg);
	}
	
	private void updateContent() {
		ContentList list = getContentList();
		// Reset before counting so a missing list shows 0 rather than the previous group's count.
		count = 0;
		
		if (list != null) {
			count = list.size();
		}
		
		countView.setText("" + count);

		try {
			JSONObject config = getConfiguration();
			if (config != null) {
				// Create list of bindings from configuration
				ContentBinder binder = new ContentBinder(config.getJSONArray("bindings"));
				binder.setOriginAffinity(getOriginAffinity());
				binder.bind(getActivity(), wrapper, getContentObject());
			} else {
				wrapper.setOnClickListener(null);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Could not load bindings", e);
		}
	}
	
	@Override
	public void onGroupChanged(String contentKey) {
		super.onGroupChanged(contentKey);
		
		updateContent();
	}
	
	public static class Creator implements ViewCreator {

		@Override
		public CountFragment create(Action action) {
			CountFragment fragment = new CountFragment();
			return (CountFragment) prepareFragment(fragment, action);
		}
		
		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}

}
