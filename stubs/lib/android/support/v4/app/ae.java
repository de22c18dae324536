// Stand-in for the support library's DialogFragment (obfuscated name ae), handed on to the platform DialogFragment of its host.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ae extends Fragment {

    public ae() {
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host().platformDialog(savedInstanceState);
    }

    public Dialog getDialog() {
        return host().getDialog();
    }

    public void show(as manager, String tag) {
        host().show(manager.fm, tag);
    }

    public int show(bj transaction, String tag) {
        return host().show(transaction.t, tag);
    }

    public void dismiss() {
        host().dismiss();
    }

    public void setStyle(int style, int theme) {
        host().setStyle(style, theme);
    }

    public void onCancel(DialogInterface dialog) {
    }
}
