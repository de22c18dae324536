/*
 * Builds a drop-down menu whose rows come from a CollectionController and ties it to a view's
 * clicks. The constructor creates one inner adapter and reads the anchor's menu width once. Each
 * click on an attached view creates a fresh popup object and gives it the view, that shared
 * adapter and the stored width. An item click is passed to the adapter's handleItemAction with the
 * row index, then popup.c() is called. The adapter takes its rows, cell views and layout
 * configuration from the controller, and on each reload it recomputes row heights before the list
 * is refreshed.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.support.v7.widget.de;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.group.MenuAnchor;
import se.lanteno.dynapp.content.Content;

public class ContextMenu {

    /**
     * Tag used when the inner adapter logs a row height that cannot be parsed.
     */
    final static String TAG = ContextMenu.class.getSimpleName();
    /**
     * A single adapter is shared by every popup that attach creates, so rows and row heights
     * loaded once are reused on later clicks.
     */
    BaseAdapter menuAdapter;
    int menuWidth;

    public ContextMenu(final MenuAnchor groupView, Context context, String id, String contentKey, Content selection) {
        menuAdapter = new ContextMenuAdapter(context, id, contentKey, selection);
        // The width is read only here, so later changes to the anchor's menu width are not seen by
        // popups opened afterwards.
        menuWidth = groupView.getMenuWidth();
    }

    public void attach(final View view) {
        // setOnClickListener replaces any click listener the view already had.
        view.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // A new popup is built on every click, while the adapter and width it
                        // receives stay the same across clicks.
                        final de popup = new de(view.getContext());

                        popup.b(view);
                        popup.a(menuAdapter);
                        popup.f(menuWidth);

                        popup.a(
                                new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                                        // Only adapters that implement CollectionPresenter get the
                                        // click; ContextMenuAdapter does, so index is the row
                                        // position in the controller's content list.
                                        if (adapterView.getAdapter() instanceof CollectionPresenter) {
                                            ((CollectionPresenter) adapterView.getAdapter()).handleItemAction(index);
                                        }
                                        // Runs after every item click, whether or not the row had
                                        // an action.
                                        popup.c();
                                    }
                                }
                        );
                        popup.a();
                    }
                }
        );
    }

    /**
     * Adapter and presenter for the menu rows; the controller calls reload on it, and the popup's
     * item clicks reach handleItemAction.
     */
    class ContextMenuAdapter extends BaseAdapter implements CollectionPresenter {
        private final Context context;
        private final Content selection;
        /**
         * Set when the layout's "rowheight" is a JSON object; it is then resolved against each
         * row's content.
         */
        private JSONObject rowHeightBinding;
        /**
         * Pixel height from a plain numeric "rowheight"; 0 means no fixed height, and it is also
         * the fallback when the binding fails to parse.
         */
        private int rowHeight;
        private final CollectionController controller;

        public ContextMenuAdapter(Context context, String actionId, String contentKey, Content selection) {
            this.context = context;
            this.selection = selection;
            // The controller receives this adapter as its presenter so it can call reload and
            // handleItemAction back on it.
            this.controller = new CollectionController(this, context, actionId, contentKey);
        }

        @Override
        public void reload() {
            // Heights are updated first so the views rebound after notifyDataSetChanged use the
            // new layout values.
            updateRowHeight();
            notifyDataSetChanged();
        }

        @Override
        public void handleItemAction(int i) {
            Action action = this.controller.getItemAction(i);
            // A row without an action does nothing here.
            if (action != null) {
                // The copied action also carries the selection given to the constructor, so every
                // item handled from this menu uses that same selection.
                new Action.Builder()
                        .fromAction(action)
                        .setSelection(selection)
                        .build(context)
                        .handle(context);
            }
        }

        @Override
        public int getCount() {
            // A null content list shows as an empty menu.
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
            // The position doubles as the id, so ids are not stable across reloads that reorder
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list is assumed non-null here; getView is only asked for positions below
            // getCount, which is 0 when the list is null.
            Content content = this.controller.getContentList().get(position);

            // Only new views are created through the controller, using the "cell" key and the
            // default cell layout; recycled views are only resized and rebound.
            if (convertView == null) {
                convertView = this.controller.getView(
                        content,
                        "cell",
                        parent,
                        R.layout.celldefault
                );
            }
            // The height is set on every bind because a recycled view may come from a row with a
            // different height.
            applyRowHeight(convertView, content);
            this.controller.bindView(convertView, content);

            return convertView;
        }

        private void applyRowHeight(View convertView, Content content) {
            int height = getRowHeight(content);
            // A result of 0 or less leaves the view's layout params unchanged.
            if (height > 0) {
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = height;
                convertView.setLayoutParams(params);
            }
        }

        private int getRowHeight(Content content) {
            if (rowHeightBinding != null) {
                // The binding is resolved against this row's content; for example, a result of
                // "48" is parsed to 48.0 and passed to UI.dpToPx.
                String rawValue = ValueResolver.getValue(context, rowHeightBinding, content);
                try {
                    return UI.dpToPx(context, Double.parseDouble(rawValue));
                } catch (NumberFormatException e) {
                    // A non-numeric value is logged and the plain rowHeight is used instead.
                    Log.e(ContextMenu.TAG, "Could not resolve row height");
                }
            }
            return this.rowHeight;
        }

        private void updateRowHeight() {
            // With no layout configuration, the previous binding and height are kept.
            if (this.controller.getLayoutConfiguration() != null) {
                JSONObject layout = this.controller.getLayoutConfiguration();

                // "rowheight" may be an object or a number: {"rowheight": 40} leaves the binding
                // null and sets rowHeight from 40, while {"rowheight": {...}} sets the binding
                // and, since optDouble falls back to 0, sets rowHeight to 0.
                rowHeightBinding = layout.optJSONObject("rowheight");
                double raw = layout.optDouble("rowheight", 0);
                rowHeight = raw > 0 ? UI.dpToPx(context, raw) : 0;
            }
        }
    }
}
