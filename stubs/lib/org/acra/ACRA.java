// Stand-in for ACRA: keeps a report of each uncaught exception in the app's files (acra-reports/) and sends nothing.
package org.acra;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ACRA {
    /** The application whose files take the reports; the last one initialised. */
    private static Application application;
    private static boolean installed;

    public static synchronized void init(Application app) {
        application = app;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            keepReport(thread, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            } else {
                e.printStackTrace();
            }
        });
    }

    private static void keepReport(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        File dir = new File(application.getFilesDir(), "acra-reports");
        long now = System.currentTimeMillis();
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, now + ".json"))) {
            out.write(new JSONObject()
                    .put("USER_CRASH_DATE", now)
                    .put("PACKAGE_NAME", application.getPackageName())
                    .put("THREAD", thread.getName())
                    .put("STACK_TRACE", trace.toString()).toString());
        } catch (Exception failed) {
            Log.e("ACRA", "Could not keep the crash report", failed);
        }
    }
}
