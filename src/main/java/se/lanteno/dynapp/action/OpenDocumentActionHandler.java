package se.lanteno.dynapp.action;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.al;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.dialog.OpenDocumentProgressDialogFragment;
import se.lanteno.dynapp.util.SetUtil;
import se.lanteno.dynapp.util.UIUtil;

public class OpenDocumentActionHandler extends BaseActionHandler {

    public final static String OPEN_DOCUMENT = "opendocument";
    
    private static final String TAG = OpenDocumentActionHandler.class.getSimpleName();
    
    private static final Set supportedActions = SetUtil.with(
        OPEN_DOCUMENT);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        DataProvider dataProvider = new DataProvider(context);
        
        boolean handled;
        // Only a document that is available locally is opened directly. Any other is handed to the
        // progress dialog.
        if (!dataProvider.available( action.getParameter())) {
            handled = showOpenDocumentDialog(context, action.getParameter(), action.getTitle());
        }
        else {
            String ext = MimeTypeMap.getFileExtensionFromUrl(action.getParameter());
            Uri uri = Uri.parse("content://" +  context.getPackageName() + ".DataItemContentProvider/" + action.getParameter());
            
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            
            // The type is null for an unknown extension, and the viewer intent then carries no
            // type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            intent.setDataAndType(uri, mimeType);
            try {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The "(type)" suffix is only added when a type was found.
                builder.setMessage(context.getString(R.string.can_not_open_file, action.getParameter(), mimeType != null ? "(" + mimeType + ")" : ""));
                builder.setTitle(R.string.oops);
                builder.setCancelable(true);
                builder.create().show();
            }
            // Counts as handled even when no viewer exists, because the error dialog was shown
            // instead.
            handled = true;
        }
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
    
    /**
     * Only an al context is accepted. Any other context logs and returns false, so the action
     * reports unhandled.
     */
    private boolean showOpenDocumentDialog(Context context, String url, String fileName) {
        if (!(context instanceof al)) {
            Log.e(TAG, "Non activity context can not open document");
            return false;
        }
        
        OpenDocumentProgressDialogFragment progressDialog = OpenDocumentProgressDialogFragment.newInstance(url, fileName);
        UIUtil.presentDialog((al)context, progressDialog);
        return true;
    }
}
