/*
 * Link movement method whose touch handling catches any exception thrown by the standard link
 * handling, logs a warning, and treats the event as handled.
 */
package se.lanteno.dynapp.web;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class SafeLinkMovementMethod extends LinkMovementMethod {

    /**
     * One shared stateless instance serves every TextView.
     */
    private static final SafeLinkMovementMethod instance = new SafeLinkMovementMethod();

    public static SafeLinkMovementMethod instance() {
        return instance;
    }

    @Override
    public boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(textView, spannable, motionEvent);
        } catch (Exception e) {
            Log.w(SafeLinkMovementMethod.class.getName(), "Ignored unknown link: " + spannable);
        }
        // Returning true marks the touch as consumed even after a failure.
        return true;
    }
}
