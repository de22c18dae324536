package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;

public class InfoDialogFragment extends DialogFragment {

    private static final String TAG = InfoDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar and applies the app's light dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.Dynapp_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.infodialog, container, false);

        DataProvider provider = new DataProvider(getActivity());

        try {

            String configName = getArguments().getString("config");
            String contentName = getArguments().getString("content");
            String parameterName = getArguments().getString("parameter");

            // Example: parameter "config-x" with no config name and content "c" makes "config-x"
            // the config and "c" the content name; parameter "p" with content "c" uses "c"; an
            // empty parameter falls back to content.
            if ( !TextUtils.isEmpty(parameterName) ) {
                 if ( parameterName.startsWith("config-") && TextUtils.isEmpty(configName) ) {
                     configName = parameterName;
                     parameterName = contentName;
                 }
                 else if ( !TextUtils.isEmpty(contentName) ) {
                     parameterName = contentName;
                 }
            }
            else {
                parameterName = contentName;
            }

            // Empty by default, so with no usable name every field ends up hidden.
            JSONObject content = new JSONObject();

            // A configuration's own "content" key takes precedence over the resolved parameter
            // name.
            if ( !TextUtils.isEmpty(configName) ) {
                JSONObject config = new JSONObject(provider.getString(configName));
                if ( config.has("content") ) {
                    content = new JSONObject(provider.getString(config.optString("content")));
                }
                else if ( !TextUtils.isEmpty(parameterName) ) {
                    content = new JSONObject(provider.getString(parameterName));
                }
            }
            else if ( !TextUtils.isEmpty(parameterName) ) {
                content = new JSONObject(provider.getString(parameterName));
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            // Shown only when the key exists and its value is non-empty; otherwise the view is
            // removed from the layout.
            if ( content.has("title") && content.optString("title").length() > 0 ) {
                title.setText(content.optString("title"));
            }
            else {
                title.setVisibility(View.GONE);
            }

            TextView copyRight = (TextView) view.findViewById(R.id.copyright);
            if ( content.has("copyright") && content.optString("copyright").length() > 0 ) {
                copyRight.setText(content.optString("copyright"));
            }
            else {
                copyRight.setVisibility(View.GONE);
            }

            TextView credits = (TextView) view.findViewById(R.id.credits);
            if ( content.has("credits") && content.optString("credits").length() > 0 ) {
                credits.setText(content.optString("credits"));
            }
            else {
                credits.setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if ( content.has("image") && content.optString("image").length() > 0 ) {
                // An unreadable image is only logged and its view stays visible.
                try {
                    imageView.setImageURI(provider.getUri(content.optString("image")));
                }
                catch ( IOException e ) {
                    Log.e(TAG, "Unable to read image", e);
                }
            }
            else {
                imageView.setVisibility(View.GONE);
            }

        }
        catch ( Exception e ) {
            // Missing arguments, unreadable files or invalid JSON all land here and leave an empty
            // dialog.
            Log.e(TAG, "Unable to read configuration", e);
            view.findViewById(R.id.title).setVisibility(View.GONE);
            view.findViewById(R.id.copyright).setVisibility(View.GONE);
            view.findViewById(R.id.credits).setVisibility(View.GONE);
            view.findViewById(R.id.image).setVisibility(View.GONE);
        }

        return view;

    }


}
