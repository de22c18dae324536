package se.lanteno.dynapp.binder;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * DynappLinkSpan replaces the default URLSpan so that we can intercept urls opened with this span
 * and handle it ourselves.
 *
 */
class DynappLinkSpan extends ClickableSpan {
    private final LinkHandler redirector;

    private final String url;

    DynappLinkSpan(String url, LinkHandler redirector) {
        super();
        this.redirector = redirector;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        redirector.redirectLink(widget.getContext(), url);
    }
}
