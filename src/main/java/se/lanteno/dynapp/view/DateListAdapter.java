/*
 * Groups a list of content items by calendar day and serves one day's items to a list view, sorted
 * by their date field. The constructor reads the cell layout, item bindings, click-action settings
 * and date field and format from the configuration. It parses each item's date, files the item
 * under a yyyy-MM-dd key in sortedItems, then selects the given day. setDate swaps in that day's
 * bucket, sorts it and refreshes the view, and getCount and getItem read only that bucket. getView
 * binds each item into a reusable cell with alternating backgrounds, and onItemClick builds an
 * action from the detail settings for the clicked item.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.NoValueException;

public class DateListAdapter extends BaseAdapter implements OnItemClickListener {

	private static final String TAG = DateListAdapter.class.getSimpleName();
	Context context;
	
	/**
	 * Caches the cell's subviews when a cell is first created; getView reads only
	 * disclosureIndicator from it.
	 */
	private class ViewHolder {
		public TextView index;
		public TextView title;
		public TextView subtitle;
		public ImageView disclosureIndicator;
		
		public ViewHolder(View v) {
			index = (TextView)v.findViewById(R.id.index);
			title = (TextView)v.findViewById(R.id.title);
			subtitle = (TextView)v.findViewById(R.id.subtitle);
			disclosureIndicator = (ImageView)v.findViewById(R.id.disclosureIndicator);
		}
	}
	
	private Theme theme;
	private ContentList listItems;
	/**
	 * Maps a yyyy-MM-dd day key to an ArrayList of the Content items dated that day; a day with no
	 * items has no entry at all.
	 */
	private Map sortedItems = new HashMap();
	/**
	 * Drops the time of day, so two items at different hours of the same day get the same key and
	 * share a bucket.
	 */
	private SimpleDateFormat keyFormatter = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * The bucket for the selected day, or null when that day has no items. It is the same list
	 * object held in sortedItems, so sorting it reorders the stored bucket too.
	 */
	private ArrayList selectedItems = null;
	
	private ContentBinder itemBinder          = null;
	private String        cell                = null;

	/** The action to invoke when a list item is clicked */
	private String        detailAction        = null;
	
	/** The action parameter to forward to the action when a list item is clicked */
	private String        detailParameter     = null;

	/** The confirmation message to present to the user for the action */
	private String        detailConfirm       = null;

	/** The configuration to set in the action */
	private String        detailConfig        = null;

	/** A reference to the content to set as action content */
	private String        detailContent        = null;
	
	/** If set forward current content object (list) instead of setting detailContent */
	private boolean		  forwardContent	  = false;
	
	/** The key to the date sort index */
	private String dateSource;
	
	/** The date format */
	private String dateFormat;
	
	public DateListAdapter(Context context, JSONObject configuration, Content content, ContentList listItems, Date date, ViewAffinity viewAffinity) {
		this.context = context;
		this.theme = ThemeBuilder.getInstance(context);
		this.listItems = listItems;
		JSONObject layout;
		
		if (configuration != null) {
			try {
				if (content != null) {
					// When a content object is given, the items come from its sub-list under
					// "itemcontentkey" (default "items") and the listItems argument is replaced.
					String listContentKey = configuration.optString("itemcontentkey", "items");
					this.listItems = content.getObjects(listContentKey);
				}

				// Key value bindings to each table cell from table list items
				if (configuration.has("itembindings")) {
					itemBinder = new ContentBinder(configuration.getJSONArray("itembindings"));
					itemBinder.setOriginAffinity(viewAffinity);
				}
				
				if (configuration.has("layout")) {
					// Layout of each cell
					layout = configuration.optJSONObject("layout");
					if (layout != null) {
						cell = layout.optString("cell");
					}
				}
				// Action config
				detailAction = configuration.optString("detailaction");
				detailParameter = configuration.optString("detailparameter");
				detailConfirm = configuration.optString("detailconfirm");
				// A null fallback keeps these two null when absent, while the options above fall
				// back to an empty string.
				detailConfig = configuration.optString("detailconfig", null);
				detailContent = configuration.optString("detailcontent", null);
				// When set, a click passes the whole item list as action content instead of
				// resolving the detailcontent reference.
				forwardContent = configuration.optBoolean("forwardcontent");
				dateSource = configuration.optString("datesource");
				dateFormat = configuration.optString("dateformat", "yyy-MM-dd HH:mm:ss ZZZ");
				
				if (this.listItems != null && dateSource != null) {
					// The localization's locale governs locale-dependent parts of the pattern,
					// such as month or day names.
					SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat, Localization.instance().getLocale());
					for (int i=0;i<this.listItems.size();i++) {
						try {
							Content o = this.listItems.get(i);
							// An item whose date fails to parse is logged and left out of every
							// day. An item without the date field is logged and left out as well.
							String key = keyFormatter.format(dateParser.parse(o.getString(dateSource)));
	
							// The first item of a day creates its bucket; later items for that day
							// are appended in list order, which sort reorders when the day is
							// selected.
							if (sortedItems.get(key) != null) {
								((ArrayList)sortedItems.get(key)).add(o);
							} else {
								ArrayList l = new ArrayList();
								l.add(o);
								sortedItems.put(key,l);
							}
						} catch (ParseException e) {
							Log.e(TAG,"Failed to parse date key: " + dateSource + " format: " + dateFormat);
						} catch (NoValueException e) {
							Log.e(TAG,"Missing date key: " + dateSource);
						}
					}
					
					// Only reached with a list present; otherwise selectedItems stays null and the
					// adapter reports zero rows.
					setDate(date);
				}
			} catch (NoValueException e) {
				Log.e(TAG, "Could not get content", e);
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse configuration");
			}
		}

	}
	
	@Override
	public int getCount() {
		return selectedItems != null ? selectedItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return selectedItems != null ? (Content) selectedItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A row is enabled only when a detail action is configured and the action handler factory can
	 * handle that action once it is resolved against the row's item. getView uses the same check
	 * to show or hide the disclosure indicator.
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean result = false;
		
		if (detailAction != null && detailAction.length() > 0) {
			String value = ValueResolver.getValue(context, this.detailAction, (Content) getItem(position));
			ActionHandlerFactory actFact = ActionHandlerFactory.getInstance(context);
			result = actFact.canHandle(context, value);
		}
		
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		// Use default cell layout if not configured
		if (result == null) {
			// Only new cells are built, from the configured cell layout or celldefault. Recycled
			// cells keep their ViewHolder tag, which the cast below relies on.
			result = UIBuilderFactory.getInstance(context).createView(context, parent, cell,
					R.layout.celldefault,
					null, null, null);
			
			result.setTag(new ViewHolder(result));
		}
		
		Content o = (Content)getItem(position);
		if (o != null) {

			if (itemBinder != null) {
				itemBinder.bind(context, result, o);
			}

		} else {
			Log.e(TAG, "Failed to parse item: " + getItem(position));
		}

		// Reads the platform's preferred list item height in pixels, or -1 if it is not set, and
		// hands it to the themed background.
		int[] att = new int[] { android.R.attr.listPreferredItemHeight };
        TypedArray array = context.obtainStyledAttributes(att);
        int selectableBackgroundHeight = array.getDimensionPixelSize(0, -1);
        array.recycle();

		// Even positions use tableBackground and odd ones tableBackgroundAlt, so rows alternate.
		theme.setSelectableBackgroundColor(context, result, position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt", selectableBackgroundHeight);

		ViewHolder holder = (ViewHolder) result.getTag();
		if (holder.disclosureIndicator != null) {
			// Hide disclosure indicator if no action is available
			holder.disclosureIndicator.setVisibility(isEnabled(position) == true ? View.VISIBLE : View.GONE);
		}
        
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Action, parameter, confirmation and configuration are each resolved against the clicked
		// item. The title comes from the bindings' "title" view when item bindings exist, and is
		// null otherwise.
		Content result = (Content) parent.getItemAtPosition(position);
		Action.Builder builder = new Action.Builder()
			.setAction(context, detailAction, result)
			.setParameter(context, detailParameter, result)
			.setConfirm(context, detailConfirm, result)
			.setConfiguration(context, detailConfig, result);
		if (forwardContent) {
			builder.setContent(listItems);
		} else {
			builder.setContent(context, detailContent, result);
		}
		builder.setSelection(result)
				.setTitle(itemBinder != null ? itemBinder.valueForView(context, "title", result) : null)
				.buildAndHandle(context);
	}
	
	/**
	 * True when at least one item's date fell on that day.
	 */
	public boolean hasItemsOnDate(Date date) {
		String key = keyFormatter.format(date);
		return sortedItems.get(key) != null;
	}
	
	/**
	 * The constructor calls this first, and later calls switch days. A day without items leaves
	 * selectedItems null, which sort skips and getCount reports as 0.
	 */
	public void setDate(Date date) {
		String key = keyFormatter.format(date);
		selectedItems = (ArrayList)sortedItems.get(key);
		sort(selectedItems);
		notifyDataSetChanged();
	}
	
	/**
	 * Sorts the given list in place by the date in each item's dateSource field, parsed with
	 * dateFormat. Items whose field resolves to null are ordered after items that have a value.
	 */
	private void sort(List l) {
		if (dateFormat != null && dateSource != null) {
			if (l != null && l.size() != 0) {
				final SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat);
				// Built once and reused by every comparison, rather than once per pair.
				final JSONObject lookupSource = ValueResolver.createLookupSource(dateSource);
				Collections.sort(l, new Comparator(){
					@Override
					public int compare(Object lObj, Object rObj) {
						int result = 0;
						
						Content l = (Content)lObj;
						Content r = (Content)rObj;
						
						String lVal = ValueResolver.getValue(context, lookupSource, l);
						String rVal = ValueResolver.getValue(context, lookupSource, r);
						
						// Handle null instances
						if (lVal == null && rVal != null) {
							result = 1;
						} else if (lVal != null && rVal == null) {
							result = -1;
						} else if (lVal == null && rVal == null) {
							result = 0;
						} else {
							Date lDate = null;
							Date rDate = null;
	
							// A parse failure leaves that date null and falls through to the null
							// handling below.
							try {
								lDate = dateParser.parse(lVal);
							} catch (Exception e) {}
							
							try {
								rDate = dateParser.parse(rVal);
							} catch (ParseException e) {}
	
							// Handle null instances after type conversion
							if (rDate == null && lDate != null) {
								result = 1;
							} else if (rDate != null && lDate == null) {
								result = -1;
							} else if (rDate == null && lDate == null) {
								result = 0;
							} else {
								result = lDate.compareTo(rDate);						
							}
						}

						return result;
					}
				});
			}
		} else {
			Log.e(TAG, "Can not sort events without valid configuration");
		}
	}
}
