/*
 * Feeds a list view with one row per binding of a ContentBinder, each row showing the binding's
 * source resolved against the given content. The constructor drops bindings whose source resolves
 * to null or empty text. It removes them through the iterator of the list returned by getBindings,
 * so getCount, getItem and row positions all refer to the filtered list. A row is enabled only
 * when its action resolves to a string that ActionHandlerFactory can handle, and a click builds an
 * Action from the binding and hands it to the Action. Theme keys for text and the two alternating
 * backgrounds can be changed through setters.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.io.IOException;
import java.util.Iterator;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;

/**
 * Adapter for binding to a list view.
 *
 */
public class BindingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final String TAG = BindingAdapter.class.getSimpleName();

	private final Context context;
	private final ContentBinder binder;
	private final LayoutInflater inflater;
	private final Theme theme;
	/**
	 * Background keys are read on every getView, but the text key is applied only when a row view
	 * is first inflated, so setThemeText affects only rows inflated afterwards.
	 */
	private String themeText = "tableText";
	private String themeBackground = "tableBackground";
	private String themeBackgroundAlternate = "tableBackgroundAlt";
	private final Content content;

	/**
	 * Creates an adapter for the bindings of the specified binder, dropping
	 * bindings whose source resolves to an empty value.
	 * 
	 * @param context
	 * @param binder
	 * @param content
	 */
	public BindingAdapter(Context context, ContentBinder binder,Content content) {
		this.context = context;
		this.binder = binder;
		this.content = content;
		this.theme = ThemeBuilder.getInstance(context);
		for (Iterator iterator = binder.getBindings().iterator(); iterator.hasNext();) {
			Binding binding = (Binding) iterator.next();
			String value = ValueResolver.getValue(context,binding.getSource(),content);
			if (value == null || value.length() == 0) {
				iterator.remove();
			}
		}
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return binder.getBindings().size();
	}

	@Override
	public Binding getItem(int position) {
		return binder.getBindings().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A binding without an action is always disabled.
		boolean enabled = false;
		Binding binding = getItem(position);
		if (binding.getAction() != null) {
			String actionStr = ValueResolver.getValue(context, binding.getAction(), content);
			enabled = ActionHandlerFactory.getInstance(context).canHandle(context, actionStr);
		}
		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views already carry their ViewHolder tag and theming, so only new views are
		// inflated, tagged and themed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bindingcell, parent, false);
			holder = new ViewHolder(this, convertView);
			convertView.setTag(holder);
			// theme() reads the holder from the tag, so it must run after setTag.
			theme(theme, convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		Binding binding = getItem(position);
		String value = ValueResolver.getValue(context, binding.getSource(), content);
		holder.value.setText(value);

		// Even positions use themeBackground and odd ones the alternate key, so rows 0 and 2 share
		// a colour and row 1 differs; 45 is passed through UI.pxToDp as the row size.
		theme.setSelectableBackgroundColor(context, convertView, position % 2
				== 0 ? themeBackground : themeBackgroundAlternate, 
				UI.pxToDp(context.getResources(), 45));
		if (holder.disclosureIndicator != null) {
			// isEnabled resolves the action again on each bind, so the indicator follows the
			// current content.
			holder.disclosureIndicator.setVisibility(
					(isEnabled(position)) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Binding binding = getItem(position);
		// The action is built fresh from the binding and content on every click.
		Action action = new Action.Builder()
				.fromBinding(context, binding, content)
				.build(context);
		action.handle(context);
	}

	private void theme(Theme theme, View convertView) {
		ViewHolder vh = (ViewHolder)convertView.getTag();
		if (vh.value != null) {
			theme.setFont(vh.value, themeText);
			if (theme.hasColor(themeText)) {
				vh.value.setTextColor(theme.getColor(themeText));
			}
		}
		if (vh.disclosureIndicator != null) {
			try {
				Drawable image = theme.getThemeImage(context, "disclosureIndicator");
				vh.disclosureIndicator.setImageDrawable(image);
			} catch (IOException e) {
				// If the image fails to load, the failure is logged and the indicator keeps
				// whatever drawable the layout gave it.
				Log.e(TAG, "Failed to load disclosure indicator", e);
			}
		}
	}

	public void setThemeText(String themeText) {
		this.themeText = themeText;
	}

	public void setThemeBackgroundAlternate(String themeBackgroundAlternate) {
		this.themeBackgroundAlternate = themeBackgroundAlternate;
	}

	public void setThemeBackground(String themeBackground) {
		this.themeBackground = themeBackground;
	}
}
