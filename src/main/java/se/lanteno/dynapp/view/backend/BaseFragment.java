/*
 * Abstract base that inflates a subclass's layout into the R.id.content container of the parent's
 * view and then calls onViewInflated before headers and footers are added. onCreate reads the
 * action's selection and builds two content binders from the "bindings" and "itembindings"
 * configuration; onGroupChanged rebuilds them. The remaining getters read configuration values
 * with fixed defaults.
 */
package se.lanteno.dynapp.view.backend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.view.DynappBaseFragment;

/**
 * BaseFragment that inflates a subclass layout into the content area and reads parameters from the configuration.
 */
public abstract class BaseFragment extends DynappBaseFragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	private ContentBinder binder;
	private ContentBinder itemBinder;
	private Content selection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selection = getDynappAction().getSelectionAsContent();
		updateBinders();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup content = (ViewGroup)contentView.findViewById(R.id.content);
		final View view = inflater.inflate(getLayout(), content, false);
		content.addView(view, content.getChildCount());

		onViewInflated(view, savedInstanceState);

		return addHeaderAndFooter(contentView);
	}


	protected abstract int getLayout();

	protected abstract void onViewInflated(View contentView, Bundle savedInstanceState);

	/**
	 * Both binders get the origin affinity. When a configuration exists but lacks a key,
	 * optJSONArray passes null to the binder.
	 */
	private void updateBinders() {
		final JSONObject configuration = getConfiguration();
		binder = new ContentBinder(configuration != null ? configuration.optJSONArray("bindings") : new JSONArray());
		binder.setOriginAffinity(getOriginAffinity());
		itemBinder = new ContentBinder(configuration != null ? configuration.optJSONArray("itembindings") : new JSONArray());
		itemBinder.setOriginAffinity(getOriginAffinity());
	}

	protected Content getSelection() {
		return selection;
	}

	protected String getBackend() {
		final JSONObject configuration = getConfiguration();
		String backend = "default";
		// optString with a null fallback returns null only when the key is absent, so "default" is
		// used then or when there is no configuration.
		if (configuration != null && configuration.optString("backend", null) != null) {
			backend = configuration.optString("backend");
		}
		return backend;
	}

	@Override
	public String getItemContentKey() {
		final JSONObject configuration = getConfiguration();
		// Falls back to "items", the key both readers in the list fragment look under.
		return configuration == null ? "items" : configuration.optString("itemcontentkey", "items");
	}

	protected JSONArray arrayFromConfiguration(String key) {
		final JSONObject configuration = getConfiguration();
		return configuration == null ? null : configuration.optJSONArray(key);
	}

	@Override
	public void onGroupChanged(String newGroup) {
		super.onGroupChanged(newGroup);
		updateBinders();
	}
}
