/*
 * Hands the raw parameter string to the Localization singleton's setLanguage.
 */
package se.lanteno.dynapp.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action handler for change language in the app during runtime
 */
public class SetLanguageActionHandler extends BaseActionHandler {

    public static final String SET_LANGUAGE = "set-language";

    private static final Set supportedActions = SetUtil.with(SET_LANGUAGE);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        // The parameter is not checked here; null or an unknown value is passed through unchanged,
        // and the handler still returns true.
        String language = action.getParameter();
        Localization.instance().setLanguage(language);
        return true; // Always successful
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
