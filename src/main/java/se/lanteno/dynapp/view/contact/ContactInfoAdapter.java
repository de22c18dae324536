/*
 * Feeds ContactInfo items into two-line rows of the platform's simple_list_item_2 layout. The
 * value goes on the first line and the type label on the second. Row backgrounds alternate between
 * two theme keys at a fixed item height. A view holder applies theme fonts and colours once, when
 * a row is inflated, so recycled rows keep that styling.
 */
package se.lanteno.dynapp.view.contact;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

public class ContactInfoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List contactInfo;

    private Context context;

    /**
     * Package-visible so that ViewHolder can reach it through its adapter reference.
     */
    final Theme theme;
    private final int height;

    public ContactInfoAdapter(Context context, List contactInfo) {
        this.inflater = LayoutInflater.from(context);
        this.contactInfo = contactInfo;
        this.context = context;
        this.theme  = ThemeBuilder.getInstance(context);

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int [] {
            android.R.attr.listPreferredItemHeight
        });
        // Uses the theme's preferred list item height, or -1 if the attribute is not set. The
        // TypedArray is recycled straight after reading, because only this one value is needed.
        height = obtainStyledAttributes.getDimensionPixelSize(0, -1);
        obtainStyledAttributes.recycle();

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if(contactInfo != null) {
            return contactInfo.size();
        } else {
            return 0;
        }
    }

    @Override
    public ContactInfo getItem(int position) {
        return (ContactInfo) contactInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only new rows are inflated. Recycled rows reuse the holder cached in their tag.
        if (v == null) {
            v = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            v.setTag(new ViewHolder(this, v));
        }
        // Even positions use tableBackground and odd ones use tableBackgroundAlt; for example,
        // position 3 gets the alt colour. The background is set on every call, because a recycled
        // row may come from a position of the other parity.
        String backgroundId = position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt";
        theme.setSelectableBackgroundColor(context, v, backgroundId, height);

        ViewHolder mHolder = (ViewHolder) v.getTag();
        ContactInfo contactInfo = getItem(position);

        mHolder.text1.setText(contactInfo.getValue());
        mHolder.text2.setText(contactInfo.getTypeDescription(context));
        return v;
    }

    static class ViewHolder {

        final TextView text1;
        final TextView text2;

        /**
         * Kept so the holder can reach the adapter's theme.
         */
        final ContactInfoAdapter adapter;

        public ViewHolder(final ContactInfoAdapter adapter, final View view) {
            this.adapter = adapter;
            text1 = (TextView) view.findViewById(android.R.id.text1);
            text2 = (TextView) view.findViewById(android.R.id.text2);
            theme();
        }

        private void theme() {
            adapter.theme.setFont(text1, "tableText");
            // A colour is set only when the theme defines one. Otherwise the layout's default text
            // colour stays.
            if(adapter.theme.hasColor("tableText"))
                text1.setTextColor(adapter.theme.getColor("tableText"));

            adapter.theme.setFont(text2, "tableDetail");
            if(adapter.theme.hasColor("tableDetail"))
                text2.setTextColor(adapter.theme.getColor("tableDetail"));
        }
    }
}
