/*
 * Builds an InfoDialogFragment for an action, copying its parameter, configuration and content
 * names into the "parameter", "config" and "content" arguments that the dialog resolves when
 * creating its view.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DialogCreator;

public class InfoDialogFragment$Creator implements DialogCreator {

    @Override
    public DialogFragment create(Action action) {

        InfoDialogFragment fragment = new InfoDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("parameter", action.getParameter());
        arguments.putString("config", action.getConfiguration());
        arguments.putString("content", action.getContent());

        fragment.setArguments(arguments);

        return fragment;

    }
}
