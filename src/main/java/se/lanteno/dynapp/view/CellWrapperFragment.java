/*
 * Shows one configured cell layout that fills the fragment and is bound to the content resolved
 * for it. refresh rebuilds it: it reloads the content, chooses the cell name from the layout
 * configuration by orientation, builds the view through UIBuilderFactory with the configured
 * bindings and resets the parallax scroll. It runs when the view is created, when the group
 * changes and when the CellLayoutChangedHandler reports a change to a cell passed to addCell. The
 * handler is registered in onCreateView and unregistered in onDestroyView.
 */
package se.lanteno.dynapp.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.al;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.parallax.ParallaxScrollView;

public class CellWrapperFragment extends DynappBaseFragment implements CellLayoutChangedHandler.OnCellLayoutChangedListener {
	private static final String TAG = CellWrapperFragment.class.getSimpleName();

	private View containerView;
	Content content;
	private FrameLayout contentFrame;
	private CellLayoutChangedHandler cellLayoutChangedHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		containerView = super.onCreateView(inflater, parent, savedInstanceState);

		cellLayoutChangedHandler = new CellLayoutChangedHandler(getActivity(), this);
		cellLayoutChangedHandler.register();
		contentFrame = (FrameLayout) containerView.findViewById(R.id.content);
		JSONObject configuration = getConfiguration();
		reloadContent();
		if (configuration != null) {
			String action = ValueResolver.getValue(getActivity(), configuration.optString("action"), content);
			// The click listener is attached only if the action resolves to a non-empty value at
			// creation time; the Action itself is rebuilt on each click from the configuration and
			// the current content.
			if (!TextUtils.isEmpty(action)) {
				contentFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject configuration = getConfiguration();
						if (configuration != null) {
							Content selection = content;
							Action action = new Action.Builder()
								.setAction(getActivity(), configuration.optString("action"), selection)
								.setParameter(getActivity(), configuration.optString("parameter"), selection)
								.setSelection(selection)
								.build(getActivity());
							// Actions that cannot be handled in the current activity are ignored
							// without notice.
							if (action.canHandle(getActivity())) {
								action.handle(getActivity());
							}
						}
					}
				});
			}
		}

		refresh();
		return addHeaderAndFooter(containerView);
	}

	/**
	 * Prefers the fragment's own content object and falls back to the selection carried by the
	 * action.
	 */
	private void reloadContent() {
		content = getContentObject();
		if (content == null) {
			content = getDynappAction().getSelectionAsContent();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cellLayoutChangedHandler.unregister();
	}

	@Override
	public void onGroupChanged(String groupId) {
		super.onGroupChanged(groupId);
		refresh();
	}

	@Override
	public void onCellLayoutChanged() {
		refresh();
	}

	/**
	 * The frame is emptied before the activity and configuration checks, so a refresh that returns
	 * early leaves no cell shown.
	 */
	private void refresh() {
		reloadContent();
		contentFrame.removeAllViews();
		al activity = getActivity();
		if (activity == null) {
			Log.w(TAG, "Failed to refresh without activity");
			return;
		}
		JSONObject configuration = getConfiguration();
		if (configuration == null) {
			return;
		}
		String cellName = null;
		JSONObject layoutConfig = getLayoutConfiguration();
		if (layoutConfig != null) {
			// landscapecell is used only in landscape and only when the key exists; otherwise
			// cell. Passing the name to addCell makes later layout changes of that cell call
			// onCellLayoutChanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && layoutConfig.has("landscapecell")) {
				cellName = layoutConfig.optString("landscapecell");
			} else {
				cellName = layoutConfig.optString("cell");
			}
			cellLayoutChangedHandler.addCell(cellName);
		}

		ContentBinder binder = new ContentBinder(configuration.optJSONArray("bindings"));
		binder.setOriginAffinity(getOriginAffinity());
		View v = UIBuilderFactory.getInstance(activity).createView(activity, contentFrame, cellName, R.layout.celldefault, binder, content, null);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Forces the cell to fill the frame whatever size its own layout asked for.
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		v.setLayoutParams(params);
		contentFrame.addView(v);
		// Runs after addView, so a ParallaxScrollView in the new cell is already among the frame's
		// children.
		resetParallax(containerView);
	}

	@Override
	protected boolean useParallaxLayout() {
		return true;
	}

	@Override
	protected ViewGroup getParallaxViewGroup() {
		// Returns the first direct child of the frame that is a ParallaxScrollView, or null;
		// deeper descendants are not searched.
		int count = contentFrame.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = contentFrame.getChildAt(i);
			if (v instanceof ParallaxScrollView) {
				return (ViewGroup) v;
			}
		}
		return null;
	}

	/**
	 * Gives DETAIL as the default affinity and builds each fragment through prepareFragment with
	 * the given action.
	 */
	public static class Creator implements ViewCreator {

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}

		@Override
		public CellWrapperFragment create(Action action) {
			CellWrapperFragment fragment = new CellWrapperFragment();
			return (CellWrapperFragment) prepareFragment(fragment, action);
		}
	}
}
