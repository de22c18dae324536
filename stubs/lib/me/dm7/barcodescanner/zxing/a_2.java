// Stand-in for ZXingScannerView.ResultHandler (obfuscated name a_2).
package me.dm7.barcodescanner.zxing;

import com.google.zxing.Result;

public interface a_2 {
    void handleResult(Result result);
}
