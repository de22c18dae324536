// Stand-in for ACRA: keeps a report of each uncaught exception in the app's files (acra-reports/) and sends the kept ones as the app's @ReportsCrashes says (not from a debuggable app unless sendReportsInDevMode), deleting each one the server accepts.
package org.acra;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender$Method;
import org.acra.sender.HttpSender$Type;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public final class ACRA {
    /** The application whose files take the reports; the last one initialised. */
    private static Application application;
    private static boolean installed;

    public static synchronized void init(Application app) {
        application = app;
        // the reports kept at an earlier start
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> sendReports(app));
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            keepReport(thread, e);
            sendReports(application);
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
            // Only these four fields are kept; the library's reports also carry fields such as
            // REPORT_ID, APP_VERSION_CODE, ANDROID_VERSION and LOGCAT.
            out.write(new JSONObject()
                    .put("USER_CRASH_DATE", now)
                    .put("PACKAGE_NAME", application.getPackageName())
                    .put("THREAD", thread.getName())
                    .put("STACK_TRACE", trace.toString()).toString());
        } catch (Exception failed) {
            Log.e("ACRA", "Could not keep the crash report", failed);
        }
    }

    /** Sends each kept report with the method and type of the app's @ReportsCrashes; PUT goes to formUri/<report id>. */
    private static void sendReports(Application app) {
        ReportsCrashes config = app.getClass().getAnnotation(ReportsCrashes.class);
        File[] reports = new File(app.getFilesDir(), "acra-reports").listFiles();
        if (reports == null || !config.sendReportsInDevMode() && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return;
        }
        for (File report : reports) {
            try {
                String id = report.getName().replaceFirst("\\.json$", "");
                URL url = new URL(config.httpMethod() == HttpSender$Method.PUT ? config.formUri().replaceFirst("/?$", "/") + id : config.formUri());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(config.httpMethod().name());
                connection.setDoOutput(true);
                String body = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
                if (config.reportType() == HttpSender$Type.JSON) {
                    connection.setRequestProperty("Content-Type", "application/json");
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    body = form(new JSONObject(body));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() / 100 == 2) {
                    report.delete();
                }
                connection.disconnect();
            } catch (Exception failed) {
                Log.w("ACRA", "Could not send the crash report; it is kept for the next start", failed);
            }
        }
    }

    private static String form(JSONObject report) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(report.getString(key), "UTF-8"));
        }
        return form.toString();
    }
}
