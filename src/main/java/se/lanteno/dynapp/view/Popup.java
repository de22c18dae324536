package se.lanteno.dynapp.view;

import android.content.Context;
import android.util.Log;

import java.util.Random;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

/**
 * A popup
 */
public class Popup {
    private static final String TAG = Popup.class.getSimpleName();
    private Context context;
    private ContentList items;
    private String action;
    private String parameter;
    private int currentIndex = 0;
    private Content currentItem = null;
    private String cell;
    private ContentBinder binder;
    private JSONObject layout;
    
    /**
     * Get the content binder
     * @return content binder
     */
    public ContentBinder getBinder() {
        return binder;
    }

    /**
     * Create a popup
     * @param context the context
     * @param items the items
     * @param config the JSONObject with configuration for this popup
     * @param affinity the view affinity
     */
    public Popup(Context context, ContentList items, JSONObject config, ViewAffinity affinity) {
        this.context = context;
        this.items = items;
        // Load configuration
        try {
        	// Missing keys give an empty string.
        	action = config.optString("action");
            parameter = config.optString("parameter");
            // A failure from here on leaves the later fields unset, possibly leaving binder null,
            // and cell takes the fallback below.
            binder = new ContentBinder(config.getJSONArray("itembindings"));
            binder.setOriginAffinity(affinity);
            // "layout" holds JSON as a string and is parsed again here.
            layout = new JSONObject(config.getString("layout"));
            cell = layout.getString("cell");
        } catch (Exception e) {
            Log.e(TAG, "Unable to load configuration " + config, e);
            cell = "popup-orderedcontent";
        }
    }
    
    /**
     * Get next item
     * @return the next item
     */
    protected Content next() {
    	// Returns null for a null or empty list and leaves currentItem unchanged.
    	if (items != null && items.size() != 0) {
        	// Cells ending in "randomcontent" pick a random item, which may repeat. All other
        	// cells step through the items in order.
        	if (cell.endsWith("randomcontent")) {
        		currentIndex = new Random().nextInt(items.size());
        		currentItem = items.get(currentIndex);
        	} else {
        		// Wraps around: with 3 items the indices go 1, 2, 0, 1. The first call returns
        		// index 1, not 0.
        		currentIndex = (currentIndex + 1) % items.size();
            	currentItem = items.get(currentIndex);
        	} 
    		return currentItem;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Get configured action
     * @return the configured action
     */
    public String getAction() {
    	return action;
    }
    
    /**
     * Get configured cell
     * @return the configured cell
     */
    protected String getCell() {
        return cell;
    }

    /**
     * Get current amount of items
     * @return the amount of items
     */
    public int size() {
        return items != null ? items.size() : 0;
    }

    /**
     * Handle selection of a popup
     * @param context the context
     * @return true if handled
     */
    public boolean handle(Context context) {
        // Acts on the item last returned by next(). Before any call, currentItem is null.
        return new Action.Builder().setAction(context, action, currentItem)
	        	.setParameter(context, parameter, currentItem)
	        	.setSelection(currentItem)
	        	.buildAndHandle(context);
    }
}
