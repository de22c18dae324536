/*
 * Supplies a spinner's rows from a CollectionController. The closed view is a "cell" view wrapped
 * in the dropdown_arrow_wrapper layout, while each drop-down row is a "dropdowncell" view whose
 * height is resolved per row from the layout's "rowheight". getOnStartIndex finds the first row
 * whose value for a configured key matches a configured value. Item actions are ignored here, and
 * release frees the controller's resources when the owning view detaches.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;

public class SpinnerViewAdapter extends BaseAdapter implements CollectionPresenter {
    private final LayoutInflater layoutInflater;
    private final CollectionController controller;

    public SpinnerViewAdapter(Context context, String actionId, String contentKey) {
        this.layoutInflater = LayoutInflater.from(context);
        // The controller receives this adapter as its presenter so it can call reload on it.
        this.controller = new CollectionController(this, context, actionId, contentKey);
    }

    public void release() {
        this.controller.releaseResources();
    }

    @Override
    public void reload() {
        // Only notifies; drop-down heights are resolved again when each row is bound.
        notifyDataSetChanged();
    }

    /**
     * Left empty, so a selection on this spinner runs no item action through the adapter.
     */
    @Override
    public void handleItemAction(int i) {

    }

    @Override
    public int getCount() {
        return this.controller.getContentList() != null ?
                this.controller.getContentList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.controller.getContentList() != null ?
                this.controller.getContentList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Content content = this.controller.getContentList().get(position);

        // New views are replaced by their wrapper, so bindView and later recycling always receive
        // the wrapper rather than the inner cell.
        if (convertView == null) {
            convertView = this.controller.getView(
                    content,
                    "cell",
                    parent,
                    R.layout.picker_cell
            );

            convertView = decorate(convertView, parent);

        }

        this.controller.bindView(convertView, content);

        return convertView;
    }

    private View decorate(View convertView, ViewGroup parent) {
        // Inflated against the parent so layout params are created, but not attached, because the
        // wrapper is handed back as the row view.
        FrameLayout wrapper = (FrameLayout) this.layoutInflater
                .inflate(R.layout.dropdown_arrow_wrapper, parent, false);

        // Reuse the correct height
        wrapper.getLayoutParams().height = convertView.getLayoutParams().height;

        // Make the cell fill the wrapper's height.
        convertView.getLayoutParams().height =
                FrameLayout.LayoutParams.FILL_PARENT;

        // At index 0 the cell is drawn first, beneath any children the wrapper layout already
        // holds.
        wrapper.addView(convertView, 0);
        return wrapper;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Content content = this.controller.getContentList().get(position);

        if (convertView == null) {
            // Drop-down rows use the "dropdowncell" key and the default cell layout, not the
            // picker layout used by the closed view.
            convertView = this.controller.getView(
                    content,
                    "dropdowncell",
                    parent,
                    R.layout.celldefault
            );
        }
        // Set on every bind because a recycled view may come from a row with a different height.
        applyRowHeight(convertView, content);
        this.controller.bindView(convertView, content);

        return convertView;
    }

    private void applyRowHeight(View convertView, Content content) {
        // With no layout configuration, the row keeps the height it was inflated with.
        JSONObject layout = this.controller.getLayoutConfiguration();
        if (layout == null) {
            return;
        }
        // optString gives "" when "rowheight" is missing; for example, a value resolving to "44"
        // becomes UI.dpToPx(44.0), while an empty result leaves the height unchanged.
        String rawValue = ValueResolver.getValue(
                convertView.getContext(),
                layout.optString("rowheight"),
                content
        );
        if (!TextUtils.isEmpty(rawValue)) {
            convertView.getLayoutParams().height =
                    UI.dpToPx(convertView.getContext(), Double.parseDouble(rawValue));
        }
    }

    /**
     * Returns -1 when there is no configuration or list, when the key or value resolves empty, or
     * when no row matches; for example, onstartkey "id" and onstartvalue "7" over rows with ids
     * "3" and "7" give 1.
     */
    public int getOnStartIndex(Context context, Content content) {
        int index = -1;
        JSONObject configuration = this.controller.getConfiguration();
        if(configuration != null && this.controller.getContentList() != null) {
            String key = ValueResolver.getValue(context, configuration.optString("onstartkey"), content);
            String value = ValueResolver.getValue(context, configuration.optString("onstartvalue"), content);

            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // The scan stops at the first match, so when rows share a value the earliest one
                // is chosen.
                for(int i = 0; i < this.controller.getContentList().size(); i++) {
                    if(value.equals(this.controller.getContentList().get(i).optString(key))) {
                        return i;
                    }
                }
            }
        }

        return index;
    }
}
