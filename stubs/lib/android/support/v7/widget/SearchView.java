// Stand-in for appcompat's SearchView: a search button that opens a plate with the query field and a close button; ids search_button/search_plate are the app's.
package android.support.v7.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Builds a collapsed search button that, when tapped, gives way to a plate holding the query field
 * and a close button. Typing and the keyboard's search action go to the query listener. Unlike
 * appcompat, it builds its views in code, and it looks up its ids by name in the app's package. It
 * has no submit button and no public setIconified.
 */
public class SearchView extends LinearLayout {
    private final ImageView searchButton;
    private final LinearLayout plate;
    private final EditText query;
    private gd queryListener;
    private ge closeListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchButton = new ImageView(context);
        searchButton.setId(id("search_button"));
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setOnClickListener(v -> setIconified(false));
        query = new EditText(context);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        query.setOnEditorActionListener((v, actionId, event) -> queryListener != null && queryListener.onQueryTextSubmit(query.getText().toString()));
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> {
            if (query.length() > 0) {
                query.setText("");
            } else if (closeListener == null || !closeListener.onClose()) {
                setIconified(true);
            }
        });
        plate = new LinearLayout(context);
        plate.setId(id("search_plate"));
        plate.addView(query, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        plate.addView(close);
        addView(searchButton);
        addView(plate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setIconified(true);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private void setIconified(boolean iconified) {
        searchButton.setVisibility(iconified ? View.VISIBLE : View.GONE);
        plate.setVisibility(iconified ? View.GONE : View.VISIBLE);
        if (!iconified) {
            query.requestFocus();
        }
    }

    public CharSequence getQuery() {
        return query.getText();
    }

    public void setOnQueryTextListener(gd listener) {
        queryListener = listener;
    }

    public void setOnCloseListener(ge listener) {
        closeListener = listener;
    }
}
