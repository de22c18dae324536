package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DialogCreator;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;

/**
 * Shows the view of its action in a dialog. Called as "view-wrapper-dialog" itself, it shows the
 * view its configuration describes.
 */
public class WrapperDialogFragment extends DialogFragment {

    private static final String WRAPPED = "wrapped";

    public static class Creator implements DialogCreator {

        @Override
        public WrapperDialogFragment create(Action action) {
            return (WrapperDialogFragment) DynappBaseFragment.prepareFragment(new WrapperDialogFragment(), action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dynapp_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wrapper_dialog_fragment, container, false);
        // A restored dialog already has its view fragment.
        if (getChildFragmentManager().findFragmentByTag(WRAPPED) == null) {
            Fragment fragment = UIBuilderFactory.getInstance(getActivity()).createFragment(wrappedAction());
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().add(R.id.content, fragment, WRAPPED).commit();
            }
        }
        return view;
    }

    /**
     * CONTAINED, so the view leaves out the action bar padding and title; its origin is the
     * dialog.
     */
    private Action wrappedAction() {
        Action action = getArguments().getParcelable("action");
        Action.Builder builder = new Action.Builder().fromAction(action);
        if ("view-wrapper-dialog".equals(action.getAction())) {
            builder = new Action.Builder().fromJson(getActivity(), action.getConfiguration(new DataProvider(getActivity())), action.getSelectionAsContent());
        }
        return builder.setAffinity(ViewAffinity.CONTAINED).setOriginAffinity(ViewAffinity.DIALOG).build(getActivity());
    }
}
