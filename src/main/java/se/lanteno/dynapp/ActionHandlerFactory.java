package se.lanteno.dynapp;

import android.content.Context;

import java.util.Set;

/**
 * The process wide action handler. It hands every call on to a DynappActionHandler.
 */
public class ActionHandlerFactory implements ActionHandler {

    private static ActionHandlerFactory instance;

    private final ActionHandler handler;

    private ActionHandlerFactory(ActionHandler handler) {
        this.handler = handler;
    }

    /**
     * Created on first use with the application context; later contexts are ignored.
     */
    public static synchronized ActionHandlerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ActionHandlerFactory(new DynappActionHandler(context.getApplicationContext()));
        }
        return instance;
    }

    @Override
    public boolean handle(Context context, Action action) {
        return handler.handle(context, action);
    }

    @Override
    public boolean canHandle(Context context, String action) {
        return handler.canHandle(context, action);
    }

    @Override
    public Set supportedActions() {
        return handler.supportedActions();
    }
}
