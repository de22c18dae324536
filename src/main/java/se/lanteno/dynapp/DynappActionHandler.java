/*
 * Routes each action to a specialised handler chosen by its action string. The constructor
 * registers a set of concrete handlers, and register maps every action string a handler reports to
 * that handler. handle first asks canHandle whether a handler is registered and accepts the
 * string. If so, it records the action with StatsRegister, closes an open drawer when the context
 * provides one, and then dispatches through handleAction. The string-based handle overloads build
 * an Action with default values and send it down the same path.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.lanteno.dynapp.action.AddCalendarEventActionHandler;
import se.lanteno.dynapp.action.BackActionHandler;
import se.lanteno.dynapp.action.BackendRequestActionHandler;
import se.lanteno.dynapp.action.ContentProviderPokeActionHandler;
import se.lanteno.dynapp.action.DeleteLocalContentActionHandler;
import se.lanteno.dynapp.action.DeleteObjectActionHandler;
import se.lanteno.dynapp.action.DirectionsActionHandler;
import se.lanteno.dynapp.action.DismissDialogActionHandler;
import se.lanteno.dynapp.action.EmailActionHandler;
import se.lanteno.dynapp.action.HandleLinkActionHandler;
import se.lanteno.dynapp.action.LogActionHandler;
import se.lanteno.dynapp.action.MarkReadActionHandler;
import se.lanteno.dynapp.action.MarkUnreadActionHandler;
import se.lanteno.dynapp.action.MediaPlayerActionHandler;
import se.lanteno.dynapp.action.OpenAppActionHandler;
import se.lanteno.dynapp.action.OpenDocumentActionHandler;
import se.lanteno.dynapp.action.OpenLockActionHandler;
import se.lanteno.dynapp.action.OpenUrlActionHandler;
import se.lanteno.dynapp.action.OpenYoutubeActionHandler;
import se.lanteno.dynapp.action.PhoneActionHandler;
import se.lanteno.dynapp.action.PlayAudioActionHandler;
import se.lanteno.dynapp.action.RefreshDataItemsActionHandler;
import se.lanteno.dynapp.action.ResetUnreadCountActionHandler;
import se.lanteno.dynapp.action.ResetValuesActionHandler;
import se.lanteno.dynapp.action.RestartActionHandler;
import se.lanteno.dynapp.action.ReturnToViewActionHandler;
import se.lanteno.dynapp.action.SMSActionHandler;
import se.lanteno.dynapp.action.SaveObjectActionHandler;
import se.lanteno.dynapp.action.SequenceActionHandler;
import se.lanteno.dynapp.action.SetBadgeCountActionHandler;
import se.lanteno.dynapp.action.SetEnvironmentVariableActionHandler;
import se.lanteno.dynapp.action.SetLanguageActionHandler;
import se.lanteno.dynapp.action.ShareActionHandler;
import se.lanteno.dynapp.action.ShowDialogActionHandler;
import se.lanteno.dynapp.action.ToastActionHandler;
import se.lanteno.dynapp.action.UIBuilderActionHandler;
import se.lanteno.dynapp.action.UpdateLocalContentActionHandler;
import se.lanteno.dynapp.activity.DrawerHandler;
import se.lanteno.dynapp.component.ComponentActionHandler;
import se.lanteno.dynapp.statistics.StatsRegister;

/**
 * Responsible for keeping track of which {@link se.lanteno.dynapp.ActionHandler}s can be used with {@link se.lanteno.dynapp.Action}s.
 */
public class DynappActionHandler implements ActionHandler {

    private static final String TAG = DynappActionHandler.class.getSimpleName();

    /**
     * Keys are action strings and values are the handlers that serve them; the map is raw-typed,
     * so every lookup casts the value back to ActionHandler. Entries are added only through
     * register.
     */
    private final Map handlers = new HashMap();

