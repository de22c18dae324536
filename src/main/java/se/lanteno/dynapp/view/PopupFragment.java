/*
 * Rotates through configured popups, each holding a list of content items, showing one item at a
 * time inside a frame that slides in and out. onCreate reads the configuration into the popup list
 * and registers each popup's cell with the layout-change handler, and onCreateView then builds the
 * container, animations and timers, so loading must happen first. The cycle runs as follows: the
 * pop-up animation ends, popDownTimer waits upPeriod seconds and starts the pop-down animation,
 * and when that ends nextPopup swaps in the next item and popUpTimer waits downPeriod seconds.
 * Group or cell-layout changes rebuild everything through reload.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

public class PopupFragment extends DynappBaseFragment implements CellLayoutChangedHandler.OnCellLayoutChangedListener {
	private static final String TAG = PopupFragment.class.getSimpleName();

	private List<Popup> popups;
	/**
	 * Both periods are in seconds and are multiplied by 1000 before use, so the default 5 becomes
	 * a 5000 ms display time.
	 */
	private double upPeriod = 5;
	private double downPeriod = 2;
	/**
	 * Index of the popup to show next, advanced modulo the list size after each display.
	 */
	private int currentPopup = 0;
	protected Animation popDownAnimation;
	protected Animation popUpAnimation;

	private CellLayoutChangedHandler cellLayoutChangedHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cellLayoutChangedHandler = new CellLayoutChangedHandler(getActivity(), this);
		loadConfiguration();
	}

	/**
	 * A missing "popups" array is logged and leaves the list empty. A malformed entry is logged
	 * and skipped while the remaining entries still load.
	 */
	private void loadConfiguration() {
		popups = new ArrayList<Popup>();
		JSONObject configuration = getConfiguration();
		if (configuration != null) {
			upPeriod = configuration.optDouble("upperiod", upPeriod);
			downPeriod = configuration.optDouble("downperiod", downPeriod);
			
			JSONArray jsonPopups;
			try {
				jsonPopups = configuration.getJSONArray("popups");
			} catch (JSONException e) {
				Log.e(TAG, "Failed to load popup configuration");
				return;
			}
			
			for (int i = 0; i < jsonPopups.length(); i++) {
				try {
					final JSONObject config = jsonPopups.getJSONObject(i);
					final JSONObject c = jsonPopups.getJSONObject(i);
	
					JSONObject layout = c.optJSONObject("layout");
					if (layout != null) {		
						String cell = layout.optString("cell");
						cellLayoutChangedHandler.addCell(cell);
					}
				
					String contentLocation = ValueResolver.getValue(getActivity(), config.optString("content"), null);
					String key = c.optString("itemcontentkey", null);
					ContentList popupContentList = getContentList(contentLocation, key);
					popups.add(new Popup(getActivity(), popupContentList, c, getOriginAffinity()));
					
				} catch (JSONException e) {
					Log.e(TAG, "Could not parse popup", e);
				}
			}
		}
	}

	@Override
    public void onPause() {
		super.onPause();
		cancelTimers();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Fills the container before the first animation so the first pop-up already has a view to
		// show.
		nextPopup();
		if (hasContent()) {
			popupContainer.startAnimation(popUpAnimation);
		}
	}

	/**
	 * True as soon as any popup has at least one item, so a list of only empty popups never starts
	 * the animation cycle.
	 */
	private boolean hasContent() {
		for (Popup p : popups) {
			if (p.size() > 0) {
				return true;
			}
		}
		return false;
	}

	FrameLayout popupContainer;
	CountDownTimer popUpTimer;
	CountDownTimer popDownTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
		View rootLayout = inflater.inflate(R.layout.popup, content, true);
		popupContainer = (FrameLayout) rootLayout.findViewById(R.id.popupContainer);
		
		cellLayoutChangedHandler.register();
		setUpPopups();
		return addHeaderAndFooter(view);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cellLayoutChangedHandler.unregister();
	}

	/**
	 * Rebuilds both animations and timers on every call, so reload gets fresh objects wired to the
	 * same listener.
	 */
	private void setUpPopups() {
		if (popups.size() > 0) {
			popupContainer.setVisibility(View.VISIBLE);
		} else {
			popupContainer.setVisibility(View.GONE);
		}
		popDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popdown);
		popUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup);
		popDownAnimation.setAnimationListener(animationListener);
		popUpAnimation.setAnimationListener(animationListener);
		// The tick interval equals the total duration, so onTick does nothing useful and only
		// onFinish matters.
		popUpTimer = new CountDownTimer((long)(downPeriod * 1000), (long)(downPeriod * 1000)) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				popupContainer.startAnimation(popUpAnimation);
			}
		};

		// This first pop-down timer is replaced by nextPopup, which sets it to upPeriod before any
		// pop-up animation can start it.
		setPopDownTimer((int)(downPeriod * 1000));
	}
	
	final void nextPopup() {
		if (popups.size() > 0) {
			popupContainer.removeAllViews();

			// Skip empty popups
			for (int count = 0; count < popups.size() && popups.get(currentPopup).size() == 0; count++) {
				currentPopup = (currentPopup + 1) % popups.size();
			}
			
			final Popup popup = popups.get(currentPopup);
			try {
				Content content = popup.next();
				// A null item hides the container and stops both timers, so the cycle halts until
				// reload or onResume restarts it.
				if (content == null) {
					// Popups list is empty
					cancelTimers();
					popupContainer.setVisibility(View.GONE);
					return;
				}
				View view = UIBuilderFactory.getInstance(getActivity()).createView(getActivity(), popupContainer, popup.getCell(), R.layout.popup, popup.getBinder(), content, null);
				if (view != null) {
					popupContainer.addView(view);
					if (popup.getAction() != null) {
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.handle(getActivity());
							}
						});
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Unable to load popup.", e);
			}
			// The display time for the item just added; the pop-up animation's end starts this
			// timer.
			setPopDownTimer((int)(upPeriod * 1000));
			// For example, with 3 popups, index 2 wraps to (2 + 1) % 3 = 0.
			currentPopup = (currentPopup + 1) % popups.size();
		}
	}

	private void setPopDownTimer(final int time) {
		popDownTimer = new CountDownTimer(time, time) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				popupContainer.startAnimation(popDownAnimation);
			}
		};
	}
	
	/**
	 * Drives the cycle: visibility is switched on only when the pop-up animation starts, so the
	 * container stays hidden during the gap between items.
	 */
	private final AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (animation.equals(popUpAnimation)) {
				popupContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(popDownAnimation)) {
				// The next view is swapped in while the frame is hidden, then popUpTimer brings it
				// back after downPeriod.
				nextPopup();
				if (hasContent()) {
					popUpTimer.start();
				}
				popupContainer.setVisibility(View.GONE);
			} else if (animation.equals(popUpAnimation)) {
				popDownTimer.start();
			}
		}
	};

	@Override
	public void onGroupChanged(String cellToGroupJSON) {
		super.onGroupChanged(cellToGroupJSON);
		reload();
	}

	@Override
	public void onCellLayoutChanged() {
		reload();
	}

	private void reload() {
		// Pending timers and the running animation are stopped first so that callbacks from the
		// old cycle cannot fire against the rebuilt state.
		cancelTimers();
		popupContainer.clearAnimation();
		
		loadConfiguration();
		// Reset because the old index may be past the end of the reloaded list.
		currentPopup = 0;
		setUpPopups();
		popupContainer.setVisibility(View.GONE);
		if (popups.size() > 0) {
			nextPopup();
			popupContainer.startAnimation(popUpAnimation);
		}
	}
	
	private void cancelTimers() {
		if (popUpTimer != null) {
			popUpTimer.cancel();
		}

		if (popDownTimer != null) {
			popDownTimer.cancel();
		}
	}

	public static class Creator implements ViewCreator {
		@Override
		public PopupFragment create(Action action) {
			return (PopupFragment) prepareFragment(new PopupFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			// By default the popup opens in the master pane.
			return ViewAffinity.MASTER;
		}
	}
}
