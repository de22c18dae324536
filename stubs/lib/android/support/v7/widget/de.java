// Stand-in for appcompat's ListPopupWindow (obfuscated name de), over android.widget.ListPopupWindow.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

/**
 * Forwards each short-named call to the matching platform ListPopupWindow method, adding no
 * behaviour.
 */
public class de extends ListPopupWindow {

    public de(Context context) {
        super(context);
    }

    /** setAnchorView */
    public void b(View anchor) {
        setAnchorView(anchor);
    }

    /** setAdapter */
    public void a(ListAdapter adapter) {
        setAdapter(adapter);
    }

    /** setContentWidth */
    public void f(int width) {
        setContentWidth(width);
    }

    /** setOnItemClickListener */
    public void a(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    /** dismiss */
    public void c() {
        dismiss();
    }

    /** show */
    public void a() {
        show();
    }
}
