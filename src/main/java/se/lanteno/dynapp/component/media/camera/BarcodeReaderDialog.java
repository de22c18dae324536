/*
 * Hosts a scanner view in a dialog and reports the outcome to one registered listener. A decoded
 * result's text goes to success, followed by dismiss(), and cancelling the dialog calls error. The
 * scanner view is found in onCreateView, so the lifecycle methods that call it depend on that view
 * having been created. With no listener attached, results are ignored and the dialog stays open.
 */
package se.lanteno.dynapp.component.media.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.a_2;

import se.lanteno.dynapp.R;

public class BarcodeReaderDialog extends ae {

    private ZXingScannerView scannerView;

    /**
     * Package-private and null until addResultListener is called; every callback checks it for
     * null before use.
     */
    BarcodeResultListener barcodeResultListener;

    public BarcodeReaderDialog() {
    }

    public static BarcodeReaderDialog newInstance() {
        return new BarcodeReaderDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1: dialog without title
        setStyle(1, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets a window animation style on the dialog built by the superclass before handing it
        // back.
        dialog.getWindow().getAttributes().windowAnimations = R.style.ZoomedDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_input_barcode, container, false);

        scannerView = (ZXingScannerView) dialogView.findViewById(R.id.scanner);
        // A result with no listener registered is dropped without dismissing, so scanning stays on
        // screen.
        scannerView.setResultHandler(new a_2() {
            @Override
            public void handleResult(Result result) {
                if (barcodeResultListener != null) {
                    barcodeResultListener.success(result.getText());
                    dismiss();
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the dialog is in the foreground.
        scannerView.b();
    }

    @Override
    public void onPause() {
        // c() is called here and again in onDestroy, so a normal teardown calls it twice on the
        // same view.
        scannerView.c();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        scannerView.c();
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the cancel path reports error; the success path ends with dismiss() rather than a
        // cancel, so it does not call error.
        super.onCancel(dialog);

        if (barcodeResultListener != null) {
            barcodeResultListener.error();
        }
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and passing null turns
     * callbacks off.
     */
    public void addResultListener(BarcodeResultListener barcodeResultListener) {
        this.barcodeResultListener = barcodeResultListener;
    }

    public interface BarcodeResultListener {

        void success(String barcodeString);

        void error();

    }
}
