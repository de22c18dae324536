// Stand-in for ZXingScannerView.ResultHandler (obfuscated name a_2).
package me.dm7.barcodescanner.zxing;

import com.google.a.m;

public interface a_2 {
    void handleResult(m result);
}
