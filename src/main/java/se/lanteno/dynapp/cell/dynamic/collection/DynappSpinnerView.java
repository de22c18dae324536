/*
 * A view subclass with its background cleared that, when detached from its window, releases the
 * controller resources of a SpinnerViewAdapter; adapters of any other type are left as they are.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.support.v7.widget.bf;
import android.widget.SpinnerAdapter;

public class DynappSpinnerView extends bf {


    public DynappSpinnerView(Context context) {
        super(context);
        setBackground(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof SpinnerViewAdapter) {
            ((SpinnerViewAdapter) adapter).release();
        }
    }

}
