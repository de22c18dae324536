// Stand-in for the support library's AsyncTaskCompat (obfuscated name e.a_2).
package android.support.v4.e;

import android.os.AsyncTask;

public class a_2 {

    /** executeParallel */
    @SafeVarargs
    public static <P, Pr, R> AsyncTask<P, Pr, R> a(AsyncTask<P, Pr, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
