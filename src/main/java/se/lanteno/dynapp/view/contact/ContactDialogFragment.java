/*
 * Shows a dialog of contact details resolved from a JSON config and a content object, and lets the
 * user act on one detail or add the person as a new contact. The Creator puts an Action's
 * parameter, selection and title into the fragment arguments. onCreate loads the config through
 * the data provider by the parameter path. It then loads content from the config's content path,
 * or from the passed selection. onCreateDialog shows an error dialog if either load failed.
 * Otherwise it builds a titled list backed by infoList, and onClick turns the tapped row into an
 * Action.
 */
package se.lanteno.dynapp.view.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ae;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DialogCreator;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;

public class ContactDialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = ContactDialogFragment.class.getSimpleName();

    private JSONObject config;

    private Content content;

    private List infoList;

    private DataProvider provider;

    public static class Creator implements DialogCreator {

        @Override
        public ae create(Action action) {

            final ContactDialogFragment picker = new ContactDialogFragment();
            Bundle args = new Bundle();
            args.putString("parameter", action.getParameter());
            args.putString("content", action.getSelection());
            args.putString("title", action.getTitle());
            picker.setArguments(args);
            return picker;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1: no title.
        setStyle(1, R.style.Dynapp_Light_Dialog);
        Bundle args = getArguments();
        loadConfig(args);
        // Content is loaded only after a config, so a failed config always leads to the
        // configuration error dialog.
        if (config != null) {
            loadContent(args);
        }
    }

    private void loadContent(final Bundle bundle) {
        final String contentPath = config.optString("content", null);
        if (contentPath != null) {
            try {
                // The provider field is read directly here. It is non-null because loadConfig
                // created it through dataProvider() before config could be set.
                content = new JSONContent(provider.getString(contentPath));
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse content", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load content", e);
            }
        } else {
            // With no content path in the config, the action's selection string is parsed instead.
            // An empty or missing selection leaves content null.
            String passedContent = bundle.getString("content");
            if (!TextUtils.isEmpty(passedContent)) {
                try {
                    content = new JSONContent(passedContent);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse passed content ", e);
                }
            }
        }
    }

    private void loadConfig(final Bundle bundle) {
        // Without a parameter path, config stays null and the dialog shows an error.
        String configPath = bundle.getString("parameter");
        if (configPath != null) {
            try {
                this.config = new JSONObject(dataProvider().getString(configPath));
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse config.", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load config", e);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(config == null) {
            builder.setTitle("Error");
            builder.setMessage("Failed to load configuration");
            dialog = builder.create();
        } else if(content == null) {
            builder.setTitle("Error");
            builder.setMessage("Failed to load content");
            dialog = builder.create();
        } else {

            // Fetch the title from config or dialog argument.
            String title = ValueResolver.getValue(getActivity(), config.optString("title"), content);
            // optString returns an empty string for a missing key, so the argument title is used
            // whenever the config title resolves to nothing.
            if (TextUtils.isEmpty(title) && getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            }
            builder.setTitle(title);

            // Resolve and filter the contact info.
            infoList = resolveContactInfo();

            // Create the list.
            builder.setAdapter(new ContactInfoAdapter(getActivity(), infoList), this);

            // The add contact button is shown unless the config disables it.
            boolean displayaddcontact = config.optBoolean("displayaddcontact", true);
            if (displayaddcontact) {
                builder.setPositiveButton(getActivity().getString(R.string.add_contact),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_INSERT on the contacts URI opens the contact editor. The
                            // literal extra keys below match the ContactsContract.Intents.Insert
                            // names.
                            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            addIntentExtra(intent, "name", "name");
                            // The primary and type flags are added only when the matching value
                            // was put.
                            if (addIntentExtra(intent, "email", "email")) {
                                intent.putExtra("email_isprimary", true);
                            }
                            if (addIntentExtra(intent, "phone", "phone")) {
                                intent.putExtra("phone_isprimary", true);
                                intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            }
                            addIntentExtra(intent, "jobtitle", "job_title");
                            // The mobile number fills the secondary phone slot, typed mobile. The
                            // main phone is typed work.
                            if (addIntentExtra(intent, "mobile", "secondary_phone")) {
                                intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            }
                            if (addIntentExtra(intent, "address", "postal")) {
                                intent.putExtra("postal_isprimary", true);
                                intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                            }
                            addIntentExtra(intent, "company", "company");
                            getActivity().startActivity(intent);
                        }
                });
            }

            dialog = builder.create();
       }
       return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, and it lines up with infoList because the adapter shows
        // that same list in order.
        ContactInfo contactInfo = (ContactInfo) infoList.get(which);
        Action.Builder actionBuilder = new Action.Builder();
        // For example, a MOBILE row starts a "phone" action whose parameter is the number.
        actionBuilder.setAction(contactInfo.getAction()).setParameter(contactInfo.getValue()).buildAndHandle(getActivity());
    }

    /**
     * The order is fixed as phone, mobile, email, web, address. Empty values are skipped, so the
     * indices of later entries shift down.
     */
    private List resolveContactInfo() {

        List list = new ArrayList();

        addInfo(list, "phone", ContactInfo.Type.PHONE);
        addInfo(list, "mobile", ContactInfo.Type.MOBILE);
        addInfo(list, "email", ContactInfo.Type.EMAIL);
        addInfo(list, "web", ContactInfo.Type.WEB);
        addInfo(list, "address", ContactInfo.Type.ADDRESS);

        return list;
    }

    private void addInfo(final List list, final String key, final ContactInfo.Type type) {
        // The config value is an expression that ValueResolver evaluates against the content. A
        // missing key passes null.
        final String keyValue = config.optString(key, null);
        String value = ValueResolver.getValue(getActivity(), keyValue, content);
        if (!TextUtils.isEmpty(value)) {
            list.add(new ContactInfo(value, type));
        }
    }
    /**
     * Returns true only when a non-empty value was put, so the caller can add companion flags for
     * that field.
     */
    final boolean addIntentExtra(final Intent intent, final String key, final String fieldName) {
        final String keyValue = config.optString(key, null);
        String value = ValueResolver.getValue(getActivity(), keyValue, content);
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(fieldName, value);
            return true;
        }
        return false;

    }

    /**
     * The provider is created on first use and then reused for every later load.
     */
    private DataProvider dataProvider() {
        if(provider == null)
            provider = new DataProvider(getActivity());

        return provider;
    }
}
