/*
 * Puts an AbsListView, inflated from getLayout, into the base fragment's content area and fills it
 * from the fragment's content list, parsed into MenuItem entries. The entries are parsed again
 * each time onGroupChanged fires. The inner adapter builds rows from the shared items list and
 * styles each title with the theme key from getTextKey. Subclasses change the list layout, row
 * layout and text key through the three protected hooks.
 */
package se.lanteno.dynapp.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import se.lanteno.dynapp.view.DynappBaseFragment;

/**
 * A menu screen: one row (title and icon) for each menu item of the content; a tap runs the
 * item's action.
 */
public class ListMenuFragment extends DynappBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ListMenuFragment.class.getSimpleName();

    public static class Creator implements ViewCreator {

        @Override
        public ListMenuFragment create(Action action) {
            return (ListMenuFragment) prepareFragment(new ListMenuFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.MASTER;
        }
    }

    private final MenuAdapter adapter = new MenuAdapter();
    /**
     * Replaced as a whole on every load; the adapter reads it through the outer instance, so
     * notifyDataSetChanged after the swap is enough.
     */
    private List items = new ArrayList();
    /**
     * Null until onCreateView has run.
     */
    private AbsListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // The layout's root is the list itself.
        list = (AbsListView) inflater.inflate(getLayout(), content, false);
        content.addView(list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Fills the list on first display; later reloads come from onGroupChanged.
        loadItems();
        return addHeaderAndFooter(view);
    }

    protected int getLayout() {
        return R.layout.listmenu;
    }

    protected int getCellLayout() {
        return R.layout.menurow;
    }

    protected String getTextKey() {
        return "tableText";
    }

    @Override
    protected AbsListView getAbsListView() {
        return list;
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        loadItems();
    }

    private void loadItems() {
        ContentList contentList = getContentList();
        // With no content list the menu is emptied rather than left with stale items.
        // MenuItem.parse drops entries without an action, so positions index this filtered list,
        // not the raw JSON array.
        items = contentList != null ? MenuItem.parse(getActivity(), contentList.toJsonArray()) : new ArrayList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MenuItem) items.get(position)).handle(getActivity(), getOriginAffinity());
    }

    private class MenuAdapter extends BaseAdapter {

        // Only loads the icons.
        private final ContentBinder binder = new ContentBinder(new ArrayList());

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused instead of inflating a new one; its title is set again
            // below.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(getCellLayout(), parent, false);
            MenuItem item = (MenuItem) items.get(position);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item.getTitle());
            getTheme().setFont(title, getTextKey());
            // The font is always applied, but the color only when the theme defines one, so the
            // layout's color stays otherwise.
            if (getTheme().hasColor(getTextKey())) {
                title.setTextColor(getTheme().getColor(getTextKey()));
            }
            try {
                ((ImageView) view.findViewById(R.id.image)).setImageDrawable(binder.getImage(parent.getContext(), item.getIcon()));
            } catch (IOException e) {
                // A failed icon load is logged and the row still shows its title.
                Log.e(TAG, "Could not load icon for item: " + item, e);
            }
            return view;
        }
    }
}
