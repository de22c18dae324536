/*
 * Binds a resolved status string to a LoaderViewGroup, picks which of its three states to show,
 * and returns the string.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.view.View;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.cell.dynamic.group.LoaderViewGroup;
import se.lanteno.dynapp.content.Content;

public class LoaderViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding,
            Content content) {
        String value = ValueResolver.getValue(context, binding.getSource(), content);
        LoaderViewGroup loaderView = (LoaderViewGroup) view;
        // Only the exact strings "loading" and "error" select those states; null or any other
        // value, such as "done", shows the content.
        if ("loading".equals(value)) {
            loaderView.showLoading();
        } else if ("error".equals(value)) {
            loaderView.showError();
        } else {
            loaderView.showContent();
        }
        return value;
    }
}
