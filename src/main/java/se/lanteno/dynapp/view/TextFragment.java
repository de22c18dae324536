/*
 * Builds its view by inflating the text layout into the base fragment's content container, styling
 * it from the theme and then filling it through showText. showText is the one place that sets both
 * the TextView and the text field, and updateShareIntent shares whatever text was last shown.
 * onGroupChanged calls showText again once the view exists. The font size entry is added to the
 * options menu only when the fragment is not a header or footer, and onOptionsItemSelected resizes
 * relative to the size the text had at the first selection.
 */
package se.lanteno.dynapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.LinkHandler;
import se.lanteno.dynapp.web.SafeLinkMovementMethod;

/**
 * Shows the content as text; content starting with "<" is read as HTML. The text can be shared
 * and stepped to a larger font size from the menu.
 */
public class TextFragment extends DynappShareableFragment {

    public static class Creator implements ViewCreator {

        @Override
        public TextFragment create(Action action) {
            return (TextFragment) prepareFragment(new TextFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

    private TextView textView;
    private CharSequence text;
    private MenuItem fontSizeItem;
    private float baseSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A header or footer copy gets no options menu, so fontSizeItem stays null and the font
        // size branch never matches.
        if (!isHeaderFooter()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View textLayout = inflater.inflate(R.layout.text, (ViewGroup) view.findViewById(R.id.content), true);
        textView = (TextView) textLayout.findViewById(R.id.text);
        Theme theme = getTheme();
        theme.setFont(textView, "text");
        if (theme.hasColor("text")) {
            textView.setTextColor(theme.getColor("text"));
        }
        // textView must be assigned before showText runs, because showText writes into it.
        showText();
        return addHeaderAndFooter(view);
    }

    private void showText() {
        String content = getContentAsString();
        // The content is trimmed first, so whitespace before the first tag still counts as HTML.
        // Null content takes the plain branch and leaves text null, so updateShareIntent then sets
        // no share intent.
        if (content != null && content.trim().startsWith("<")) {
            text = Html.fromHtml(content);
            textView.setText(text);
            // Links open through the app's link rules.
            textView.setMovementMethod(SafeLinkMovementMethod.instance());
            LinkHandler.instance(getActivity()).redirectLinks(textView);
        } else {
            text = content;
            textView.setText(text);
        }
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        // A group change can arrive before onCreateView has created textView; the text is shown
        // later by onCreateView instead.
        if (textView != null) {
            showText();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isHeaderFooter()) {
            fontSizeItem = menu.add(R.string.change_font_size);
        }
    }

    /**
     * Each selection makes the text a quarter larger, up to twice its first size, then starts over.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == fontSizeItem && textView != null) {
            // baseSize is read only at the first selection and kept for the fragment's life. With
            // a 16 px base the steps are 20, 25 and 31.25; the next, 39.06, is above 32, so the
            // size returns to 16.
            if (baseSize == 0) {
                baseSize = textView.getTextSize();
            }
            float size = textView.getTextSize() * 1.25f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size > baseSize * 2 ? baseSize : size);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateShareIntent() {
        // text is only set by showText, so nothing is shared before the view has been created.
        if (text != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
            setShareIntent(shareIntent);
        }
    }
}
