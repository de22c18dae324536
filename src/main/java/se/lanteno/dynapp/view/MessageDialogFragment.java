/*
 * Shows an alert with a message and an OK button; when an action name is supplied it also adds a
 * cancel button, and OK then fires that action. newInstance stores only non-empty strings in the
 * arguments. An empty action therefore reads back as null and gives a plain message whose OK just
 * dismisses. onCreateDialog copies the arguments into fields that the button handlers read.
 */
package se.lanteno.dynapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.text.TextUtils;

import se.lanteno.dynapp.Action;

public class MessageDialogFragment extends ae {
    /**
     * Filled from the arguments in onCreateDialog; null when no non-empty value was given.
     */
    String action;
    String parameter;
    String content;

    public MessageDialogFragment() {
    }

    public static MessageDialogFragment newInstance(String message, String action, String parameter, String content) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(message)) {
            b.putString("message", message);
        }
        if (!TextUtils.isEmpty(action)) {
            b.putString("action", action);
        }
        if (!TextUtils.isEmpty(parameter)) {
            b.putString("parameter", parameter);
        }
        if (!TextUtils.isEmpty(content)) {
            b.putString("content", content);
        }
        MessageDialogFragment f = new MessageDialogFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getArguments().getString("message");
        action = getArguments().getString("action");
        parameter = getArguments().getString("parameter");
        content = getArguments().getString("content");
        builder.setMessage(message)
        .setCancelable(true)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With an action, OK builds and handles an Action from action, parameter and
                // content, where parameter and content may be null.
                if (action != null) {
                    new Action.Builder()
                    .setAction(action)
                    .setParameter(parameter)
                    .setContent(content)
                    .buildAndHandle(getActivity());
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Cancel appears only when OK would start an action.
        if (action != null) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The dialog can still be cancelled, since setCancelable(true) is set above, but touching
        // outside it does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
