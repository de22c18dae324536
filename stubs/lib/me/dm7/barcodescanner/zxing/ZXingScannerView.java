// Stand-in for the barcode scanner's ZXingScannerView: no camera; it reports the texts handed to scan(String).
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {
    private a_2 resultHandler;
    private boolean cameraOn;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(a_2 resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** startCamera() */
    public void b() {
        cameraOn = true;
    }

    /** stopCamera() */
    public void c() {
        cameraOn = false;
    }

    /** A barcode read as text; handed to the result handler while the camera runs. Returns whether it was. */
    public boolean scan(String text) {
        if (!cameraOn || resultHandler == null) {
            return false;
        }
        resultHandler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
