/*
 * Reads the alarm options from a parsed action URI, on top of the fields BaseRequest provides, and
 * keeps them final for the scheduled runnable.
 */
package se.lanteno.dynapp.component.alarm;

import android.net.Uri;
import android.text.TextUtils;

import se.lanteno.dynapp.component.BaseRequest;
import se.lanteno.dynapp.component.InvalidRequestException;

public class Request extends BaseRequest {

    public final long delay;

    public final boolean reoccurring;

    protected Request(Uri requestUri) {
        super(requestUri);
        // The delay is in milliseconds as handed to Handler.postDelayed; 1000 and false are the
        // values passed as the defaults.
        delay = getLongParameter("delay", 1000);
        reoccurring = getBooleanParameter("reoccurring", false);
    }

    public static Request parse(String action) throws InvalidRequestException {
        if (TextUtils.isEmpty(action)) {
            // Empty or null actions are rejected here and never reach Uri.parse.
            throw new InvalidRequestException("Request is empty");
        }

        final Uri requestUri = Uri.parse(action);
        return new Request(requestUri);
    }

    @Override
    public String toString() {
        return "Request{" +
                "delay=" + delay +
                ", requestId=" + requestId +
                ", reoccurring=" + reoccurring +
                '}';
    }

}
