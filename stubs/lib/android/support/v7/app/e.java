// Stand-in for appcompat's ActionBarDrawerToggle (obfuscated name e): the Toolbar's navigation button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * Drives the drawer from the toolbar's navigation button and keeps that button's content
 * description in step with the drawer. Unlike appcompat's toggle, it never sets or animates a
 * drawer icon, and without a toolbar it does nothing rather than falling back to the action bar.
 */
public class e implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private boolean indicatorEnabled = true;
    private Drawable upIndicator;
    private View.OnClickListener navigationListener;

    public e(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        openDescription = openDrawerContentDescRes;
        closeDescription = closeDrawerContentDescRes;
        if (toolbar == null) {
            return; // a toggle without a toolbar does nothing here
        }
        toolbar.setNavigationOnClickListener(v -> {
            if (indicatorEnabled) {
                if (drawerLayout.g(Gravity.START)) {
                    drawerLayout.f(Gravity.START);
                } else {
                    drawerLayout.e(Gravity.START);
                }
            } else if (navigationListener != null) {
                navigationListener.onClick(v);
            }
        });
    }

    /** setDrawerIndicatorEnabled; disabled, the button shows the home-as-up indicator. */
    public void a(boolean enable) {
        indicatorEnabled = enable;
        if (!enable && toolbar != null) {
            toolbar.setNavigationIcon(upIndicator);
        }
    }

    /** setToolbarNavigationClickListener, used while the indicator is disabled */
    public void a(View.OnClickListener listener) {
        navigationListener = listener;
    }

    /** syncState */
    public void a() {
        if (toolbar != null) toolbar.setNavigationContentDescription(drawerLayout.g(Gravity.START) ? closeDescription : openDescription);
    }

    /** setHomeAsUpIndicator */
    public void a(Drawable indicator) {
        upIndicator = indicator;
        if (!indicatorEnabled && toolbar != null) {
            toolbar.setNavigationIcon(indicator);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (toolbar != null) toolbar.setNavigationContentDescription(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (toolbar != null) toolbar.setNavigationContentDescription(openDescription);
    }
}
