package se.lanteno.dynapp.view;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.AbsListView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;

public class DynappBaseListFragment extends DynappBaseFragment {

    private FilterViewContainer filterViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only ask for an options menu when there is a search to put in it.
        if (hasSearchKeys()) {
            setHasOptionsMenu(true);
        }
    }

    @TargetApi(11)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Header and footer fragments get no search. If the list has no adapter yet,
        // updateSearchView attaches it later.
        if (!isHeaderFooter() && hasSearchKeys()) {
            filterViewContainer = new FilterViewContainer(menu, getActivity(), getTheme());
            AbsListView absListView = getAbsListView();
            if (absListView != null) {
                ListAdapter listAdapter = absListView.getAdapter();
                if (listAdapter instanceof Filterable) {
                    filterViewContainer.updateSearchView((Filterable) listAdapter);
                }
            }
        }
    }

    /**
     * Passes the list's adapter, if filterable, on to the {@link FilterViewContainer}.
     * Has no effect until {@code onCreateOptionsMenu(Menu, MenuInflater)} has been called,
     * otherwise there is no {@link FilterViewContainer}
     *
     * @param listView
     */
    protected void updateSearchView(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof Filterable && filterViewContainer != null) {
            filterViewContainer.updateSearchView((Filterable) listAdapter);
        }
    }   


    /**
     * This method checks if the configuration contains a not empty JSONArray with the key 'searchkeys'
     * @return {@code true} if the configuration contains search keys
     */
    protected boolean hasSearchKeys() {
        boolean result = false;
        // Same rule as setSearchKeys in the adapter: only a non-empty array turns search on.
        if(getConfiguration() != null && getConfiguration().has("searchkeys")) {
            JSONArray jsonArray = getConfiguration().optJSONArray("searchkeys");
            result = jsonArray != null && jsonArray.length() > 0;
        }
        return result;
    }

    

    @Override
        public void onGroupChanged(String groupName) {
            super.onGroupChanged(groupName);
        }


    @Override
        protected boolean useParallaxLayout(){
            return true;
        }
    
}
