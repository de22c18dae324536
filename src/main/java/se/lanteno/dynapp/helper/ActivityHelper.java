/*
 * Holds the per-screen state of an activity. It resolves the Action that launched the activity
 * from its intent extras. It keeps the fragment, detail and drawer tags stable across recreation
 * through the saved-instance bundle. It registers three random-UUID groups with DataProvider, and
 * the change notifications that come back through onGroupChanged are routed to the UpdateListener.
 * Because the constructor performs these registrations, release must be called to undo them. The
 * configuration is read lazily from the action through a DataProvider bound to the main group and
 * is reread when that group changes. The static createActivityIntent resolves the activity class
 * to launch once and caches it for every instance.
 */
package se.lanteno.dynapp.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v7.app.a_2;
import android.support.v7.app.ae;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandover;
import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.DynappApplication;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.connectivity.ConnectivityReceiver;

public class ActivityHelper implements OnGroupChanged {
    private static final String TAG = ActivityHelper.class.getSimpleName();

    /**
     * Guards the one-time lazy initialisation of the static activityClass.
     */
    private static final Object LOCK = new Object();

    private final ae activity;
    private final ActivityHelper$UpdateListener listener;
    /**
     * Each helper instance gets its own three UUID group names, so registrations from different
     * screens never share a name; onGroupChanged routes by comparing an incoming name against
     * these.
     */
    private final String group = UUID.randomUUID().toString();
    private final String rootGroup = UUID.randomUUID().toString();
    private final String messageGroup = UUID.randomUUID().toString();

    private String splash;
    private String fragmentTag = null;
    private String detailTag = null;
    private String drawerTag = null;
    private boolean isRoot;
    private boolean isShakeAction;

    private boolean hasRestarted;
    private JSONObject configuration;
    private Action action;

    private static Class activityClass;

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Reads the class name from the app's asset properties; a null or empty name falls back to
     * DynappActivity. Any failure, such as an unreadable properties file or an unknown class name,
     * is rethrown unchecked with the name in the message.
     */
    private static Class getActivityClass(Context context) {
        String activityClassName = null;
        try {
            final AppConfig config = AppConfig.readFromAssetsDynappProperties(context);
            activityClassName = config.getActivity();
            if (!TextUtils.isEmpty(activityClassName)) {
                activityClass = Class.forName(config.getActivity());
            } else {
                activityClass = DynappActivity.class;
            }
            return activityClass;
        } catch (Exception e) {
            throw new RuntimeException("Could not create activity class " + activityClassName, e);
        }
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the class is cached, and
     * the inner check makes sure only the first thread to enter reads the config.
     */
    public static Intent createActivityIntent(final Context context) {
        if(activityClass == null) {
            synchronized(LOCK) {
                if(activityClass == null) {
                    activityClass = getActivityClass(context);
                }
            }
        }
        return new Intent(context, activityClass);
    }

    public ActivityHelper(ae activity, ActivityHelper$UpdateListener listener, Intent intent, Bundle savedInstanceBundle) {
        this.activity = activity;
        this.listener = listener;
        init(intent, savedInstanceBundle);
    }

    /**
     * A null bundle means a fresh start, so every tag becomes a new UUID and hasRestarted is
     * false. A bundle written by saveInstanceState restores the earlier tags, so fragments
     * restored by the system can be found again by tag.
     */
    private void init(Intent intent, Bundle savedInstanceBundle) {
        fragmentTag = getTag("fragmentTag", savedInstanceBundle);
        detailTag = getTag("detailTag", savedInstanceBundle);
        drawerTag = getTag("drawerTag", savedInstanceBundle);
        hasRestarted = savedInstanceBundle != null ? savedInstanceBundle.getBoolean("hasRestarted") : false;

        // Registration happens before the intent is examined, so the early return below still
        // leaves three registrations that release must remove.
        DataProvider.register(activity, this, group);
        DataProvider.register(activity, this, rootGroup);
        DataProvider.register(activity, this, messageGroup);
        // Only the root and message groups are tied to files here; the main group serves as the
        // DataProvider group in reloadConfiguration.
        DataProvider.listenFor(activity, rootGroup, "root.json");
        DataProvider.listenFor(activity, messageGroup, "dynapp-notification.json");

        // The action is resolved in this order: a full parcelable action, then an ActionHandover
        // key, then a new action built from plain action, parameter and content strings.
        Bundle intentBundle = intent.getExtras();
        // Reset first, so the flag stays false when the intent carries no extras.
        isShakeAction = false;
        if (intentBundle != null) {
            action = intentBundle.getParcelable("fullAction");
            if (action == null) {
                action = ActionHandover.get(intentBundle.getString("handoverAction"));
                if (action == null) {
                    String actionName = intentBundle.getString("action");
                    if (!TextUtils.isEmpty(actionName)) {
                        action = new Action.Builder()
                                .setAction(actionName)
                                .setParameter(intentBundle.getString("parameter"))
                                .setContent(intentBundle.getString("content"))
                                .build(activity);
                    }
                    // When nothing resolves, action stays null, and isRoot and splash keep their
                    // defaults.
                    if (action == null) {
                        return;
                    }
                }
            }
            // The screen flags travel in the action's extra bundle; when that bundle is missing,
            // the flags keep their defaults.
            Bundle actionBundle = action.getExtra();
            if (actionBundle != null) {
                isRoot = actionBundle.getBoolean("isRoot", false);
                splash = actionBundle.getString("splash");
                isShakeAction = actionBundle.getBoolean("isShakeAction");
            }
        }
    }

    /**
     * Counterpart to the registrations in init.
     */
    public void release() {
        DataProvider.remove(activity, group);
        DataProvider.remove(activity, rootGroup);
        DataProvider.remove(activity, messageGroup);
    }

    /**
     * Nothing happens without an action bar. The hide branch runs only when the configuration is
     * non-null and its "hideactionbar" value is true; a null configuration or a missing key takes
     * the other branch. Each branch first checks d() before making its call.
     */
    public static void updateActionBarVisibility(ae activity, JSONObject configuration) {
        a_2 actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (configuration != null && configuration.optBoolean("hideactionbar", false)) {
                if (actionBar.d()) {
                    actionBar.c();
                }
            } else {
                if (!actionBar.d()) {
                    actionBar.b();
                }
            }
        }
    }

