/*
 * Asks the user for a lock code before opening a piece of content. newInstance packs the lock
 * parameter, content, title and an extra bundle into the fragment arguments. onCreate unpacks them
 * and builds a LockHandler from the lock parameter, and onCreateDialog shapes an input field from
 * that handler's settings. Pressing OK checks the typed code: a match is saved and the content is
 * opened through the handler, while a mismatch shows the handler's error message as a toast.
 */
package se.lanteno.dynapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;

import se.lanteno.dynapp.LockHandler;
import se.lanteno.dynapp.R;

public class LockDialogFragment extends ae implements DialogInterface.OnClickListener {

    private static final String TAG = LockDialogFragment.class.getSimpleName();
    private String content, title;
    private LockHandler lockHandler;
    private String lockParameter;
    private EditText editText;
    private Bundle extra;

    public static LockDialogFragment newInstance(String lockParam, String content, String title, Bundle extra) {
        LockDialogFragment fragment = new LockDialogFragment();
        Bundle args = new Bundle();
        // These argument keys must match the ones read back in onCreate.
        args.putString("LockParameter", lockParam);
        args.putString("content", content);
        args.putString("title", title);
        args.putBundle("Extra", extra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        lockParameter = args.getString("LockParameter");
        content = args.getString("content");
        title = args.getString("title");
        extra = args.getBundle("Extra");

        try {
            // On a read or parse failure lockHandler stays null, which onCreateDialog turns into a
            // plain error message.
            lockHandler = new LockHandler(getActivity(), lockParameter);
        } catch (IOException e) {
            Log.e(TAG, "Could not read configuration", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse configuration", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without a handler no OK button is attached, so onClick can only run when lockHandler and
        // editText are both set.
        if (lockHandler == null) {
            // failed to read config
            builder.setMessage("Failed to read lock configuration");
            return builder.create();
        } else {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.input_dialog, null);

            // Kept in a field so onClick can read the typed code and use its window token to hide
            // the keyboard.
            this.editText = (EditText)dialogView.findViewById(R.id.editText);
            editText.setInputType(lockHandler.getInputType());
            editText.setHint(lockHandler.getHint());
            if (lockHandler.isPassword()) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            builder.setMessage(lockHandler.getMessage());
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setView(dialogView);
            return builder.create();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        String code = editText.getText().toString();

        // The code is saved only after it passes the check, and the content is opened only after
        // saving; a JSONException from open is only logged.
        if (lockHandler.checkCode(code)) {
            lockHandler.saveCode(code);

            try {
                lockHandler.open(content, title, extra);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse aciton", e);
            }
        } else {
            Toast.makeText(getActivity(), lockHandler.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
