/*
 * Installs itself as a view's click listener and stores itself in the view tag under
 * R.id.onclickproxy, so later calls can find and update it. The static setters change either the
 * delegated listener or whether clicks publish a scene event. updateClickState then keeps the view
 * clickable only while at least one of the two is active, and removes the proxy otherwise.
 */
package se.lanteno.dynapp.binder;

import android.view.View;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;

/**
 * OnClickProxy is a utility class that monitors if the given view has been assigned a listener that
 * is interested in on click events. If so it enables onclick, if not it disables it.
 *
 */
public class OnClickProxy implements View.OnClickListener {
    private static final int ON_CLICK_LISTENER = R.id.onclickproxy;

    private View.OnClickListener listener;
    private boolean emitEvents;

    public OnClickProxy(View view) {
        this(view, false);
    }

    public OnClickProxy(View view, boolean emitEvents) {
        view.setOnClickListener(this);
        this.emitEvents = emitEvents;
    }

    public static void setOnClickListener(View view, View.OnClickListener onClickListener) {
        OnClickProxy proxy = (OnClickProxy) view.getTag(ON_CLICK_LISTENER);
        if (proxy == null) {
            // Clearing on a view that has no proxy does nothing, so no proxy is created just to be
            // removed.
            if (onClickListener == null) {
                return;
            }
            proxy = new OnClickProxy(view);
            view.setTag(ON_CLICK_LISTENER, proxy);
        }
        proxy.listener = onClickListener;
        updateClickState(view, proxy);
    }

    public static void setClickable(View view, boolean clickable) {
        OnClickProxy proxy = (OnClickProxy) view.getTag(ON_CLICK_LISTENER);
        if (proxy == null) {
            if (!clickable) {
                return;
            }
            proxy = new OnClickProxy(view, true);
            view.setTag(ON_CLICK_LISTENER, proxy);
        }
        proxy.emitEvents = clickable;
        updateClickState(view, proxy);
    }

    private static void updateClickState(View view, OnClickProxy proxy) {
        // With neither a listener nor event emission left, the listener, the tag and clickability
        // are all reset, so the next setter starts with a fresh proxy.
        if (proxy.listener == null && !proxy.emitEvents) {
            view.setOnClickListener(null);
            view.setTag(ON_CLICK_LISTENER, null);
            view.setClickable(false);
        } else {
            view.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (emitEvents) {
            // The plain view tag is used when it is a String, for example tag "buy" gives
            // "event:view/buy/click"; otherwise the segment is empty, giving "event:view//click".
            String ac = v.getTag() instanceof String ? (String) v.getTag() : "";
            String eventKey = "event:view/" + ac + "/click";
            Event event = new Event(Scope.SCENE, eventKey, "true", false);
            // Events are published only when the view's context provides an event bus; the
            // delegated listener still runs afterwards.
            if (v.getContext() instanceof EventBusProvider) {
                EventBusProvider provider = (EventBusProvider) v.getContext();
                provider.getEventBus().publish(event);
            }
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
