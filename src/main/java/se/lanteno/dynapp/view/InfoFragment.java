/*
 * Shows an information panel whose provider icon and background image come from the theme. Tapping
 * the information button dispatches a "view-info-popup" action carrying this fragment's content
 * data item as its parameter. Each theme image replaces the layout's own drawable only when the
 * theme supplies one.
 */
package se.lanteno.dynapp.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;

public class InfoFragment extends DynappBaseFragment {

    private static final String TAG = InfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parentView = (ViewGroup) view.findViewById(R.id.content);
        View infoView = inflater.inflate(R.layout.info, parentView, true);

        ImageView information = (ImageView) infoView.findViewById(R.id.information);
        information.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Action.Builder()
                        .setAction("view-info-popup")
                        .setParameter(getContentDataItem())
                        .buildAndHandle(getActivity());
            }

        });

        ImageView icon = (ImageView) infoView.findViewById(R.id.providerIcon);
        ImageView footer = (ImageView) infoView.findViewById(R.id.background);

        try {

            Theme theme = getTheme();

            // A null image leaves the layout's default drawable in place.
            Drawable image = theme.getThemeImage(getActivity(), "vendorCredit");
            if ( image != null ) {
                icon.setImageDrawable(image);
            }
            Drawable logo = theme.getThemeImage(getActivity(), "mainMenuFooter");
            if ( logo != null ) {
                footer.setImageDrawable(logo);
            }

        }
        catch ( IOException e ) {
            // An IOException from the first lookup also skips the footer image.
            Log.e(TAG, "Unable to load image " + getParameter(), e);
        }

        return addHeaderAndFooter(view);

    }

}
