/*
 * Base for component requests expressed as a Uri. The method is the Uri's last path segment, and
 * the request id comes from the requestid query parameter. Typed helpers read other query
 * parameters and fall back to null or a caller default when a parameter is absent, empty or
 * unparsable. Subclasses pass the Uri to this constructor and read their parameters through the
 * helpers.
 */
package se.lanteno.dynapp.component;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Base request for all system component request that has common functionality.
 */
public abstract class BaseRequest {

    private final static String TAG = BaseRequest.class.getSimpleName();

    protected final Uri request;
    /**
     * Fixed at construction and never null.
     */
    public final String requestId;

    protected BaseRequest(Uri request) {
        this.request = request;
        this.requestId = getRequestId(request);
    }

    /**
     * Example: a Uri ending in ?requestid=42 gives "42", while a null Uri, a missing parameter or
     * an empty requestid= all give "0".
     */
    private static String getRequestId(Uri request) {
        final String requestId;

        if (request == null) {
            requestId = "0";
        } else {
            String rid = request.getQueryParameter("requestid");

            if (TextUtils.isEmpty(rid))
                rid = "0";

            requestId = rid;
        }

        return requestId;
    }

    /**
     * For example, a Uri path /x/lookup gives lookup. Unlike the constructor, this method and the
     * parameter helpers need a non-null Uri.
     */
    public String getMethod() {
        return request.getLastPathSegment();
    }

    /**
     * Nullable variant: it returns null when the parameter is missing or empty, or when it is not
     * a valid int such as "12a" or a value beyond int range; a parse failure is also logged.
     */
    protected Integer getIntParameter(String name) {
        Integer value = null;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }

    /**
     * Returns defValue in the cases where the nullable variant returns null; for example, "7"
     * gives 7 and "x" gives defValue.
     */
    protected int getIntParameter(String name, int defValue) {
        int value = defValue;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }

    /**
     * Same rules as the int version, with the wider long range.
     */
    protected long getLongParameter(String name, long defValue) {
        long value = defValue;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Long.parseLong(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }

    /**
     * Boolean.parseBoolean treats "true" in any letter case as true and every other non-empty text
     * as false. The default therefore applies only when the parameter is missing or empty.
     */
    protected boolean getBooleanParameter(String name, boolean defValue) {
        boolean value = defValue;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Boolean.parseBoolean(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }

    /**
     * Nullable variant: "1.5" gives 1.5, while a missing, empty or unparsable value gives null.
     */
    protected Double getDoubleParameter(String name) {
        Double value = null;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Double.parseDouble(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }

    /**
     * Same parsing as the nullable variant, but returns defValue where that one returns null.
     */
    protected double getDoubleParameter(String name, double defValue) {
        double value = defValue;

        String param = request.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Double.parseDouble(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }

        return value;
    }
}
