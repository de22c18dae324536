/*
 * Shows a month calendar as the unselectable header of a list, and the list shows the content
 * items for the selected date through a DateListAdapter. The calendar asks this fragment whether a
 * date has events and reports selections back to it. Both questions are answered through the
 * adapter, which loadContent rebuilds when the group changes. The empty message is shown whenever
 * the adapter has no rows. The options menu toggles the calendar between minimized and full size.
 */
package se.lanteno.dynapp.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;

public class CalendarFragment extends DynappBaseFragment implements CalendarView.CalendarViewAdapter, CalendarView.CalendarViewListener {

	public static class Creator implements ViewCreator {

		@Override
		public CalendarFragment create(Action action) {
			return (CalendarFragment) prepareFragment(new CalendarFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}

	}

	private static final String TAG = CalendarView.class.getSimpleName();

	private CalendarView calendarView;
	private DateListAdapter adapter;


	private TextView empty;
	private ListView lv;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View child = super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup contentParent = (ViewGroup)child.findViewById(R.id.content);
		View layout = inflater.inflate(R.layout.calendar_layout, contentParent, true);
		
		lv = (ListView)layout.findViewById(R.id.calendarList);
		
		JSONObject configuration = getConfiguration();		
		// The adapter starts on today's date. The onDateSelected call at the end of this method
		// switches it to the calendar's selection.
		adapter = new DateListAdapter(getActivity(), configuration, getContentObject(), getContentList(), new Date(), getOriginAffinity());

		calendarView = new CalendarView(getActivity());
		
		// The false flag makes the calendar row unselectable in the list. The header is added
		// before setAdapter, which ListView required for header views on older platform versions.
		lv.addHeaderView(calendarView, null, false);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(adapter);
		
		empty = (TextView)layout.findViewById(R.id.calendarEmpty);
		empty.setText(getEmptyMessage());
		
		applyTheme(layout);
		
		// These calls come after the adapter exists, because hasEventsOnDate and onDateSelected
		// read the adapter field.
		calendarView.setAdapter(this);
		calendarView.setListener(this);
		
		
		updateEmptyVisibility();
		
		// The calendar is minimized only when the configuration's "minimized" key is true. A
		// missing configuration or key leaves it at full size.
		calendarView.setMinimized(configuration!=null?configuration.optBoolean("minimized", false):false);
		
		
		// Applies the calendar's current selection to the adapter, which also refreshes the empty
		// message.
		onDateSelected(calendarView.getSelectedDate());
	
		
		return addHeaderAndFooter(child);
	}

	
	private void applyTheme(View layout) {
		
		Theme theme = getTheme();
		// These theme keys fall back to fixed colors when the theme has no value for them. The
		// header, title and day colors are taken from the theme with no fallback given here.
		calendarView.setCalendarEventMarkerColor(theme.getColor("calendarEventMarker", Color.parseColor("#ffff0000")));
		calendarView.setCalendarSelectionMarkerColor(theme.getColor("calendarSelectionMarker", Color.parseColor("#ffcccccc")));
		calendarView.setCalendarTodayMarkerColor(theme.getColor("calendarTodayMarker", Color.parseColor("#ffaaaaaa")));
		calendarView.setBackgroundColor(theme.getColor("calendarBackground", Color.parseColor("#ffffffff")));
		calendarView.setHeaderColor(theme.getColor("tint"));
		calendarView.setTextColor(theme.getColor("calendarText", Color.parseColor("#ff000000")));
		calendarView.setTitleColor(theme.getColor("title"));
		calendarView.setDayColor(theme.getColor("title"));
		calendarView.setBorderColor(Color.parseColor("#ababab"));
		configureTableSeparators(lv);
		 
		new ThemeHelper(getActivity(), theme, layout)
		.themeTextView(R.id.calendarEmpty, "emptyMessage");
		
	}
	

	/**
	 * Rebuilds the adapter from current content while keeping the selected date and the list
	 * position. The list state is saved before the adapter swap and restored after it, so the
	 * scroll position survives the swap.
	 */
	private void loadContent() {
		
    	Parcelable lvstate = lv.onSaveInstanceState();
    	Date selected = calendarView.getSelectedDate();
    	
    	Log.d(TAG, "Selected date "+selected);
    	adapter = new DateListAdapter(getActivity(), getConfiguration(), getContentObject(), getContentList(), selected, getOriginAffinity());
    	lv.setAdapter(adapter);
    	lv.setOnItemClickListener(adapter);
    	
    	calendarView.setSelectedDate(selected);
    	lv.onRestoreInstanceState(lvstate);
		onDateSelected(selected);
    	updateEmptyVisibility();
    }
	
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The menu is added only when the fragment is not a header or footer, matching
		// onOptionsItemSelected, which hands those cases to the superclass.
		if (!isHeaderFooter())
			inflater.inflate(R.menu.calendar, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		// Anything other than the toggle item, or a press before the calendar view exists, goes to
		// the superclass, and that result is returned.
		if (isHeaderFooter() || R.id.toggleCalendar != item.getItemId() || calendarView == null) {
			handled =  super.onOptionsItemSelected(item);
		} else {
		
			calendarView.setMinimized(!calendarView.isMinimized());
			adapter.notifyDataSetChanged();
			
		}
		
		return handled;
	}
	
	
	/**
	 * The answer always comes from the adapter now in place, so it follows the content loaded by
	 * the last loadContent.
	 */
	@Override
	public boolean hasEventsOnDate(Date date) {
		
		return adapter.hasItemsOnDate(date);
	}

	@Override
	public void onDateSelected(Date date) {
		
		adapter.setDate(date);
		updateEmptyVisibility();
	}
	
	/**
	 * Needs both adapter and empty, so it can run only after onCreateView has set them.
	 */
	private void updateEmptyVisibility() {
		
		if (adapter.getCount()==0)
			empty.setVisibility(View.VISIBLE);
		else
			empty.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onGroupChanged(String group) {

		super.onGroupChanged(group);
		loadContent();
	}
	
	
	/**
	 * The configured "emptymessage" is resolved through ValueResolver against the content object.
	 * Without a configuration the message is empty.
	 */
	public String getEmptyMessage() {
		
		JSONObject obj = getConfiguration();
		
		if (obj != null)
			return ValueResolver.getValue(getActivity(), obj.optString("emptymessage"), getContentObject());
		return "";
		
	}
	
}
