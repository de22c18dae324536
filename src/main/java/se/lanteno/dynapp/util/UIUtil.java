package se.lanteno.dynapp.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.al;
import android.support.v4.app.as;
import android.support.v4.app.bj;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import se.lanteno.dynapp.Environment;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;

public final class UIUtil {

	private UIUtil() {
	}

	public static boolean isTablet(Context context) {
		return Environment.isTablet(context);
	}

	/**
	 * Master views get the master/detail layout on tablets.
	 */
	public static boolean useMasterDetailLayout(Context context, ViewAffinity affinity) {
		return affinity == ViewAffinity.MASTER && isTablet(context);
	}

	/**
	 * The master pane takes a third of the screen width on tablets, as in master_detail_layout; on
	 * phones a master view has the whole screen (useMasterDetailLayout).
	 */
	public static Point masterSize(Context context) {
		Point screen = UI.getScreenSize(context);
		return isTablet(context) ? new Point(screen.x / 3, screen.y) : screen;
	}

	public static Point detailSize(Context context) {
		Point screen = UI.getScreenSize(context);
		return new Point(screen.x - screen.x / 3, screen.y);
	}

	/**
	 * Lets the list's items come in with the animation: "slide" slides them in from the right, any
	 * other name fades them in, and an empty name adds none. The adapter itself is returned.
	 */
	public static BaseAdapter addAnimation(BaseAdapter adapter, String animation, AbsListView list) {
		if (!TextUtils.isEmpty(animation)) {
			int resource = "slide".equals(animation) ? R.anim.slide_in_right : android.R.anim.fade_in;
			list.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(list.getContext(), resource)));
		}
		return adapter;
	}

	/**
	 * Shows the dialog under the tag "dialog", in place of any dialog shown there before.
	 */
	public static void presentDialog(al activity, ae dialog) {
		as fragmentManager = activity.getSupportFragmentManager();
		bj transaction = fragmentManager.a();
		Fragment previous = fragmentManager.a("dialog");
		if (previous != null) {
			transaction.a(previous);
		}
		dialog.show(transaction, "dialog");
	}

	/**
	 * A background of the color that shows the theme's "tint" while pressed.
	 */
	public static void setSelectableBackgroundColor(Context context, Theme theme, View view, int color) {
		StateListDrawable background = new StateListDrawable();
		Drawable selected = theme.getBackground(context, "tint");
		if (selected != null) {
			background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, selected);
		}
		background.addState(StateSet.WILD_CARD, new ColorDrawable(color));
		UI.setBackground(view, background);
	}
}
