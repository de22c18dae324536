/*
 * Shows an indeterminate progress dialog while a quick update for one data item runs, then opens
 * that item as a document. onCreate starts the QuickUpdate service with this fragment as listener,
 * and refresh is the callback that ends the wait. Cancelling the dialog sets canceled, after which
 * refresh ignores any result.
 */
package se.lanteno.dynapp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.widget.Toast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataChangeListener;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.QuickUpdate;
import se.lanteno.dynapp.R;

/**
 * Progress fragment shown to the user during the time period when a remote document is being fetched.
 * 
 * Quick updates the content and performs an 'opendocument' action when the content is available.
 */
public class OpenDocumentProgressDialogFragment extends ae implements DataChangeListener {

    private String dataItem;
    private String title;
    /**
     * Set when the user cancels, so a late refresh neither opens the document nor shows a toast.
     */
    boolean canceled = false;

    public static OpenDocumentProgressDialogFragment newInstance(String dataItem, String title) {
        Bundle args = new Bundle();
        args.putString("dataItem", dataItem);
        args.putString("title", title);

        OpenDocumentProgressDialogFragment fragment = new OpenDocumentProgressDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the update is started, since the service request needs
        // dataItem.
        this.dataItem = getArguments().getString("dataItem");
        this.title = getArguments().getString("title");

        // Fetch selected item
        getActivity().startService(QuickUpdate.intent(this.getActivity(), dataItem, this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(title);
        progress.setMessage(getResources().getString(R.string.opening_format, dataItem));
        progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
                dismiss();
            }
        });
        progress.setIndeterminate(true);

        return progress;
    }

    @Override
    public void refresh(int status, String dataItemId) {
        // A status other than -1 with the item available through a new DataProvider opens the
        // item; any other status, or an unavailable item, shows an error toast. Both paths
        // dismiss, and a detached fragment just dismisses.
        if (!canceled) {
            if (getActivity() != null) {
                if (status != -1 && new DataProvider(getActivity()).available(dataItem) == true) {
                    // The content is available, perform a 'opendocument' action.
                    new Action.Builder()
                            .setAction("opendocument")
                            .setParameter(dataItem)
                            .setTitle(title)
                            .buildAndHandle(getActivity());

                    // Returns early so that the dismiss below does not run a second time.
                    this.dismiss();
                    return;
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_open_document), Toast.LENGTH_LONG).show();
                }
            }
            
            this.dismiss();
        }
    }

}
