/*
 * Reuses all of ListMenuFragment's loading, click handling and row binding, and only swaps its
 * three hooks: list layout, cell layout and the theme text key.
 */
package se.lanteno.dynapp.menu;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

/**
 * The menu screen as a grid of cells.
 */
public class GridMenuFragment extends ListMenuFragment {

    public static class Creator implements ViewCreator {

        @Override
        public GridMenuFragment create(Action action) {
            return (GridMenuFragment) prepareFragment(new GridMenuFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.MASTER;
        }
    }

    @Override
    protected int getLayout() {
        // The root of this layout must be an AbsListView, because ListMenuFragment casts the
        // inflated view to one.
        return R.layout.gridmenu;
    }

    @Override
    protected int getCellLayout() {
        return R.layout.menucell;
    }

    @Override
    protected String getTextKey() {
        // Themes can style grid titles apart from list rows, which use "tableText".
        return "gridText";
    }
}
