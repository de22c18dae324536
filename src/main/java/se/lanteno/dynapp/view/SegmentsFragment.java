/*
 * Builds a paged screen from the configuration's "views" array. ViewAdapter lazily turns each
 * entry into a child fragment, and a segmented radio group in the action bar shows one button per
 * entry. Buttons and pages are kept in step by index: a click moves the pager, and onPageSelected
 * checks the matching button. Menu entries from "menu" (an inline array or a path read through the
 * data provider) are added with id index + 1 and dispatched back to the parsed list. onCreateView
 * must assign viewPager before updateContent and updateToolbar run.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.as;
import android.support.v4.app.bg;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ar;
import android.support.v4.view.du;
import android.support.v7.app.ae;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.he;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.OnBackPressedListener;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.menu.MenuItem;
import se.lanteno.dynapp.views.SegmentedRadioButton;
import se.lanteno.dynapp.views.SegmentedRadioGroup;

public class SegmentsFragment extends DynappBaseFragment implements du {
	final static String TAG = SegmentsFragment.class.getSimpleName();

	private ViewAdapter adapter;
	/**
	 * Parsed menu entries; entry i belongs to the menu item whose id is i + 1.
	 */
	private List items;

	ViewPager viewPager;
	SegmentedRadioGroup segmentedGroup;

	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		JSONObject config = getConfiguration();
		if (config != null) {
			JSONArray menuArray = null;
			try {
				// When "menu" is not an array, the catch reads it as a path whose contents the
				// data provider returns as JSON text.
				menuArray = config.getJSONArray("menu");
			} catch (JSONException e) {
				try {
					String menuPath = config.getString("menu");
					menuArray = new JSONArray(getDataProvider().getString(menuPath));
				} catch (JSONException e1) {
					// Neither an array nor a readable path, so no configured entries are added.
					return;
				} catch (IOException e1) {
					Log.e(TAG, "Could not load menu from file", e1);
					return;
				}
			}
			
		    items = MenuItem.parse(getActivity(), menuArray);
		    ContentBinder binder = new ContentBinder(new ArrayList());
			binder.setOriginAffinity(getDynappAction().getAffinity());
		    for (int i = 0; i < items.size(); i++) {
		    	MenuItem item = (MenuItem) items.get(i);
				// Ids are offset by one (entry 0 gets id 1); onOptionsItemSelected subtracts the
				// one back.
				android.view.MenuItem menuItem = menu.add(Menu.NONE, i + 1, Menu.NONE, item.getTitle());

				try {
					menuItem.setIcon(binder.getImage(getActivity(), item.getIcon()));
				} catch (IOException e) {
					// The item is still added, with its title but without an icon.
					Log.e(TAG, "Could not load icon for item: " + item, e);
				}
		    	ar.a(menuItem, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    }
		}

	}

	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Example: id 3 gives index 2; ids outside 1..items.size() fall through to the base class.
		int index = item.getItemId() - 1;
		if (items != null && index >= 0 && index < items.size()) {
			MenuItem menuItem = (MenuItem) items.get(index);
			return menuItem.handle(getActivity(), getOriginAffinity());
		}
		return super.onOptionsItemSelected(item);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The segments layout is attached inside the base view's content container.
		View segments = inflater.inflate(R.layout.segments, (ViewGroup) view.findViewById(R.id.content), true);
		viewPager = (ViewPager) segments.findViewById(R.id.viewPager);
		// Page changes are routed to onPageSelected so the segmented buttons follow swipes.
		viewPager.setOnPageChangeListener(this);
		// updateContent needs viewPager set above; it gives the pager its adapter and start page.
		updateContent();
		updateToolbar();
		setHasOptionsMenu(true);

		return addHeaderAndFooter(view);
	}

	private void updateToolbar() {
		// remove old view
		Toolbar toolbar = getActionBarToolbar();
		// Removing the earlier controller keeps repeated calls from adding a second group to the
		// toolbar.
		View oldView = toolbar.findViewById(R.id.segmentedController);
		if (oldView != null) {
			toolbar.removeView(oldView);
		}

		// add new view
		boolean success = false;
		JSONObject config = getConfiguration();
		if (config != null) {
			try {
				// Buttons are at least 70dp wide and 33dp tall with 5dp padding, so icons are
				// resized to fit 23dp by 60dp (converted to pixels).
				int padding = UI.dpToPx(getActivity(), 5);
				int height = UI.dpToPx(getActivity(), 33);
				int width = UI.dpToPx(getActivity(), 70);
				JSONArray views = config.getJSONArray("views");
				int size = views.length();
				if (size == 0) {
					// An empty array returns before success is set, so no controller is added and
					// nothing is logged.
					return;
				}
				ContentBinder binder = new ContentBinder(new ArrayList());
				binder.setOriginAffinity(getOriginAffinity());
				segmentedGroup = new SegmentedRadioGroup(getActivity());
				segmentedGroup.setId(R.id.segmentedController);
				segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < size; i++) {
					JSONObject item = views.getJSONObject(i);
					
					Drawable icon = null;
					String iconName = item.optString("icon");
					if (!TextUtils.isEmpty(iconName)) {
						try {
							icon = binder.getImage(getActivity(), iconName);
							
							// Resize the icon
							icon = UI.resizeDrawable(getResources(), icon, height - (padding * 2), width - (padding * 2));
						} catch (IOException e) {
							Log.e(TAG, "Could not load iconName", e);
						}
					}
					
					RadioButton btn = new SegmentedRadioButton(getActivity());
					// The id equals the page index; the click handler uses the button's position
					// in the group instead.
					btn.setId(i);
					btn.setButtonDrawable(android.R.color.transparent);
					if (icon != null) {
						SegmentedRadioButton segmentedRadioButton = (SegmentedRadioButton) btn;
						segmentedRadioButton.setIconDrawable(icon);
						// An icon takes precedence; the title is only used when no icon loaded.
						segmentedRadioButton.setText("");
					} else {
						btn.setText(ValueResolver.getValue(getActivity(), item.optString("title"), null));
					}
					// updateContent picks the start page from the same flag, taking the first
					// flagged entry.
					if (item.optBoolean("default", false)) {
						btn.setChecked(true);
					}
					btn.setPadding(padding, 0, padding, 0);
					btn.setGravity(Gravity.CENTER);
					btn.setMinHeight(height);
					btn.setMinWidth(width);

					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Buttons are added in array order, so the child position equals the
							// page index.
							int index = segmentedGroup.indexOfChild(v);
							viewPager.a(index, true);
						}
					});

					segmentedGroup.addView(btn);
				}
				// Runs once every button is in the group.
				segmentedGroup.updateBackground();
				segmentedGroup.setGravity(Gravity.CENTER);
				((ae) getActivity()).getSupportActionBar()
						.a(segmentedGroup,
								new he(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				// A JSONException (no "views" array or a non-object entry) skips this and is
				// logged below; a group left half-built is not added to the action bar.
				success = true;
			} catch (JSONException e) {
				// reported below
			}
		}
		
		if (!success) {
			Log.e(TAG, "No views defined");
		}
	}

	private void updateContent() {
		JSONObject config = getConfiguration();
		if (config == null) {
			Log.w(TAG, "Views are not configured");
			// With null views the adapter reports zero pages.
			adapter = new ViewAdapter(this, getActivity(), getChildFragmentManager(),
					null);
			viewPager.setAdapter(adapter);
		} else {
			JSONArray views = config.optJSONArray("views");
			adapter = new ViewAdapter(this, getActivity(), getChildFragmentManager(),
					views);
			viewPager.setAdapter(adapter);
			// Rebuilds the options menu so onCreateOptionsMenu reads the current configuration.
			getActivity().supportInvalidateOptionsMenu();
			int defaultItem = 0;
			if (views != null) {
				// The first flagged entry wins, e.g. entries 1 and 3 both flagged gives page 1;
				// entries that are not objects are skipped.
				for (int i = 0; i < views.length(); i++) {
					try {
						JSONObject view = views.getJSONObject(i);
						boolean isDefault = view.optBoolean("default", false);
						if (isDefault) {
							defaultItem = i;
							break;
						}
					} catch (JSONException e) {
						// Fall through
					}
				}
			}

			// defaultItem stays 0 when no entry is flagged.
			viewPager.a(defaultItem, false);
		}
	}

	public boolean onBackPressed() {
		// getFragment returns null when the page was never created or its fragment was collected;
		// that case goes to the base class.
		Fragment activeFragment = adapter.getFragment(viewPager.getCurrentItem());
		if (activeFragment instanceof OnBackPressedListener)
			return ((OnBackPressedListener )activeFragment).onBackPressed();
		else
			return super.onBackPressed();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int nr) {
		// Only moves the pager when it is not already on nr.
		if (viewPager.getCurrentItem() != nr) {
			viewPager.a(nr, true);
		}

		if (segmentedGroup != null) {
			// Button count matches page count because both come from the same "views" array.
			RadioButton activeButton = (RadioButton) segmentedGroup.getChildAt(nr);
			if (!activeButton.isChecked()) {
				activeButton.setChecked(true);
			}
		}
	}

	@Override
	protected boolean displayBehindActionbar() {
		return true; // Always display behind the actionbar
	}

	public static class Creator implements ViewCreator {
		
		public Creator() {
		}
		
		public SegmentsFragment create(Action a) {
			SegmentsFragment segmentsFragment = new SegmentsFragment();
			segmentsFragment = (SegmentsFragment) prepareFragment(segmentsFragment, a);
		
			return segmentsFragment;
		}
		
		public ViewAffinity defaultAffinity() {
			// Segment screens default to the master pane.
			return ViewAffinity.MASTER;
		}
	}

	/**
	 * Adapter that builds each page fragment from its "views" entry and remembers it by position.
	 */
	static class ViewAdapter extends bg {

		private final Context context;
		private final JSONArray views;
		/**
		 * Weak references let onBackPressed find a page's fragment without keeping it alive.
		 */
		private final SparseArray<WeakReference<Fragment>> fragments;
		final SegmentsFragment segmentsFragment;

		public ViewAdapter(SegmentsFragment segmentsFragment, Context context,
				as fm, JSONArray views) {
			super(fm);
			this.segmentsFragment = segmentsFragment;

			this.views = views;
			this.context = context;
			fragments = new SparseArray<WeakReference<Fragment>>();
		}

		public Fragment getFragment(int position) {
			WeakReference<Fragment> wrf = fragments.get(position);
			return wrf != null ? wrf.get() : null;
		}

		@Override
		public Fragment getItem(int position) {
			// Every page inherits the affinity of this fragment's action.
			ViewAffinity viewAffinity = segmentsFragment.getDynappAction().getAffinity();
			Fragment result = null;
			try {
				// Parse the descriptor
				Action descriptor = new Action.Builder()
								.fromJson(segmentsFragment.getActivity(), views.getJSONObject(position), null)
								.setAffinity(viewAffinity)
								.build(context);

				// Create the view
				result = UIBuilderFactory.getInstance(context).createFragment(descriptor);
			} catch (JSONException e) {
				Log.e(SegmentsFragment.TAG, "Could not create fragment: " + views.opt(position), e);
				// Fall through
			}
			// Fall back to an empty fragment
			if (result == null) {
				// Used after a JSON error or when the factory returns null, so getItem never
				// returns null.
				result = EmptyFragment.newInstance(viewAffinity);
			}
			// Replaces any earlier reference kept for this position.
			fragments.put(position, new WeakReference<Fragment>(result));
			return result;
		}

		@Override
		public int getCount() {
			return views != null ? views.length() : 0;
		}
	}
}