    /**
     * Registration order matters: if two handlers report the same action string, the one
     * registered later replaces the earlier one. UIBuilderActionHandler and ComponentActionHandler
     * are the only handlers here built with the constructor's context.
     */
    public DynappActionHandler(final Context context) {
        this.register(new PhoneActionHandler());
        this.register(new SMSActionHandler());
        this.register(new EmailActionHandler());
        this.register(new OpenUrlActionHandler());
        this.register(new OpenDocumentActionHandler());
        this.register(new DirectionsActionHandler());
        this.register(new OpenYoutubeActionHandler());
        this.register(new OpenLockActionHandler());
        this.register(new PlayAudioActionHandler());
        this.register(new ReturnToViewActionHandler());
        this.register(new ToastActionHandler());
        this.register(new BackActionHandler());
        this.register(new ShowDialogActionHandler());
        this.register(new BackendRequestActionHandler());
        this.register(new SequenceActionHandler());
        this.register(new ResetValuesActionHandler());
        this.register(new ResetUnreadCountActionHandler());
        this.register(new RefreshDataItemsActionHandler());
        this.register(new ContentProviderPokeActionHandler());
        this.register(new RestartActionHandler());
        this.register(new DismissDialogActionHandler());
        this.register(new MediaPlayerActionHandler());
        this.register(new LogActionHandler());
        this.register(new UpdateLocalContentActionHandler());
        this.register(new DeleteLocalContentActionHandler());
        this.register(new SetLanguageActionHandler());
        this.register(new ShareActionHandler());
        this.register(new SetEnvironmentVariableActionHandler());
        this.register(new HandleLinkActionHandler());
        this.register(new OpenAppActionHandler());
        this.register(new MarkReadActionHandler());
        this.register(new MarkUnreadActionHandler());
        this.register(new SetBadgeCountActionHandler());
        this.register(new UIBuilderActionHandler(context));
        this.register(new ComponentActionHandler(context));
        this.register(new AddCalendarEventActionHandler());
        this.register(new SaveObjectActionHandler());
        this.register(new DeleteObjectActionHandler());

    }

    protected void register(final ActionHandler handler) {
        // Each string the handler reports becomes its own key, so one handler can own several
        // actions; put silently overwrites any handler already stored under that string.
        for (String action : (Set<String>)handler.supportedActions()) {
            handlers.put(action, handler);
        }
    }

    /**
     * Handles the given action
     *
     * @param context The android context
     * @param action An action to handle
     * @return true if the action was handled, false if no handler was found or the action could not be taken care of
     */
    public boolean handleAction(Context context, Action action) {
        // The action itself is not null-checked here; handle guarantees a non-null action before
        // it calls this method. A string with no registered handler yields null and therefore
        // false.
        ActionHandler handler = (ActionHandler)this.handlers.get(action.getAction());
        return handler != null && handler.handle(context, action);
    }

    @Override
    public boolean canHandle(final Context ctx, final String action) {
        // A null action string is rejected up front, so it never reaches the map lookup.
        if (action != null) {
            ActionHandler handler = (ActionHandler)this.handlers.get(action);
            // Both conditions must hold: a handler must be registered for the string, and that
            // handler must itself agree it can handle the string in this context.
            return handler != null && handler.canHandle(ctx, action);
        }
        return false;
    }

    @Override
    public boolean handle(final Context ctx, final Action action) {
        // Actions are rejected before anything is recorded, so actions that cannot be handled
        // never reach the statistics. For a null action, string concatenation logs the word null.
        if (action == null || !this.canHandle(ctx, action.getAction())) {
            Log.w(TAG, "Can not handle action: " + action);
            return false;
        }

        // Statistics are recorded before dispatch, so an action still counts even when its handler
        // later returns false.
        StatsRegister.getInstance(ctx).registerActionNow(action.getAction(), action.getParameter());

        // The drawer is closed before the action runs, so any screen change or dialog the handler
        // starts appears without the drawer still open.
        if (ctx instanceof DrawerHandler) {
            ((DrawerHandler)ctx).closeDrawerIfOpened();
        }

        // This repeats the map lookup done in canHandle; a false result here means the handler was
        // found but reported that it could not complete the action.
        if (handleAction(ctx, action)) {
            return true;
        }
        Log.w(TAG, "Unhandled action: " + action);
        return false;
    }

    @Override
    public Set supportedActions() {
        // HashMap.keySet returns a view backed by the map, not a snapshot, so later register calls
        // show up in it.
        return this.handlers.keySet();
    }

    public boolean handle(final Context ctx, final String action, Serializable parameter, Serializable content, String title) {
        // Passes null for the extra Bundle.
        return handle(ctx, action, parameter, content, title, null);
    }

    public boolean handle(final Context ctx, final String action, Serializable parameter, Serializable content, String title, Bundle extra) {
        // Uses ViewAffinity.DEFAULT when the caller gives no affinity.
        return handle(ctx, action, ViewAffinity.DEFAULT, parameter, content, title, extra);
    }

    public boolean handle(final Context ctx, final String action, ViewAffinity viewAffinity, Serializable parameter, Serializable content, String title, Bundle extra) {
        // parameter and content are cast to String, so any non-String Serializable throws
        // ClassCastException, while null passes through. The built Action then goes through the
        // full checked path in handle(Context, Action).
        return handle(ctx, new Action.Builder().setAction(action).setAffinity(viewAffinity).setParameter((String)parameter).setContent((String)content).setTitle(title).setExtra(extra).build(ctx));
    }
}
