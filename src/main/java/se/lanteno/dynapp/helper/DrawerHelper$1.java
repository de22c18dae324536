package se.lanteno.dynapp.helper;

import android.view.Gravity;
import android.view.View;

/**
 * Click handler that DrawerHelper.setDrawerToggle installs on its toggle; it checks the helper's
 * drawerLayout with g(Gravity.START) and then calls either f or e for the start edge.
 */
class DrawerHelper$1 implements View.OnClickListener {
    final DrawerHelper helper;

    DrawerHelper$1(DrawerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        if (helper.drawerLayout.g(Gravity.START)) {
            helper.drawerLayout.f(Gravity.START);
        } else {
            helper.drawerLayout.e(Gravity.START);
        }
    }
}
