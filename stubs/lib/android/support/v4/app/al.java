// Stand-in for the support library's FragmentActivity (obfuscated name al): a platform activity whose fragment manager runs the fragments.
package android.support.v4.app;

import android.app.Activity;

public class al extends Activity {

    public as getSupportFragmentManager() {
        return new as(getFragmentManager());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
