// Stand-in for appcompat's ActionBar (obfuscated name a_2), over the platform ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v7.widget.he;
import android.view.View;

public class a_2 {
    private final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** isShowing */
    public boolean d() {
        return bar.isShowing();
    }

    /** hide */
    public void c() {
        bar.hide();
    }

    /** show */
    public void b() {
        bar.show();
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setCustomView(view, layoutParams); the platform bar shows it only with DISPLAY_SHOW_CUSTOM. */
    public void a(View view, he layoutParams) {
        bar.setCustomView(view, layoutParams);
        bar.setDisplayShowCustomEnabled(true);
    }
}
