// Stand-in for appcompat's AppCompatSpinner (obfuscated name bf), over android.widget.Spinner.
package android.support.v7.widget;

import android.content.Context;
import android.widget.Spinner;

public class bf extends Spinner {

    public bf(Context context) {
        super(context);
    }
}
