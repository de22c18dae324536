// The start's host part: runs the app under Robolectric against the content-server stand-in.
package se.lanteno.dynapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import se.lanteno.dynapp.server.ContentServer;

/**
 * Run as a test (mvn -q test -Dtest=Start): starts the content server and the app's launcher
 * activity, then starts each activity and runs each service the app asks for, until the app
 * settles. Prints the visible texts of the top activity and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final List<Activity> activities = new ArrayList<Activity>();

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer().start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            settle();
            Activity top = activities.get(activities.size() - 1);
            for (int i = activities.size() - 2; top.isFinishing() && i >= 0; i--) {
                top = activities.get(i);
            }
            View screen = top.getWindow().getDecorView();
            System.out.println("Screen of " + top.getClass().getName() + ":");
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper, what was started and the background tasks until nothing is left, then
     * lets a second pass (frames, short delays), and again until nothing more starts.
     */
    private void settle() throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            do {
                ShadowLooper.shadowMainLooper().idle();
            } while (startNext() || background.getActiveCount() > 0 && pause());
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        } while (startNext() || background.getActiveCount() > 0);
    }

    private static boolean pause() throws InterruptedException {
        Thread.sleep(10);
        return true;
    }

    private boolean startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            launch(intent);
            return true;
        }
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            run(intent);
            return true;
        }
        return false;
    }

    private void launch(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("No app on this host for " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * An IntentService handles the intent here and is destroyed; another service gets the start
     * command and keeps running.
     */
    private static void run(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        if (service.get() instanceof IntentService) {
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service.get(), intent);
            service.destroy();
        } else {
            service.startCommand(0, 1);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
