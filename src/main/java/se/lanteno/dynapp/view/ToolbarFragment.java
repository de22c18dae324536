/*
 * Builds its view by adding the toolbar layout's root to the base fragment's content container.
 * addButtons then clears it and inflates one button per menu item parsed from the content list.
 * Icon items get an image button and the rest a themed text button. Each button runs its item's
 * action when clicked. onGroupChanged rebuilds the buttons once the toolbar exists, using an
 * inflater taken from the activity.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.menu.MenuItem;

/**
 * A row of buttons, one for each menu item of the content: its icon, or its title when it has
 * none. A tap runs the item's action. Usually placed as a header or footer.
 */
public class ToolbarFragment extends DynappBaseFragment {

    private static final String TAG = ToolbarFragment.class.getSimpleName();

    public static class Creator implements ViewCreator {

        @Override
        public ToolbarFragment create(Action action) {
            return (ToolbarFragment) prepareFragment(new ToolbarFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.CONTAINED;
        }
    }

    private ViewGroup toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // The layout's root holds the buttons.
        toolbar = (ViewGroup) inflater.inflate(R.layout.toolbar, content, false);
        content.addView(toolbar);
        addButtons(inflater);
        return addHeaderAndFooter(view);
    }

    private void addButtons(LayoutInflater inflater) {
        // Clearing first keeps a rebuild after a group change from leaving the old buttons in
        // place.
        toolbar.removeAllViews();
        ContentList contentList = getContentList();
        // A missing content list gives an empty list, so the toolbar ends up with no buttons.
        List items = contentList != null ? MenuItem.parse(getActivity(), contentList.toJsonArray()) : new ArrayList();
        // Only loads the icons.
        ContentBinder binder = new ContentBinder(new ArrayList());
        for (final MenuItem item : (List<MenuItem>) items) {
            View button;
            if (!TextUtils.isEmpty(item.getIcon())) {
                button = inflater.inflate(R.layout.toolbar_image_item, toolbar, false);
                // When loading an icon fails, the error is logged and the button is still added,
                // with no image but with its click handler.
                try {
                    ((ImageView) button).setImageDrawable(binder.getImage(getActivity(), item.getIcon()));
                } catch (IOException e) {
                    Log.e(TAG, "Could not load icon for item: " + item, e);
                }
                // An icon button has no visible title, so the title is set as its content
                // description instead.
                button.setContentDescription(item.getTitle());
            } else {
                TextView text = (TextView) inflater.inflate(R.layout.toolbar_text_item, toolbar, false);
                text.setText(item.getTitle());
                getTheme().setFont(text, "buttonText");
                if (getTheme().hasColor("buttonText")) {
                    text.setTextColor(getTheme().getColor("buttonText"));
                }
                button = text;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity and origin affinity are read when the button is clicked, not
                    // when it is built.
                    item.handle(getActivity(), getOriginAffinity());
                }
            });
            toolbar.addView(button);
        }
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        if (toolbar != null) {
            // The fragment keeps no inflater of its own, so one is made from the activity for the
            // rebuild.
            addButtons(LayoutInflater.from(getActivity()));
        }
    }
}
