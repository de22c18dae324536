/*
 * Shows a blocking progress dialog that the user cannot close, neither with the back key nor by a
 * touch outside. With a non-empty message it is an indeterminate ProgressDialog showing that text;
 * otherwise it is a plain Dialog with the simple_progress_dialog layout. Either way the caller
 * must dismiss it in code.
 */
package se.lanteno.dynapp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.text.TextUtils;
import android.view.KeyEvent;

import se.lanteno.dynapp.R;

public class ProgressDialogFragment extends ae {

    /**
     * Create new progress dialog.
     * 
     * @param message optional message
     * @return new progress dialog
     */
    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        if (message != null) {
            args.putString("message", message);
        }
        ProgressDialogFragment diag = new ProgressDialogFragment();
        diag.setArguments(args);
        return diag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        Dialog dialog;
        if (!TextUtils.isEmpty(message)) {
            ProgressDialog progress = new ProgressDialog(getActivity());
            dialog = progress;
            progress.setMessage(message);
            progress.setIndeterminate(true);
        } else {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.simple_progress_dialog);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // consume the back key so the dialog cannot be dismissed
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key; every other key passes through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

}
