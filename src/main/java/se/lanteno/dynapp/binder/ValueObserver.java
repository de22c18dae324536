package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Set;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.EventSubscriber;

/**
 * Observes various sources of events which may indicate that we must rebind the view.
 * The binding can be created with a source of type event, it will cause a rebind when
 * an event with that type is sent on the event bus.
 */
public class ValueObserver implements View.OnAttachStateChangeListener, EventSubscriber {

    private static final String TAG = ValueObserver.class.getSimpleName();
    private final View view;
    private final Content content;
    private final ContentBinder binder;
    private final Binding binding;
    private final EventBus eventBus;

    public ValueObserver(View view, Content content, ContentBinder binder, Binding binding) {
        Context context = view.getContext();

        this.view = view;
        this.content = content;
        this.binder = binder;
        this.binding = binding;

        // The view's context itself must implement EventBusProvider, or construction fails.
        if (!(context instanceof EventBusProvider)) {
            throw new RuntimeException("Could not get hold of event bus");
        }

        this.eventBus = ((EventBusProvider) context).getEventBus();
        view.addOnAttachStateChangeListener(this);

        // An already attached view gets no attach callback, so subscribe now; later attaches
        // subscribe through the listener.
        if (view.getWindowToken() != null) {
            subscribe();
        }
    }

    @Override
    public void onEvent(Event event) {
        Log.d(TAG, "Rebinding " + view.getTag());
        // Every subscribed event triggers a full rebind; the event's contents are not used.
        binder.rebindView(view.getContext(), view, binding, content);
    }

    private void subscribe() {
        Set valueKeys = ValueResolver.sharedInstance().keys(this.binding.getSource(), this.content,
                "value");
        // Value keys and require keys can each subscribe at most one event name.
        subscribeToKeys(valueKeys);
        Set requireKeys = this.binding.requireKeys();
        subscribeToKeys(requireKeys);
    }

    // Subscribes to the first event key found, using the part up to its second colon as event name
    private boolean subscribeToKeys(Set keys) {
        for (String key : (Set<String>)keys) {
            if (!key.startsWith("event:")) {
                continue;
            }

            String path = key.substring("event:".length());
            int firstColon = path.indexOf(":");
            // Example: key "event:cart:count" gives path "cart:count", first colon 4, name
            // "event:cart". The name keeps the "event:" prefix because it is cut from key, not
            // path. A key with no further colon is used whole.
            String name = firstColon != -1 ? key.substring(0, firstColon + "event:".length()) : key;
            this.eventBus.subscribe(this, name);
            return true;
        }

        return false;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Subscribe when we are attached to the window.
        subscribe();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Unsubscribe when we get detached from this window.
        // When the view is attached again, we'll resubscribe.
        eventBus.unsubscribe(this);
    }

    /**
     * Checks the same two key sets as subscribe, so it is true exactly when subscribe would find
     * an event key.
     */
    public static boolean isNeeded(Binding binding, Content content) {
        Set valueKeys = ValueResolver.sharedInstance().keys(binding.getSource(), content, "value");
        Set requireKeys = binding.requireKeys();

        return containsEvents(valueKeys) || containsEvents(requireKeys);
    }

    private static boolean containsEvents(Set keys) {
        for (String key : (Set<String>)keys) {
            if (key.startsWith("event:")) {
                return true;
            }
        }

        return false;
    }
}
