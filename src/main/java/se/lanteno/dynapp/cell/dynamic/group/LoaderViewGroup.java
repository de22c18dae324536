/*
 * A frame layout that stacks three full-size frames: content, loading and error. Content starts
 * visible and the other two start gone. Each of showLoading, showError and showContent makes one
 * frame visible and hides the other two. Builders fill the frames through the getters.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;

public class LoaderViewGroup extends FrameLayout {

	private FrameLayout contentContainer;
	private FrameLayout loadingContainer;
	private FrameLayout errorContainer;

	public LoaderViewGroup(Context context) {
		super(context);
		init();
	}

	private void init() {
		contentContainer = new FrameLayout(getContext());
		contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The order of addView sets the drawing order, so the loading and error frames draw above
		// the content.
		addView(contentContainer);

		loadingContainer = new FrameLayout(getContext());
		loadingContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadingContainer.setVisibility(GONE);
		addView(loadingContainer);

		errorContainer = new FrameLayout(getContext());
		errorContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		errorContainer.setVisibility(GONE);
		addView(errorContainer);
	}

	/**
	 * The json argument may be null; the color key then stays "tint".
	 */
	public void createProgressView(Theme theme, JSONObject json) {
		ProgressBar bar = new ProgressBar(getContext());
		String color = "tint";
		if (json != null) {
			color = json.optString("color", "tint");
		}
		// theme.getColor turns the key into a color. SRC_IN recolors the spinner but keeps its
		// shape and transparency.
		bar.getIndeterminateDrawable().setColorFilter(theme.getColor(color), PorterDuff.Mode.SRC_IN);
		// Index -1 appends the bar as the last child
		loadingContainer.addView(bar, -1);
	}

	public void showLoading() {
		loadingContainer.setVisibility(VISIBLE);
		contentContainer.setVisibility(GONE);
		errorContainer.setVisibility(GONE);
	}

	public void showError() {
		loadingContainer.setVisibility(GONE);
		contentContainer.setVisibility(GONE);
		errorContainer.setVisibility(VISIBLE);
	}

	public void showContent() {
		loadingContainer.setVisibility(GONE);
		contentContainer.setVisibility(VISIBLE);
		errorContainer.setVisibility(GONE);
	}

	public FrameLayout getSubviewContainer() {
		return contentContainer;
	}

	public FrameLayout getLoadingContainer() {
		return loadingContainer;
	}

	public FrameLayout getErrorContainer() {
		return errorContainer;
	}

}
