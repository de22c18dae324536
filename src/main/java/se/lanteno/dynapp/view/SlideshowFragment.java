/*
 * Runs a timed slideshow in a view switcher, showing either plain images located through the data
 * provider or per-item cells built by UIBuilderFactory from a "layout.cell" template.
 * loadConfiguration reads period, item bindings and the cell template in onCreateView and again on
 * group change. A Timer fires every period seconds and posts to a Handler, which calls
 * nextHeaderImage to fill the switcher's hidden view and advance currentIndex cyclically. onResume
 * starts the timer and onPause cancels it. makeView picks the view type from layoutCell, so
 * configuration must load before the switcher's factory is set.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.util.JSONUtil;

public class SlideshowFragment extends DynappBaseFragment implements ViewSwitcher.ViewFactory {
	private static final String TAG = SlideshowFragment.class.getSimpleName();

	private ContentBinder contentBinder;
	/**
	 * Binders cached by resolved bindings key; loadConfiguration clears it.
	 */
	private Map itemBinders;
	/**
	 * Resolved per item to the configuration key holding that item's bindings array; defaults to
	 * "itembindings".
	 */
	private JSONObject itemBindingsBinding;
	private String layoutCell;

	private ViewSwitcher imageSwitcher;
	private ContentList contentArray;
	private int period = 10;						// seconds between slides
	/**
	 * Index of the next item to show, wrapped modulo the list size.
	 */
	private int currentIndex = 0;
	
	private Timer timer;
	/**
	 * Timer ticks run on the timer's thread; posting through this handler moves the switch to the
	 * handler's thread.
	 */
	Handler switcherHandler;

	private DataProvider provider;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		provider = new DataProvider(getActivity(), contentGroup);
		itemBinders = new HashMap();
	}

	public void onResume() {
		super.onResume();

		// Start the transition timer
		switchHeaderImage();
	}

	public void onPause() {
		super.onPause();

		// Stop the transition timer
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate the layout to show the slideshow
		View slideshow = inflater.inflate(R.layout.slideshow, (ViewGroup) view.findViewById(R.id.content), true);
		
		// Try to load the configuration
		try {
			loadConfiguration();
		} catch (Exception e) {
			Log.e(TAG, "Unable to load configuration " + getParameter(), e);
			// On failure the view is returned without header or footer and imageSwitcher stays
			// null, which onGroupChanged checks.
			return view;
		}

		// Set up animation
		Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		imageSwitcher = (ImageSwitcher) slideshow.findViewById(R.id.imageSwitcher);
		// Set after loadConfiguration because makeView reads layoutCell.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);
		
		// Setup timer for switching between images
		timer = new Timer();
		switcherHandler = new Handler();
		return addHeaderAndFooter(view);
	}

	private void loadConfiguration() throws Exception {
		// Get the list of items
		itemBinders = new HashMap();

		JSONObject config = getConfiguration();
		if (config != null) {
			// Get the item bindings 
			itemBindingsBinding = ValueResolver.convertSourceFormat(
					config.optString("itembindingskey", "itembindings"));

			period = config.optInt("period", 10);
			JSONArray bindings = config.optJSONArray("itembindings");
			contentBinder = null;
			if (bindings != null) {
				contentBinder = new ContentBinder(bindings);
			}
			
			JSONObject layout = config.optJSONObject("layout");
			if (layout != null) {
				layoutCell = layout.optString("cell");
			}
		}
		
		contentArray = getContentList();
		if (contentArray == null) {
			// An absent list becomes empty so the size check below throws instead of later calls
			// failing.
			contentArray = new JSONContentList("[]");
		}
		
		if (contentArray.size() < 1) {
			throw new Exception("No images in slideshow");
		}
	
	}
	
	public void switchHeaderImage() {
		// Create the timers
		if (timer != null) {
			// A cancelled Timer cannot take new tasks, so a fresh one replaces it and only one
			// runs at a time.
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(switcherHandler != null) {
					switcherHandler.post(new Runnable() {
						public void run() {
							nextHeaderImage();
						}
					});
				}
			}
		}, 0, period * 1000);
	}
	
	public void nextHeaderImage() {
		// Change next image / layout
		if (getActivity() == null) {
			// While detached only the index advances, so the sequence keeps its place.
			currentIndex = (currentIndex + 1) % contentArray.size();
			return;
		}
		if (contentArray == null || contentArray.size() < 1) {
			return;
		}
		
		if (!TextUtils.isEmpty(layoutCell)) {
			// We have a layout cell so use it
			Content item = contentArray.get(currentIndex);
			String cellName = ValueResolver.getValue(getActivity(), layoutCell, item);
			// The hidden view created by makeView, a FrameLayout when layoutCell is set.
			FrameLayout frame = (FrameLayout) imageSwitcher.getNextView();
	        UIBuilderFactory builderFactory = UIBuilderFactory.getInstance(getActivity());
			View cellView = builderFactory.createView(getActivity(), frame, cellName, R.layout.celldefault, getItemBinder(item), item, null);
			frame.removeAllViews();
			frame.addView(cellView);
			imageSwitcher.showNext();
			currentIndex = (currentIndex + 1) % contentArray.size();
		} else {
			// No layout to go on so use image!
			String imgpath = null;
			try {
				// For other list types no image is shown, but the index still advances.
				if (contentArray instanceof JSONContentList) {
					JSONContentList jsonArray = (JSONContentList) contentArray;
					// optString gives an empty string for a missing index, which the availability
					// check then judges.
					imgpath = jsonArray.toJsonArray().optString(currentIndex);
					if (imgpath == null || !provider.available(imgpath)) {
						Log.w(TAG, "Slideshow image " + imgpath + " + not found.");
						// The index is advanced, so the next image is tried on the next
						// tick. The same holds after an IOException.
						currentIndex = (currentIndex + 1) % contentArray.size();
						return;
					}
					ImageView imgView = (ImageView) imageSwitcher.getNextView();
					imgView.setImageURI(provider.getUri(imgpath));
					imageSwitcher.showNext();
				}
				currentIndex = (currentIndex + 1) % contentArray.size();
			} catch (IOException e) {
				Log.w(TAG, "Failed to open slideshow image.", e);
				currentIndex = (currentIndex + 1) % contentArray.size();
			}
		}
	}

	private ContentBinder getItemBinder(Content item) {
		// Get the item bindings key
		String key = ValueResolver.getValue(getActivity(), itemBindingsBinding, item);
		ContentBinder binder;
		if (TextUtils.isEmpty(key)) {
			Log.w(TAG, "No item bindings key for item " + item);
			binder = ContentBinder.DUMMY;
		} else {
			binder = (ContentBinder) itemBinders.get(key);
			if (binder == null) {
				JSONObject config = getConfiguration();
				// The resolved key is used to look up the bindings array in the configuration.
				JSONArray itemBindings = JSONUtil.getJSONArray(config, key);
				
				if (itemBindings == null) {
					Log.w(TAG, "No item bindings for item " + item);
					binder = ContentBinder.DUMMY;
				} else {
					// Create a binder
					binder = new ContentBinder(itemBindings);
					binder.setOriginAffinity(getOriginAffinity());
					// Only successful lookups are cached; a missing bindings array is looked up
					// again for each item.
					itemBinders.put(key, binder);
				}
			}
		}
		return binder;
	}
	
	public View makeView() {
		View v = null;
		// The type chosen here must match the casts in nextHeaderImage.
		if (!TextUtils.isEmpty(layoutCell)) {
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			v = layout;
		} else {
			ImageView imgView = new ImageView(getActivity());
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setLayoutParams(new ImageSwitcher.LayoutParams(
					ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
			v = imgView;
		}
		return v;
	}
	
	@Override
	public void onGroupChanged(String groupId) {
		super.onGroupChanged(groupId);

		try {
			loadConfiguration();
			// Restarts from the first item and shows it at once when the switcher exists.
			currentIndex = 0;
			if (imageSwitcher != null) {
				nextHeaderImage();
			}
		} catch (Exception e) {
			// Unable to load configuration -> only log it
			Log.e(TAG, "Unable to load configuration " + getParameter(), e);
		}
	}

	public static class Creator implements ViewCreator {
		
		public Creator() {
		}
		
		public SlideshowFragment create(Action a) {
			SlideshowFragment fragment = new SlideshowFragment();
			fragment = (SlideshowFragment) prepareFragment(fragment, a);
		
			return fragment;
		}
		
		public ViewAffinity defaultAffinity() {
			// Slideshows default to the detail pane.
			return ViewAffinity.DETAIL;
		}
	}

}
