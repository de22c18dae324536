/*
 * Asks the user for a domain, username and password for one realm and passes them to a
 * BackendAuthListener. newInstance keeps the listener in a field and the realm in the arguments
 * Bundle. onCreateDialog reads the realm back and pre-fills the form from the listener. The lock
 * icon toggles whether the domain can be edited. Both the OK button and the Done key on the
 * password field submit through authorizationDone, while onCancel reports all nulls.
 */
package se.lanteno.dynapp.view.backend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import se.lanteno.dynapp.R;

public class BackendAuthDialog extends ae implements TextView.OnEditorActionListener {
  EditText    domainEditText;
  EditText    usernameEditText;
  EditText    passwordEditText;
  ImageView   domainLockStatus;
  /**
   * Set only through newInstance, so instances made any other way have no listener when the dialog
   * is built.
   */
  BackendAuthListener backendAuthListener;
  String      realm;

  public static BackendAuthDialog newInstance(BackendAuthListener _listener,
      String realm) {
    BackendAuthDialog dialog = new BackendAuthDialog();
    dialog.setListener(_listener);
    Bundle args = new Bundle();
    // Without a realm the key is absent and the later read yields null; BackendAuthHandler then
    // stores nothing when credentials are sent.
    if (realm != null) {
      args.putString("realm", realm);
    }
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retaining the instance matters because the listener lives only in a field, not in the
    // arguments Bundle.
    this.setRetainInstance(true);
  }

  /**
   * Untouched fields give empty strings, not null. The keyboard is hidden through the password
   * field's window token before the dialog is dismissed.
   */
  final void authorizationDone() {
    String domain = domainEditText.getText().toString();
    String username = usernameEditText.getText().toString();
    String password = passwordEditText.getText().toString();

    backendAuthListener.sendingCredential(domain, username, password, realm);

    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.authorization);

    builder.setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            authorizationDone();
          }
        });

    builder.setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            BackendAuthDialog.this.getDialog().cancel();
          }
        });

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // No parent is passed because the view is handed to the AlertDialog through setView.
    View view = inflater.inflate(R.layout.backend_auth, null);

    domainEditText = (EditText) view.findViewById(R.id.domain);
    usernameEditText = (EditText) view.findViewById(R.id.username);
    passwordEditText = (EditText) view.findViewById(R.id.password);
    passwordEditText.setOnEditorActionListener(this);
    domainLockStatus = (ImageView) view.findViewById(R.id.domainLockStatus);
    realm = getArguments().getString("realm");

    // A stored, non-empty domain is shown locked. With none, the field stays editable and keeps
    // the layout's default icon.
    if (!TextUtils.isEmpty(backendAuthListener.getDomain(realm))) {
      domainEditText.setText(backendAuthListener.getDomain(realm));
      domainEditText.setEnabled(false);
      domainLockStatus.setImageResource(R.drawable.ic_lock_black);
    }
    // Falls back to an empty username when nothing is stored. The password field is never
    // pre-filled.
    usernameEditText.setText(backendAuthListener.getUsername(realm));

    /* Trigger editing of domain */
    domainLockStatus.setOnClickListener(new View.OnClickListener() {

      /*
       * Toggle domain field
       */
      @Override
      public void onClick(View v) {
        // Clicking flips between locked and unlocked and swaps the icon to match. The current
        // state is read from the field itself, not from a flag.
        if (domainEditText.isEnabled()) {
          domainEditText.setEnabled(false);
          domainLockStatus.setImageResource(R.drawable.ic_lock_black);
        } else {
          domainEditText.setEnabled(true);
          domainLockStatus.setImageResource(R.drawable.ic_lock_open_black);
        }
      }
    });
    builder.setView(view);

    Dialog d = builder.create();
    // Asks for the soft keyboard to show as soon as the dialog opens.
    d.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    return d;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Null realm means BackendAuthHandler ignores the call, so cancelling leaves any stored
    // credentials unchanged.
    backendAuthListener.sendingCredential(null, null, null, null);
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning false for other actions leaves them to the default editor handling.
    if (EditorInfo.IME_ACTION_DONE == actionId) {
      authorizationDone();
      return true;
    }
    return false;
  }

  private void setListener(BackendAuthListener _listener) {
    backendAuthListener = _listener;
  }
}
