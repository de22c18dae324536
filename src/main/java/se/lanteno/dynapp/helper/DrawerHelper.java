/*
 * Builds and manages an optional left drawer described by the "leftdraweraction" entry in
 * root.json. init reads that entry through a DataProvider on the given group, keeps the action
 * only if it can handle the activity, and loads its configuration. Once the layout exists, the
 * activity calls update with its toolbar: this sizes the drawer container and, on root screens,
 * installs a toggle that syncState and onConfigurationChanged then maintain. createDrawer puts the
 * action's fragment into the container. The themed background is applied by both update and theme,
 * even when there is no drawer action.
 */
package se.lanteno.dynapp.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.a.h;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.y;
import android.support.v7.app.ae;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;

public class DrawerHelper {
    private static final String TAG = DrawerHelper.class.getSimpleName();

    private final ae activity;
    private final String group;
    private final boolean isRoot;
    private Action leftDrawerAction;
    private JSONObject leftDrawerConfig;
    private Toolbar toolbar;
    private e drawerToggle;
    /**
     * Package-visible so DrawerHelper$1 can reach it; it stays null until update runs with a
     * drawer action and finds R.id.drawer_layout.
     */
    DrawerLayout drawerLayout;

    public DrawerHelper(ae activity, String group, boolean isRoot) {
        this.activity = activity;
        this.group = group;
        this.isRoot = isRoot;
        init();
    }

    /**
     * A built action that cannot handle this activity is discarded, so hasDrawerAction then
     * reports false.
     */
    public void init() {
        DataProvider dataProvider = new DataProvider(activity, group);

        leftDrawerAction = buildLeftDrawerAction(activity, dataProvider);
        if (leftDrawerAction != null && leftDrawerAction.canHandle(activity)) {
            leftDrawerConfig = leftDrawerAction.getConfiguration(dataProvider);
        } else {
            leftDrawerAction = null;
        }
    }

    public boolean hasDrawerAction() {
        return leftDrawerAction != null;
    }

    /**
     * Returns null when root.json has no "leftdraweraction" key or cannot be read or parsed; these
     * errors are logged, not thrown. The built action is given the DRAWER affinity.
     */
    private static Action buildLeftDrawerAction(Context context, DataProvider dataProvider) {
        Action action = null;
        try {
            JSONObject jsonRoot = new JSONObject(dataProvider.getString("root.json"));
            if (jsonRoot.has("leftdraweraction")) {
                JSONObject jsonAction = jsonRoot.getJSONObject("leftdraweraction");
                if (jsonAction != null) {
                    action = new Action.Builder().fromJson(context, jsonAction, null).setAffinity(ViewAffinity.DRAWER).build(context);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse root.json", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not open root.json", e);
        }
        return action;
    }

    /**
     * Call this after the content view exists, because the views are looked up by id. The toolbar
     * is stored for setDrawerToggle, and only root screens get a toggle.
     */
    public void update(final Toolbar toolbar) {
        this.toolbar = toolbar;
        if (leftDrawerAction != null) {
            drawerLayout = (DrawerLayout) (activity.findViewById(R.id.drawer_layout));
            updateLeftDrawerWidth();

            if (isRoot) {
                setDrawerToggle();
            }
        }
        setLeftDrawerBackground();
    }

    public void theme() {
        setLeftDrawerBackground();
    }

    /**
     * Width defaults to 240 dp; a non-zero "width" in the drawer configuration overrides it. For
     * example, width 300 becomes UI.dpToPx(activity, 300), while 0 or a missing value gives 240
     * dp. The height matches the parent and the gravity is START.
     */
    private void updateLeftDrawerWidth() {
        FrameLayout leftDrawer = (FrameLayout) activity.findViewById(R.id.drawerContainer);
        if (leftDrawer != null) {
            int widthDp = 240;
            if (leftDrawerConfig != null) {
                int width = leftDrawerConfig.optInt("width", 0);
                if (width != 0) {
                    widthDp = width;
                }
            }
            y pm = new y(
                    UI.dpToPx(activity, widthDp),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.START);
            leftDrawer.setLayoutParams(pm);
        }
    }

    /**
     * Skipped when update found no drawer_layout. The new toggle gets its icon, DrawerHelper$1 as
     * its click handler, and is registered as the layout's drawer listener.
     */
    private void setDrawerToggle() {
        if (drawerLayout != null) {
            drawerToggle = new e(
                    activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            setDrawerToggleIcon();
            drawerToggle.a(false);
            drawerToggle.a(new DrawerHelper$1(this));
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    private void setLeftDrawerBackground() {
        View container = activity.findViewById(R.id.drawerContainer);
        if (container != null) {
            ThemeBuilder.getInstance(activity).setBackgroundColor(activity, container, "leftDrawerBackground");
        }
    }

    /**
     * A no-op before update has found a drawer layout.
     */
    public void closeDrawerIfOpened() {
        if (drawerLayout != null && drawerLayout.g(Gravity.START)) {
            drawerLayout.f(Gravity.START);
        }
    }

    /**
     * Reapplies the tinted icon after a configuration change, but only when a toggle was
     * installed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (drawerToggle != null) {
            setDrawerToggleIcon();
        }
    }

    public void syncState() {
        if (drawerToggle != null) {
            drawerToggle.a();
        }
    }

    /**
     * Nothing happens without a drawer action, when the factory returns no fragment, or when the
     * layout has no drawerContainer; an existing fragment in the container is swapped out via b()
     * under fragmentTag.
     */
    public void createDrawer(String fragmentTag) {
        if (leftDrawerAction != null) {
            Fragment fragment = UIBuilderFactory.getInstance(activity).createFragment(leftDrawerAction);
            if (fragment != null && activity.findViewById(R.id.drawerContainer) != null) {
                activity.getSupportFragmentManager().a().b(R.id.drawerContainer, fragment, fragmentTag).c();
            }
        }
    }

    /**
     * Prefers the theme's "drawerIcon" image; a read error is swallowed and the bundled
     * ic_menu_drawer is used instead. Either icon is tinted with the theme's "title" colour using
     * SRC_ATOP and passed to the toggle when one exists.
     */
    private void setDrawerToggleIcon() {
        final Theme theme = ThemeBuilder.getInstance(activity);
        Drawable icon = null;
        try {
            icon = theme.getThemeImage(activity, "drawerIcon");
        } catch (IOException e) {}
        if (icon == null) {
            icon = h.a(activity.getResources(), R.drawable.ic_menu_drawer, null);
        }
        if (icon != null) {
            icon.setColorFilter(theme.getColor("title"), PorterDuff.Mode.SRC_ATOP);
            if (drawerToggle != null) {
                drawerToggle.a(icon);
                drawerToggle.a();
            }
        }
    }
}
