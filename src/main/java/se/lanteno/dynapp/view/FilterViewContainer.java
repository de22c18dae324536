/*
 * Inflates a search action into a menu and connects its SearchView to whichever Filterable is
 * supplied through updateSearchView. The constructor only themes the view. Listening starts once
 * updateSearchView creates a SearchListener, and each later call replaces that listener.
 */
package se.lanteno.dynapp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.ImageView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;

public class FilterViewContainer {
    private SearchListener searchListener;
    private SearchView searchView = null;
    
    @TargetApi(11)
    public FilterViewContainer(Menu menu, Activity activity, Theme theme) {
        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.list_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        
        searchView = (SearchView) searchItem.getActionView();
        setSearchListener();
        
        /*
         * With a light tint color, use a dark search icon and search plate.
         */
        final int tintColor = theme.getColor("tint");
        if(tintColor != 0){
            // Light tint color.
            if(Color.red(tintColor) + Color.green(tintColor) + Color.blue(tintColor) > 384){
                ((ImageView)searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_menu_search);
                searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.DKGRAY);
            }
        }

    }

    private void setSearchListener() {
        // Called from the constructor, this does nothing, since no listener exists yet.
        if (searchListener != null) {
            String oldQuery = searchView.getQuery().toString();
            // Replays any query already typed, so a newly supplied Filterable is filtered straight
            // away.
            if (!TextUtils.isEmpty(oldQuery)) {
                searchListener.onQueryTextChange(oldQuery);
            }
            searchView.setOnQueryTextListener(searchListener);
            searchView.setOnCloseListener(searchListener);
        }
    }

    public void updateSearchView(Filterable filterable) {
        searchListener = new SearchListener(filterable);
        if (searchView != null) {
            setSearchListener();
        }
    }
}
