/*
 * Tells interested code when cell layouts it uses have changed. A receiver records the cell ids
 * its owner renders. notifyChanged broadcasts a JSON array of changed ids. onReceive calls the
 * listener if any of those ids was recorded. The receiver gets broadcasts only between register
 * and unregister.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.r;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CellLayoutChangedHandler extends BroadcastReceiver {
	private static final String TAG = CellLayoutChangedHandler.class.getSimpleName();
	private static final String ACTION_CHANGED = TAG + ".CHANGED";
	/**
	 * This flag makes register and unregister safe to call repeatedly, because only the first call
	 * in each state acts.
	 */
	private boolean registered = false;
	private final Context context;
	private final OnCellLayoutChangedListener listener;
	/**
	 * These are the ids this receiver's owner renders. Ids can only be added, never removed.
	 */
	private Set usedCells = new HashSet();
	
	public interface OnCellLayoutChangedListener {
		void onCellLayoutChanged();
	}
	
	public CellLayoutChangedHandler(Context context, OnCellLayoutChangedListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}
	
	public void register() {
		if (!registered){
			r.a(context)
				.a(this, new IntentFilter(ACTION_CHANGED));
			registered = true;
		}
	}
	
	public void unregister() {
		if (registered){
			r.a(context)
				.a(this);
			registered = false;
		}
	}
	
	public void addAllCells(List layout){
		if (layout != null){
			usedCells.addAll(layout);
		}
	}
	
	public void addCell(final String layout){
		if (TextUtils.isEmpty(layout)){
			Log.w(TAG, "Ignoring empty cell");
		} else {
			usedCells.add(layout);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("changed")){
			final String changedJson = intent.getStringExtra("changed");
			// A missing or empty extra is ignored. An array that is not valid JSON is logged and
			// dropped.
			if (!TextUtils.isEmpty(changedJson)){
				try {
					final JSONArray jsarr = new JSONArray(changedJson);
					for (int i=0; i<jsarr.length(); i++){
						String changed = jsarr.getString(i);
						if (usedCells.contains(changed)){
							if (listener != null){
								listener.onCellLayoutChanged();
							}
							// The listener fires at most once per broadcast. For changed
							// ["a","b","c"] with usedCells {"b","c"}, it fires once, on "b", and
							// the loop stops.
							break;
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Could not parse changed cells", e);
				}
			}
		}
	}
	
	/**
	 * The ids are serialised into the "changed" extra as a JSON array string, which onReceive
	 * parses back.
	 */
	public static void notifyChanged(Context context, ArrayList changedCells){
		final JSONArray jsa = new JSONArray(changedCells);
		final Intent intent = new Intent(ACTION_CHANGED);
		intent.putExtra("changed", jsa.toString());
		r.a(context)
			.a(intent);
	}
}
