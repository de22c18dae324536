/*
 * Supplies the rows of a weather forecast list, none of them selectable. The constructor reads the
 * cell type, item bindings, section organizer and boundary markers from the view configuration,
 * takes temperature units and "forecast" objects from the content when given, and flattens
 * everything into the adapter's items. getView first lets the base adapter render boundary markers
 * and section headers, otherwise creates or reuses a weather cell, binds the item's content to it
 * and alternates the row background.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.cell.WeatherCell;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.NoValueException;

public class WeatherAdapter extends DynappBaseAdapter {

	private static final String TAG = WeatherAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private ContentBinder itemBinder = null;
    private Theme theme;
    /**
     * Default cell type; a "layout" object without a "cell" key sets it to an empty string, as
     * optString returns "" for missing keys.
     */
    private String cell = "cell-weatherforecast";
    private String tempUnits = "celsius";
    /**
     * Pixel value of the theme's listPreferredItemHeight, or -1 when the theme lacks it; passed to
     * setBackgroundColor for every row.
     */
    private int height;

    public WeatherAdapter(Context context, JSONObject viewConfiguration, Content content, ContentList contentList, ViewAffinity affinity) {
        super();
        this.context = context;
        setOriginAffinity(affinity);
        theme = ThemeBuilder.getInstance(context);
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        SectionOrganizer sectionOrganizer = null;;
        JSONObject boundaryMarker = null;
        JSONArray boundaryMarkers = null;
        if(viewConfiguration != null) {
            if(viewConfiguration.has("layout")) {
                final JSONObject layoutConfig = viewConfiguration.optJSONObject("layout");
                if(layoutConfig != null) {
                    cell = layoutConfig.optString("cell");
                }
            }
            try {
                itemBinder = new ContentBinder(viewConfiguration.getJSONArray("itembindings"));
                itemBinder.setOriginAffinity(getOriginAffinity());
            }
            catch(JSONException ex) {
                // A missing or malformed "itembindings" array leaves itemBinder null, and an empty
                // binder is made below.
                Log.e(TAG, "Could not parse bindings");
            }
            sectionOrganizer = new SectionOrganizer(context, viewConfiguration);
            boundaryMarker = viewConfiguration.optJSONObject("boundarymarker");
            boundaryMarkers = viewConfiguration.optJSONArray("boundarymarkers");
        }
        if(content != null) {
            tempUnits = content.optString("tempUnits", tempUnits);
            try {
                // Forecasts in the content replace the contentList argument; when absent, the
                // argument is kept.
                contentList = content.getObjects("forecast");
            } catch (NoValueException e) {
                Log.w(TAG, "No forecasts in content", e);
            }
        }
        if(itemBinder == null) {
            // Ensures getView never meets a null binder.
            itemBinder = new ContentBinder(new ArrayList<se.lanteno.dynapp.Binding>());
        }
        itemBinder.setOriginAffinity(affinity);
        // Without a configuration, the organizer and both marker values are null here.
        setItems(createFlatRepresentation(sectionOrganizer, contentList, boundaryMarker, boundaryMarkers));
        final TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.listPreferredItemHeight});
        height = styledAttributes.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled after use.
        styledAttributes.recycle();
    }

    @Override
	public boolean isEnabled(int position) {
		// Disables every row, so nothing in the list reacts to clicks.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent, inflater, theme, context);

        // If boundarymarker or sectionheader was used then view will be non-null.
        if (view == null) {
            View viewToUse;
            if(convertView == null) {
                viewToUse = UIBuilderFactory.getInstance(context).createView(
                        context, parent, cell, R.layout.cellweatherforecast, null, null, null);
                if(viewToUse instanceof WeatherCell) {
                    final WeatherCell weatherCell = (WeatherCell) viewToUse;
                    // Units are set only on newly created cells; recycled views keep the units
                    // they were made with.
                    weatherCell.setTempUnits(tempUnits);
                }
            } else {
                viewToUse = convertView;
            }
            itemBinder.bind(context, viewToUse, (Content)getItem(position));
            // Rows alternate by adapter position, headers and markers included: positions 0 and 2
            // use "tableBackground", 1 and 3 "tableBackgroundAlt".
            theme.setBackgroundColor(context, viewToUse, position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt", height);
            view = viewToUse;
        }
        return view;
	}
}
