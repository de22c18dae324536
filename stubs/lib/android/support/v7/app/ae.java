// Stand-in for appcompat's AppCompatActivity (obfuscated name ae): the Toolbar becomes the platform action bar (needs a theme without a window action bar).
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.al;
import android.support.v7.widget.Toolbar;

public class ae extends al {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a_2 getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
