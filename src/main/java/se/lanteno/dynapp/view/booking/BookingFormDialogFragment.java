package se.lanteno.dynapp.view.booking;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DialogCreator;
import se.lanteno.dynapp.view.DynappBaseFragment;
import se.lanteno.dynapp.view.WrapperDialogFragment;

/**
 * The booking form: the form view ("view-form-input") of the action's configuration in a
 * dialog. A form action "dismiss-dialog" closes it.
 */
public class BookingFormDialogFragment extends WrapperDialogFragment {

    public static class Creator implements DialogCreator {

        @Override
        public BookingFormDialogFragment create(Action action) {
            Action form = new Action.Builder().fromAction(action).setAction("view-form-input").build(null);
            return (BookingFormDialogFragment) DynappBaseFragment.prepareFragment(new BookingFormDialogFragment(), form);
        }
    }
}