    /**
     * A null or empty tag returns null without consulting the fragment manager.
     */
    public static Fragment getFragment(al activity, String tag) {
        return !TextUtils.isEmpty(tag) ? activity.getSupportFragmentManager().a(tag) : null;
    }

    /**
     * Never returns null: a missing bundle or a missing key both yield a fresh UUID, and only a
     * stored value is reused.
     */
    public static String getTag(final String key, final Bundle bundle) {
        final String tag;
        if (bundle != null) {
            tag = bundle.getString(key);
        } else {
            tag = UUID.randomUUID().toString();
        }
        if (tag == null) {
            return UUID.randomUUID().toString();
        } else {
            return tag;
        }
    }

    /**
     * Writes the keys that init reads back; the "hasRestarted" flag makes the next creation report
     * isRestarted as true.
     */
    public void saveInstanceState(final Bundle savedInstanceState) {
        savedInstanceState.putBoolean("hasRestarted", true);
        savedInstanceState.putString("fragmentTag", fragmentTag);
        savedInstanceState.putString("detailTag", detailTag);
        savedInstanceState.putString("drawerTag", drawerTag);
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public String getDetailTag() {
        return detailTag;
    }

    public String getDrawerTag() {
        return drawerTag;
    }

    public boolean isRestarted() {
        return hasRestarted;
    }

    /**
     * Applications that are not DynappApplication are ignored silently, here and in
     * removeCurrentActivity.
     */
    public void updateCurrentActivity() {
        final Application app = activity.getApplication();
        if (app instanceof DynappApplication) {
            final DynappApplication dynappApp = (DynappApplication) app;
            dynappApp.setCurrentActivity(activity);
        }
    }

    public void removeCurrentActivity() {
        final Application app = activity.getApplication();
        if (app instanceof DynappApplication) {
            final DynappApplication dynappApp = (DynappApplication) app;
            dynappApp.removeCurrentActivity(activity);
        }
    }

    /**
     * A new DataProvider on the main group is built on each call; the action must be non-null.
     */
    public void reloadConfiguration() {
        DataProvider dataProvider = new DataProvider(activity, group);
        configuration = action.getConfiguration(dataProvider);
    }

    /**
     * OnGroupChanged implementation. When the action's own group changes, the
     * configuration is reloaded before the listener is updated.
     */
    @Override
    public void onGroupChanged(String groupName) {
        // Without a listener, the change is dropped entirely, including the configuration reload.
        // Names matching none of the three groups are also ignored.
        if (listener == null) {
            Log.d(TAG, "Ignoring group change as no listener is set");
            return;
        }
        if (group.equals(groupName)) {
            reloadConfiguration();
            listener.onGroupUpdate();
        } else if (rootGroup.equals(groupName)) {
            listener.onRootUpdate();
        } else if (messageGroup.equals(groupName)) {
            listener.onMessageUpdate();
        }
    }

    public String getRootGroup() {
        return rootGroup;
    }

    public Action getAction() {
        return action;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public String getSplash() {
        return splash;
    }

    public boolean isShakeAction() {
        return isShakeAction;
    }

    /**
     * Lazy: if the action yields null, every later call tries again.
     */
    public JSONObject getConfiguration() {
        if (configuration == null) {
            reloadConfiguration();
        }
        return configuration;
    }

    /**
     * Returns null when there is no configuration or when it has no "parentview" entry.
     */
    public String getParentView() {
        return (getConfiguration() != null) ? getConfiguration().optString("parentview", null) : null;
    }

    /**
     * The receiver object is created once and reused, but every call registers it again for
     * connectivity-change broadcasts.
     */
    public void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Does nothing when registerConnectivityReceiver was never called.
     */
    public void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            activity.unregisterReceiver(connectivityReceiver);
        }
    }
}
