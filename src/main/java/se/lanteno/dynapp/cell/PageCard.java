/*
 * Fills a page card with content: views tagged with a binding's view name are bound directly, then
 * the content is also shown in a list whose adapter uses a derived binder and themed row
 * backgrounds. bind is the entry point and needs the layout from getLayout to contain a list with
 * android.R.id.list.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.BindingAdapter;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.content.Content;

public class PageCard extends BasePageCard implements BindableView {
	@SuppressWarnings("unused")
	private static final String TAG = PageCard.class.getSimpleName();


	public PageCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public PageCard(Context context) {
		super(context);
	}


	@Override
	protected int getLayout() {
		return R.layout.page_card_layout;
	}


	public void bind(ContentBinder binder, List<Binding> bindings,
			Content content) {
		// Bind views in the card.
		for (Binding binding : bindings) {
			// Bindings with no tagged view in the card are skipped rather than failing.
			View view = findViewWithTag(binding.getView());
			if (view != null)
				binder.bindView(getContext(), view, binding, content);
		}

		// Create list adapter.
		ContentBinder cardBinder = new ContentBinder(binder);
		// The derived binder takes the card's origin affinity and drops the front and rear face
		// bindings, so those keys are not bound by the list adapter.
		cardBinder.setOriginAffinity(getOriginAffinity());
		cardBinder.removeBinding("frontframe");
		cardBinder.removeBinding("frontimage");
		cardBinder.removeBinding("fronttitle");
		cardBinder.removeBinding("frontsubtitle");
		cardBinder.removeBinding("frontaccessoryimage");
		cardBinder.removeBinding("rearbackground");
		cardBinder.removeBinding("reartitle");
		cardBinder.removeBinding("rearaccessoryimage");
		
		BindingAdapter adapter = new BindingAdapter(getContext(), cardBinder, content);
		adapter.setThemeBackground("cardTableBackground");
		adapter.setThemeBackgroundAlternate("cardTableBackgroundAlt");
		adapter.setThemeText("cardTableText");
		
		ListView list = (ListView) findViewById(android.R.id.list);
		// The adapter also serves as the click listener for its rows.
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
	}
}
