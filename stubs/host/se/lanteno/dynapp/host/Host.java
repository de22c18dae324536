// The host's part of running the app under Robolectric: launches activities and services the way the
// device would, and settles the app; used by the start and by the tests.
package se.lanteno.dynapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts each activity and runs each service the app asks for, until the app settles.
 */
public class Host {

    public final List<Activity> activities = new ArrayList<Activity>();

    /** The intents started for other apps (no component of this app): kept, not run. */
    public final List<Intent> outside = new ArrayList<Intent>();

    /** The services started and still running, by class: a later start command goes to the same one. */
    public final java.util.Map<Class<?>, Service> services = new java.util.HashMap<Class<?>, Service>();

    /** The activities not destroyed yet; one that finishes is paused, stopped and destroyed as it settles. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /** The activity that was on top when each activity started: it gets the result when that one finishes. */
    private final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();

    /**
     * The app's process-wide singletons, made lazily; a device starts each app run in a new process,
     * while Robolectric runs each test's new Application in the same classes, so they are cleared
     * (a registry map is emptied).
     */
    private static final String[] SINGLETONS = {"UnreadCountManager", "ConfirmManager", "imageloader.UrlImageLoader",
            "Localization", "statistics.StatsRegister", "backend.BackendActionRouter", "backend.OfflineHelper",
            "backend.CacheStore", "content.store.ContentModificationStore", "content.local.LocalStorage", "Environment",
            "component.ComponentProviderFactory", "PersistEncryptedFactory", "ThemeBuilder", "permission.PermissionHelper",
            "helper.ActivityHelper", "cell.dynamic.CellBuilderFactory", "binder.ViewBinderFactory", "binder.LinkHandler",
            "store.DocumentStoreProvider", "view.backend.BackendAuthHandler", "action.OpenLockActionHandler",
            "signature.SignatureStore", "signature.SignatureVerifier", "ActionHandlerFactory", "AppConfig", "UIBuilderFactory",
            "store.StoreHelper"};

    public Host() {
        try {
            for (String name : SINGLETONS) {
                for (java.lang.reflect.Field field : Class.forName("se.lanteno.dynapp." + name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        if (field.getType() == java.util.Map.class) {
                            ((java.util.Map<?, ?>) field.get(null)).clear();
                        } else {
                            field.set(null, null);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // what DynappApplication.onCreate gives a new process, made again for the running application
        se.lanteno.dynapp.Localization.init(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as its launcher icon does and settles it. */
    public Activity launchApp() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        return launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    /** Starts the activity the intent names and settles the app; returns the top activity. */
    public Activity launch(Intent intent) throws Exception {
        start(intent);
        settle();
        return top();
    }

    /** The topmost activity that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Runs the main looper, what was started and the background tasks until nothing is left, then
     * lets a second pass (frames, short delays), and again until nothing more starts.
     */
    public void settle() throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // An idle pool thread ends at once, so a task handed to the pool runs on a thread seen running (busy).
        background.setKeepAliveTime(1, java.util.concurrent.TimeUnit.NANOSECONDS);
        background.allowCoreThreadTimeOut(true);
        do {
            do {
                ShadowLooper.shadowMainLooper().idle();
            } while (startNext() || busy(background) && pause());
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        } while (startNext() || busy(background));
    }

    /** The visible texts of the view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /** Clicks the visible text view that shows the text, or the row that holds it, scrolling a list down to it. */
    public void click(String text) throws Exception {
        View view = find(top().getWindow().getDecorView(), text);
        android.widget.AbsListView scrolled = view == null ? list(top().getWindow().getDecorView()) : null;
        while (view == null && scrolled != null && scrolled.getLastVisiblePosition() < scrolled.getCount() - 1) {
            scrolled.setSelection(scrolled.getLastVisiblePosition());
            settle();
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + texts(top().getWindow().getDecorView()));
        }
        // A view that handles its own clicks takes the tap before the list it is in.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                settle();
                return;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" can't be clicked");
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.widget.AbsListView list(View view) {
        if (view instanceof android.widget.AbsListView && view.getVisibility() == View.VISIBLE) {
            return (android.widget.AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AbsListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Whether background tasks run or wait. A task just handed to a new pool thread counts as active
     * only once that thread runs it, so a pool thread that is not waiting counts too.
     */
    private static boolean busy(ThreadPoolExecutor background) {
        if (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #") && thread.getState() != Thread.State.WAITING
                    && thread.getState() != Thread.State.TIMED_WAITING && thread.getState() != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    private static boolean pause() throws InterruptedException {
        Thread.sleep(10);
        return true;
    }

    private boolean startNext() throws Exception {
        for (Activity activity : activities) {
            if (activity.isFinishing() && controllers.containsKey(activity)) {
                Activity caller = callers.remove(activity);
                try {
                    if (caller != null && !caller.isFinishing()) {
                        shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                } catch (NullPointerException notForResult) {
                    // the caller started it without asking for a result (or the launcher icon did)
                }
                controllers.remove(activity).pause().stop().destroy();
                return true;
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            start(intent);
            return true;
        }
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            run(intent);
            return true;
        }
        return false;
    }

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("No app on this host for " + intent);
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity caller = top();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // the first activity of the task: none of the app's others is still on
        shadowOf(controller.get()).setIsTaskRoot(activities.stream().allMatch(Activity::isFinishing));
        controller.setup();
        if (caller != null) {
            callers.put(controller.get(), caller);
        }
        activities.add(controller.get());
        controllers.put(controller.get(), controller);
    }

    /**
     * An IntentService handles the intent here and is destroyed; another service gets the start
     * command and keeps running, and gets the later start commands until it stops itself.
     */
    private void run(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (services.containsKey(type) && !shadowOf(services.get(type)).isStoppedBySelf()) {
            services.get(type).onStartCommand(intent, 0, 1);
            return;
        }
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        if (service.get() instanceof IntentService) {
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service.get(), intent);
            service.destroy();
        } else {
            services.put(type, service.get());
            service.startCommand(0, 1);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
