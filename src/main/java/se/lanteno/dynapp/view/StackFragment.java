/*
 * Places one child fragment per entry of the configuration's stack array into the stackContainer
 * view, each created with CONTAINED affinity and tagged with a random UUID. The tags are kept in
 * order in transactionTags and saved in the instance state, so after re-creation addFragments
 * finds restored children by tag and adds only the missing ones. A group change runs
 * removeFragments over the saved tags, clears them, reloads the stack and adds it again.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.as;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;

/**
 * Stack fragment shows a configured stack of views, each added to the stack container
 * as a child fragment with CONTAINED affinity.
 */
public class StackFragment extends DynappBaseFragment {
	private static final String TAG = StackFragment.class.getSimpleName();
	
	private JSONArray stack = null;
	
	/**
	 * Raw list of String tags; entry i belongs to stack item i, and the list is saved under
	 * transactionTags.
	 */
	private ArrayList transactionTags = new ArrayList();

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList transactionTags = null;
		if (savedInstanceState != null) {
			transactionTags = (ArrayList) savedInstanceState.getSerializable("transactionTags");
		}
		// A saved list replaces the empty one only when present, so first creation starts with no
		// tags.
		if (transactionTags != null) {
			this.transactionTags = transactionTags;
		}
		loadConfiguration();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("transactionTags", transactionTags);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Load stack configuration
	 */
	private void loadConfiguration() {
		DataProvider dp = new DataProvider(getActivity(), contentGroup);
		try {
			JSONObject configuration = getDynappAction().getConfiguration(dp);		
			stack = configuration.getJSONArray("stack");
		} catch (Exception e) {
			Log.e(TAG, "Failed to load configuration", e);
			stack = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.stack, (ViewGroup) root.findViewById(R.id.content), true);
		addFragments();
		return addHeaderAndFooter(root);
	}
	
	/**
	 * Add the initial stack fragments, only add fragments if they are not already existing
	 */
	private void addFragments() {
		if (stack != null) {
			for (int i = 0; i < stack.length(); i++) {
				try {
					String tag = null;
					if (transactionTags.size() > i) {
						tag = (String) transactionTags.get(i);
					}
					Fragment contentFragment = null;
					// A restored tag whose fragment is still found is skipped; a restored tag with
					// no fragment is reused for the new child, and an index past the saved tags
					// gets a fresh UUID.
					if (tag != null) {
				    	contentFragment = getChildFragmentManager().a(tag);						
					} else {
						tag = UUID.randomUUID().toString();
					}
					// Only add new fragment if it does not already exist
					if (contentFragment == null) {
						JSONObject fragment = stack.getJSONObject(i);
						String action = fragment.getString("action");
						// The parameter falls back from parameter to config to content, then to an
						// empty string; for {"action":"x","config":"c"} it is c.
						String parameter = fragment.optString("parameter", 
								fragment.optString("config", fragment.optString("content")));
						addView(R.id.stackContainer, action, parameter, tag);
					}
				} catch (JSONException e) {
					Log.e(TAG, "Unable to add view " +  stack.opt(i), e);
				}
			}
		}
	}
	
	/**
	 * Remove all added fragments
	 */
	@SuppressWarnings("unchecked")
	private void removeFragments() {
		as childFragmentManager = getChildFragmentManager();
		for (String tag : (ArrayList<String>) transactionTags) {
			Fragment fragment = childFragmentManager.a(tag);
			if (fragment != null) {
				childFragmentManager.a()
					.a(fragment)
					.b();
			}
		}
		// Clearing makes the next addFragments pass generate new UUID tags for every item.
		transactionTags.clear();
	}
	
	@SuppressWarnings("unchecked")
	private void addView(int containerViewId, String action, String parameter, String tag) {
		Fragment contentFragment = UIBuilderFactory.getInstance(getActivity()).createFragment(action, parameter, null, ViewAffinity.CONTAINED);
		// The tag is recorded for every stack item so entry i stays aligned with stack item i.
		if (!transactionTags.contains(tag)) {
			transactionTags.add(tag);
		}
		if (contentFragment != null) {
			getChildFragmentManager().a().a(containerViewId, contentFragment, tag).b();
		}
	}
	
	@Override
	public void onGroupChanged(String group) {
		// Tags are handled before the configuration is reloaded, since the new stack may have a
		// different number of items.
		removeFragments();
		loadConfiguration();
		addFragments();
	}
}
