/*
 * Shows one configured action as fragments, in a single-pane or master-detail layout with an
 * optional drawer and a themed toolbar. onCreate builds an ActivityHelper from the intent and
 * saved state, and finishes at once if there is no action. It then either reattaches the existing
 * fragment through restoreContent or builds fresh content through reloadContent. Theme and group
 * updates that arrive while the activity is paused only set needsReloadContent, and onResume
 * performs the reload. The activity wraps the application's event bus in a SceneEventBus and
 * listens for application state only between onStart and onStop. On tablets, a master view sends
 * detail or contained actions to the detail pane through shouldHandleAction and handleAction.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.as;
import android.support.v4.app.bj;
import android.support.v4.e.a_2;
import android.support.v7.app.ae;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.action.OpenLockActionHandler;
import se.lanteno.dynapp.activity.DrawerHandler;
import se.lanteno.dynapp.activity.FragmentHandler;
import se.lanteno.dynapp.backend.OfflineHelper;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DefaultContent;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.content.LazyLoadingContent;
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.EventSubscriber;
import se.lanteno.dynapp.event.ForegroundDetector;
import se.lanteno.dynapp.event.SceneEventBus;
import se.lanteno.dynapp.helper.ActivityHelper;
import se.lanteno.dynapp.helper.ActivityHelper$UpdateListener;
import se.lanteno.dynapp.helper.DrawerHelper;
import se.lanteno.dynapp.helper.DynappMessageHelper;
import se.lanteno.dynapp.helper.ShakeHelper;
import se.lanteno.dynapp.helper.SplashHelper;
import se.lanteno.dynapp.helper.ThemeUpdateHelper;
import se.lanteno.dynapp.helper.UpdateHelper;
import se.lanteno.dynapp.imageloader.ViewTargetHelper;
import se.lanteno.dynapp.util.AppUtil;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.UIUtil;
import se.lanteno.dynapp.view.DynappBaseFragment;
import se.lanteno.dynapp.view.EmptyFragment;

public class DynappActivity extends ae implements ActionBarProvider, ActionHandlingActivity, Identifieable, DrawerHandler, FragmentHandler, EventBusProvider, EventSubscriber, ActivityHelper$UpdateListener, ThemeUpdateHelper.ThemeUpdateListener, ViewTargetHelper.ViewTargetHelperProvider {

    private static final String TAG = DynappActivity.class.getSimpleName();

    /**
     * Created in onCreate and handed out through getViewTargetHelper, so it is null before
     * onCreate runs.
     */
    private ViewTargetHelper viewTargetHelper;
    /**
     * Set when a theme or group update arrives while paused; onResume clears it and reloads
     * exactly once.
     */
    private boolean needsReloadContent = false;
    /**
     * Starts as true, so updates that arrive before the first onResume are deferred rather than
     * applied to an activity that is not showing.
     */
    private boolean isPaused = true;
    /**
     * Stays null when this activity is itself the shake action, which is why onResume and onPause
     * check it first.
     */
    private ShakeHelper shakeHelper;
    /**
     * Wraps the application's bus; it is released in onDestroy after the last unsubscribe in
     * onStop.
     */
    private SceneEventBus eventBus;

    private ActivityHelper activityHelper;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ActivityHelper receives the same bundle back in onCreate, so whatever it writes here is
        // what it restores after recreation.
        activityHelper.saveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewTargetHelper = new ViewTargetHelper();

        // The cast requires the Application class to implement EventBusProvider, which
        // DynappApplication does; any other application class would throw ClassCastException.
        eventBus = new SceneEventBus(((EventBusProvider) getApplication()).getEventBus());

        Localization.init(this);
        Environment.init(this);
        ContentModificationStore.init(this);

        activityHelper = new ActivityHelper(this, this, getIntent(), savedInstanceState);
        // Returning right after finish() leaves drawerHelper, updateHelper and the other helpers
        // unset.
        if (activityHelper.getAction() == null) {
            Log.w(TAG, "Started without action!");
            finish();
            return;
        }

        AppUtil.installHttpResponseCache(this);

        // Must exist before restoreContent or reloadContent runs, since both read hasDrawerAction
        // or call createDrawer.
        drawerHelper = new DrawerHelper(this, activityHelper.getRootGroup(), activityHelper.isRoot());
        updateHelper = new UpdateHelper(this);

        themeUpdateReceiver = ThemeUpdateHelper.createAndRegister(this, this);

        // restoreContent sets the content view in both outcomes; false means no fragment was found
        // for the tag, so fresh content is built instead.
        if (!restoreContent()) {

            reloadContent();

        }

        // Must run after setContentView inside restoreContent, because the toolbar is looked up in
        // the inflated layout; theme() below also needs the toolbar.
        useToolbarAsActionBar();
        theme();
        UI.setActionBarTitle(this, ThemeBuilder.getInstance(this), activityHelper.isRoot() ? "" : activityHelper.getAction().getTitle());

        // The reloadContent call above runs before the toolbar has been looked up and passes null,
        // so the drawer is updated again here with the real toolbar.
        drawerHelper.update(toolbar);

        // The splash is attempted only on a fresh start that has splash data; if it is not shown,
        // or the activity was restarted, the changed-message check runs right away.
        if (activityHelper.isRestarted() || activityHelper.getSplash() == null || !showSplash()) {
            DataProvider data = new DataProvider(this);
            DynappMessageHelper.displayMessageIfChanged(this, data);
        }

        if (!activityHelper.isShakeAction()) {
            shakeHelper = new ShakeHelper(this);
        }

        ActivityHelper.updateActionBarVisibility(this, activityHelper.getConfiguration());

        // Only the root activity preloads the offline cache, so the preload happens once per stack
        // rather than once per screen.
        if (activityHelper.isRoot()) {
            OfflineHelper.getInstance(this).preloadCache();
        }
    }

    /**
     * divider is found only in master-detail layouts, so in single-pane mode this does nothing. A
     * missing config or missing key shows the divider; "hidedivider": true hides it.
     */
    private void updateDividerVisibility() {
        if (divider != null) {
            JSONObject configuration = activityHelper.getConfiguration();
            boolean hideDivider = configuration != null ? configuration.optBoolean("hidedivider", false) : false;
            divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true, so the menu is shown whatever the global handler added.
        AppUtil.getGlobalMenuHandler(this).onCreateOptionsMenu(this, menu);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the application-state topic is subscribed to; onEvent reacts to its "foreground"
        // value while the activity is started.
        eventBus.subscribe(this, "event:application/state");
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unsubscribe(this);
        AppUtil.flushHttpResponseCacheToDisc();
    }

    private boolean showSplash() {
        if (splashHelper == null) {
            splashHelper = new SplashHelper(this);
        }
        return splashHelper.showSplash(activityHelper.getSplash());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // device credential request started by the open-lock action
            case OpenLockActionHandler.DEVICE_CREDENTIAL_REQUEST_CODE:
                OpenLockActionHandler.handleDeviceCredentialResult(resultCode, requestCode);
                break;
        }
    }

    /**
     * Chooses the layout first. Master-detail uses drawer_master_detail_layout when a drawer
     * action exists and master_detail_layout otherwise; single pane uses drawer or
     * single_pane_layout. Returns true only when a fragment is found for the fragment tag.
     */
    protected boolean restoreContent() {
        as fragmentManager = getSupportFragmentManager();
        int contentViewId = R.id.content_frame;
        int layout = -1;

        if (UIUtil.useMasterDetailLayout(this, activityHelper.getAction().getAffinity())) {
            layout = !drawerHelper.hasDrawerAction() ? R.layout.master_detail_layout : R.layout.drawer_master_detail_layout;
            setContentView(layout);

            divider = findViewById(R.id.divider);
            // Returning false here skips createDrawer; reloadContent, which the caller runs next,
            // creates the drawer itself.
            if (fragmentManager.a(activityHelper.getFragmentTag()) == null) {
                return false;
            }
            // In master-detail mode the found fragment is left as it is, and only the
            // configuration and divider are refreshed.
            activityHelper.reloadConfiguration();
            updateDividerVisibility();
        }
        else {
            layout = drawerHelper.hasDrawerAction() ? R.layout.drawer : R.layout.single_pane_layout;
            setContentView(layout);

            Fragment fragment = fragmentManager.a(activityHelper.getFragmentTag());
            if (fragment == null) {
                return false;
            }

            // In single-pane mode, the found fragment is passed back with content_frame and its
            // own tag to the fragment-manager calls.
            fragmentManager.a().b(contentViewId, fragment, activityHelper.getFragmentTag()).b();
        }

        drawerHelper.createDrawer(activityHelper.getDrawerTag());
        return true;
    }

    private DrawerHelper drawerHelper;
    private UpdateHelper updateHelper;
    private ThemeUpdateHelper themeUpdateReceiver;
    private SplashHelper splashHelper;

    /**
     * Null when the chosen layout has no R.id.toolbar view.
     */
    private Toolbar toolbar;
    /**
     * Present only in the master-detail layouts; it stays null otherwise.
     */
    private View divider;

    private void useToolbarAsActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Only non-root screens get up navigation and the themed back icon; the root keeps the
            // toolbar's default.
            if (!activityHelper.isRoot()) {
                getSupportActionBar().a(true);

                useThemeUpIcon();
            }
        }

        ActivityHelper.updateActionBarVisibility(this, activityHelper.getConfiguration());
    }

    private void useThemeUpIcon() {
        try {
            Drawable back = ThemeBuilder.getInstance(this).getThemeImage(this, "back");
            if (back != null) {
                if (back instanceof BitmapDrawable) {
                    double width = 1;
                    // width is 1, so the icon is half the action bar height; a bar height of 112
                    // gives a 56 by 56 icon.
                    int size = (int) ((width / 2.0) * UI.actionbarHeight(this));
                    // The bitmap is scaled to a square of that size whatever its original aspect
                    // ratio; non-bitmap drawables are used unscaled.
                    back = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) back).getBitmap(), size, size, true));
                }
                toolbar.setNavigationIcon(back);
            }
        } catch (IOException e) {
        }
        // If the theme image cannot be read, the IOException is ignored and the current navigation
        // icon is kept, but it is still tinted below.
        Drawable nav = toolbar.getNavigationIcon();
        if (nav != null) {
            // Both themed and default icons get the theme's "title" colour through SRC_ATOP, which
            // keeps the icon's shape and replaces its colours.
            nav.setColorFilter(ThemeBuilder.getInstance(this).getColor("title"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The configuration is reloaded first because the divider, the action bar and the content-view
     * choice all read it. If the action yields no fragment, the current one stays, but the drawer
     * is still rebuilt.
     */
    public void reloadContent() {
        activityHelper.reloadConfiguration();
        JSONObject config = activityHelper.getConfiguration();

        updateDividerVisibility();

        ActivityHelper.updateActionBarVisibility(this, config);

        as fragmentManager = getSupportFragmentManager();
        Fragment fragment = UIBuilderFactory.getInstance(this).createFragment(activityHelper.getAction());
        int contentViewId = R.id.content_frame;
        if (UIUtil.useMasterDetailLayout(this, activityHelper.getAction().getAffinity())) {
            // In master-detail the action's fragment goes to master_pane, and the detail pane is
            // reset before it is placed.
            contentViewId = R.id.master_pane;
            resetDefaultDetailView();
        }
        if (fragment != null) {
            bj ft = fragmentManager.a();
            ft.b(contentViewId, fragment, activityHelper.getFragmentTag());
            ft.b();
        }
        drawerHelper.createDrawer(activityHelper.getDrawerTag());
        drawerHelper.update(toolbar);
    }

    /**
     * Builds and handles the action named by "defaultdetailaction". Its content comes from the
     * current action's content string: text starting with "{" becomes JSONContent; text starting
     * with "[" becomes a list stored under "items" in a DefaultContent, so "[1,2]" yields
     * items=[1,2]; anything else is loaded lazily.
     */
    public void resetDefaultDetailView() {
        JSONObject config = activityHelper.getConfiguration();
        if (config == null) {
            config = new JSONObject();
        }
        String defaultDetailAction = config != null ? config.optString("defaultdetailaction", null) : null;

        boolean defaultSet = false;

        if (!TextUtils.isEmpty(defaultDetailAction)) {
            Content content = null;
            String contentStr = activityHelper.getAction().getContent();
            if (!TextUtils.isEmpty(contentStr)) {
                try {
                    if (contentStr.startsWith("{")) {
                        content = new JSONContent(contentStr);
                    }
                    if (content == null && contentStr.startsWith("[")) {
                        JSONContentList list = new JSONContentList(contentStr);
                        DefaultContent ldc = new DefaultContent();
                        ldc.put("items", list);
                        content = ldc;
                    }
                    if (content == null) {
                        // The provider type is taken from the configuration; when none is created
                        // for it, the provider for a null type is used instead.
                        DynappContentProvider cp = ContentProviderFactory.createProvider(this, ConfigUtil.contentProviderType(config));
                        if (cp == null) {
                            cp = ContentProviderFactory.createProvider(this, null);
                        }
                        content = new LazyLoadingContent(cp, contentStr);
                    }
                } catch (JSONException e) {
                    // On a parse error, content stays null and the default action is still built
                    // and handled without it.
                    Log.e(TAG, "Could not read content", e);
                }
            }

            String defaultParameter = config.optString("defaultdetailparameter", null);
            String defaultDetailConfirm = config.optString("defaultdetailconfirm", null);
            String defaultDetailContent = config.optString("defaultdetailcontent", null);
            String defaultDetailAffinity = config.optString("defaultdetailaffinity", null);
            // The content, parameter, confirm and affinity values all come from the current
            // configuration's "defaultdetail…" keys.
            Action.Builder actionBuilder = new Action.Builder().setAction(defaultDetailAction).setContent(this, defaultDetailContent, content).setParameter(defaultParameter).setConfirm(this, defaultDetailConfirm);
            if (!TextUtils.isEmpty(defaultDetailAffinity)) {
                actionBuilder.setAffinity(this, defaultDetailAffinity, content);
            }
            else {
                // Without a configured affinity the default action is contained, which
                // shouldHandleAction accepts for the detail pane.
                actionBuilder.setAffinity(ViewAffinity.CONTAINED);
            }
            Action defaultDetailActionObject = actionBuilder.build(this);
            defaultSet = defaultDetailActionObject.handle(this);
        }

        // The placeholder is shown when no default was handled, or when the handled action's name
        // does not start with "view-": "view-list" leaves the pane to it, while a handled
        // "open-url" still gets the placeholder. When defaultSet is false, the short-circuit skips
        // startsWith, so a null action name is never dereferenced.
        if (!defaultSet || !defaultDetailAction.startsWith("view-")) {

            EmptyFragment emptyFragment = EmptyFragment.newInstance(ViewAffinity.DETAIL);
            as fragmentManager = getSupportFragmentManager();
            bj ft = fragmentManager.a();
            ft.b(R.id.detail_pane, emptyFragment, activityHelper.getDetailTag());
            ft.b();
        }
    }

    /**
     * The toolbar background comes from the theme's "tint" image; the drawer applies its own
     * theming.
     */
    public void theme() {
        Theme theme = ThemeBuilder.getInstance(this);
        UI.setBackground(toolbar, theme.getBackground(this, "tint"));
        drawerHelper.theme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The global menu handler gets first refusal; only items it does not handle reach the home
        // and default cases.
        boolean handled = AppUtil.getGlobalMenuHandler(this).onOptionsItemSelected(this, item);

        if (!handled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    String parentView = activityHelper.getParentView();
                    // Without a parent view, up simply finishes the activity; otherwise a
                    // "return-to-view" action is built with the parent as its parameter.
                    if (TextUtils.isEmpty(parentView)) {
                        finish();
                        handled = true;
                    }
                    else {
                        handled = new Action.Builder().setAction("return-to-view").setParameter(parentView).build(this).handle(this);
                    }
                    break;

                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The main fragment sees the key first, and only if it is a DynappBaseFragment; an
        // unhandled key falls through to the default behaviour.
        Fragment fragment = getSupportFragmentManager().a(activityHelper.getFragmentTag());
        if (fragment instanceof DynappBaseFragment) {
            handled = ((DynappBaseFragment) fragment).onKeyDown(keyCode, event);
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppUtil.getGlobalMenuHandler(this).shouldUpdateMenu(this)) {
            supportInvalidateOptionsMenu();
        }

        // Paired with removeCurrentActivity in onPause, so the activity is registered only while
        // it is resumed.
        activityHelper.updateCurrentActivity();

        isPaused = false;
        if (needsReloadContent) {
            needsReloadContent = false;
            reloadContent();
        }

        // Debuggable builds run UpdateHelper, which onPause stops; other builds call
        // SyncStart.checkMaybe instead.
        if (AppUtil.isDebuggable(this)) {
            updateHelper.start();
        }
        else {
            SyncStart.checkMaybe(this);
        }

        if (activityHelper.isRoot()) {
            // The root activity builds a relaunch intent that clears the task and carries the
            // RELOAD category, and passes it to Upgrade.show.
            final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory("se.lanteno.dynapp.category.RELOAD");

            Upgrade.show(this, false, intent);
        }
        if (shakeHelper != null) {
            shakeHelper.start();
        }

        // Resume and pause are reported to ForegroundDetector with this activity's scene bus, so
        // the application-state events it sends can reach onEvent.
        ForegroundDetector.getInstance().onResume(eventBus);

        activityHelper.registerConnectivityReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        ForegroundDetector.getInstance().onPause(eventBus);

        activityHelper.removeCurrentActivity();

        isPaused = true;

        updateHelper.stop();

        if (shakeHelper != null) {
            shakeHelper.pause();
        }

        activityHelper.unregisterConnectivityReceiver();
    }

    @Override
    public void onBackPressed() {
        // The detail fragment is asked before the main fragment; each one consumes the press only
        // if it implements OnBackPressedListener and returns true. Otherwise the press goes to the
        // parent view, or to the default behaviour when there is none.
        if (backFragment(activityHelper.getDetailTag()) || backFragment(activityHelper.getFragmentTag())) {
            return;
        }
        else {
            String parentView = activityHelper.getParentView();
            if (parentView != null) {
                new Action.Builder().setAction("return-to-view").setParameter(parentView).build(this).handle(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean backFragment(String fragmentTag) {
        Fragment baseFragment = getSupportFragmentManager().a(fragmentTag);
        if (baseFragment instanceof OnBackPressedListener) {
            // A missing fragment, or one that is not a listener, yields false, so the next handler
            // is tried.
            return ((OnBackPressedListener) baseFragment).onBackPressed();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // splashHelper exists only if showSplash ran, hence the null check.
        if (splashHelper != null) {
            splashHelper.release();
        }

        UI.unbindDrawables(getWindow().findViewById(android.R.id.content));
        if (themeUpdateReceiver != null) {
            themeUpdateReceiver.unregister(this);
        }

        activityHelper.release();

        eventBus.release();

        System.gc();
    }

    public String getCurrentTitle() {
        String title = "";

        // Safe to call before onCreate completes or when there is no action; it returns an empty
        // title in those cases.
        if (activityHelper != null && activityHelper.getAction() != null) {
            title = activityHelper.getAction().getTitle();
        }

        return title;
    }

    public String getFragmentTag() {
        return activityHelper.getFragmentTag();
    }


    @Override
    public void themeUpdated() {
        // While paused, the update is only recorded, and onResume performs the reload.
        if (isPaused) {
            needsReloadContent = true;
        } else {
            Action action = activityHelper.getAction();
            UI.setActionBarTitle(this, ThemeBuilder.getInstance(getApplicationContext()), activityHelper.isRoot() || action == null ? "" : action.getTitle());
            theme();
            reloadContent();
        }
    }

    @Override
    public boolean shouldHandleAction(Action action) {
        Action currentAction = activityHelper.getAction();
        // Example: a MASTER screen on a tablet receiving a DETAIL or CONTAINED action returns
        // true; the same action on a phone, or from a non-master screen, returns false.
        return currentAction != null &&
                currentAction.getAffinity() == ViewAffinity.MASTER &&
                (ViewAffinity.DETAIL.equals(action.getAffinity()) || ViewAffinity.CONTAINED.equals(action.getAffinity())) &&
                UIUtil.isTablet(this);
    }

    @Override
    public boolean handleAction(Action action) {
        // Returns false only when no fragment can be created for the action; otherwise the
        // fragment goes to detail_pane under the detail tag.
        boolean handled = true;
        Fragment fragment = UIBuilderFactory.getInstance(this).createFragment(action);
        if (fragment != null) {
            bj ft = getSupportFragmentManager().a();

            // Actions that originate in the detail pane take the slide-animation branch; any other
            // origin takes the branch commented below.
            if (ViewAffinity.DETAIL ==  action.getOriginAffinity()) {
                ft.a(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ft.a((String) null);
            } else {
                // pop the whole back stack (inclusive)
                getSupportFragmentManager().a(null, 1);
            }

            ft.b(R.id.detail_pane, fragment, activityHelper.getDetailTag());
            ft.b();
        }
        else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // drawerHelper is synced here, after creation, rather than in onCreate.
        drawerHelper.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void closeDrawerIfOpened() {
        drawerHelper.closeDrawerIfOpened();
    }

    @Override
    public Fragment getFragment() {
        return ActivityHelper.getFragment(this, getFragmentTag());
    }

    @Override
    public void onGroupUpdate() {
        // Same deferral as themeUpdated: a paused activity reloads on its next resume.
        if (isPaused) {
            needsReloadContent = true;
        }
        else {
            reloadContent();
        }
    }

    @Override
    public void onRootUpdate() {
        // Only the root starts a fresh launch intent with the RELOAD category; every activity,
        // root or not, finishes.
        if (activityHelper.isRoot()) {
            Context context = getBaseContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addCategory("se.lanteno.dynapp.category.RELOAD");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onMessageUpdate() {
        // No flag is kept, so a message update that arrives while paused is not shown later by
        // this method.
        if (!isPaused) {
            DataProvider data = new DataProvider(this);
            DynappMessageHelper.displayMessageIfChanged(this, data);
        }
    }

    @Override
    public Toolbar getActionBarToolbar() {
        return toolbar;
    }

    @Override
    public EventBus getEventBus() {
        // Before onCreate creates the bus, callers get EventBusHelper.EMPTY_BUS instead of null.
        return eventBus != null ? eventBus : EventBusHelper.EMPTY_BUS;
    }

    @Override
    public String getIdentity() {
        // The identity is the fragment tag, the same key used to look up the main fragment.
        return activityHelper.getFragmentTag();
    }

    @Override
    public void onEvent(Event event) {
        if ("event:application/state".equals(event.topic)) {
            if("foreground".equals(event.value)) {
                // On the "foreground" value, an OpenActionTask for this activity is created and
                // passed to a_2.a with an empty Void array.
                a_2.a(new OpenActionTask(this), new Void[0]);
            }
        }
    }

    @Override
    public ViewTargetHelper getViewTargetHelper() {
        return viewTargetHelper;
    }

}
