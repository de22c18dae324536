package se.lanteno.dynapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import se.lanteno.dynapp.R;

public abstract class DynappShareableFragment extends DynappBaseFragment {
    
    private Intent shareIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same condition as onCreateOptionsMenu, which builds the share item.
        if (!isHeaderFooter() && isShareEnabled()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isHeaderFooter() && isShareEnabled()) {
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.share, menu);
            // Runs on every menu creation, after the share item has been inflated.
            updateShareIntent();
        }
    }
    
    /**
     * This method should be overridden to update the share intent to the correct values
     * that should be accessible via {@code setShareIntent(Intent intent)}.
     * This method is called every time the option menu is created.
     */
    abstract protected void updateShareIntent();
    
    /**
     * This method is used to set the share intent, wrapped in a chooser.
     *
     * @param intent The implicit intent to start
     */
    protected void setShareIntent(Intent intent){
        // Wrapped in a chooser so the user picks the target app each time.
        shareIntent = Intent.createChooser(intent, getString(R.string.share_with));
    }
    
    /**
     * This method returns if menu sharing is enabled, default return value is {@code true}.
     * <p>
     * This method can be overridden if sharing should be turned off.
     * </p>
     *
     * @return true, when sharing is enabled, false otherwise
     */
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Until a subclass sets a share intent, the share item falls through to the superclass.
        if (item.getItemId() == R.id.menu_item_share && shareIntent != null) {
            startActivity(shareIntent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
}
