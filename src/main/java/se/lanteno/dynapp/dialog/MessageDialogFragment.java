/*
 * Shows a dismissable alert whose text may be a JSON object with optional "title" and "message"
 * fields, or plain text. The back key cancels it but a touch outside does not, and OK dismisses
 * it.
 */
package se.lanteno.dynapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDialogFragment extends ae {

    /**
     * Create new message dialog.
     * 
     * @param message optional message
     * @return new message dialog
     */
    public static MessageDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        if (message != null) {
            args.putString("message", message);
        }
        MessageDialogFragment diag = new MessageDialogFragment();
        diag.setArguments(args);
        return diag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String rawMessage = "";
        // A missing message leaves rawMessage empty, which fails to parse as JSON and so ends in
        // an empty message.
        if (getArguments().containsKey("message")) {
            rawMessage = getArguments().getString("message");
        }

        try {
            // {"title":"Hi","message":"Text"} sets both fields; a valid object with neither key
            // leaves the dialog with no title or message; Hello throws and is shown as is.
            JSONObject json = new JSONObject(rawMessage);
            if (json.has("title")) {
                builder.setTitle(json.optString("title"));
            }
            if (json.has("message")) {
                builder.setMessage(json.optString("message"));
            }
        } catch (JSONException e) {
            // if an exception appeared, set message to what was given
            builder.setMessage(rawMessage);
        }

        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);

        return alert;
    }

}
