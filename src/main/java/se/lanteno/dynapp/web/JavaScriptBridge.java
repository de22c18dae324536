/*
 * Exposes Java methods to pages shown in a WebView, and sends each asynchronous result back by
 * loading a javascript: URL. That URL binds the caller-supplied function expression to a variable
 * named callback and calls it with the value. Data items are read locally through DataProvider.
 * Data objects are fetched through BackendHelper, and a handler, registered beforehand, is matched
 * to its request by its tag. Each handler unregisters itself after its first result or failure. A
 * media player controller is created lazily by the first media player status query and released by
 * destroy.
 */
package se.lanteno.dynapp.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.backend.BackendHelper;
import se.lanteno.dynapp.backend.BackendRequestHandler;
import se.lanteno.dynapp.backend.RawBackendRequestHandler;
import se.lanteno.dynapp.mediaplayer.MediaPlayerController;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Bridges between Java and JavaScript. Inject this into a {@link android.webkit.WebView} with
 * {@link android.webkit.WebView#addJavascriptInterface(Object, String)}
 */
public class JavaScriptBridge {

    static final String TAG = JavaScriptBridge.class.getSimpleName();

    /**
     * Target of every callback script and the view whose post queues callbacks onto the UI thread.
     */
    private final WebView webView;
    /**
     * Taken from the WebView and used for resources, dialogs, data providers and registering
     * backend handlers.
     */
    final Context context;

    /**
     * Stays null until getStatus is first asked for the media player domain.
     */
    private MediaPlayerController mediaPlayer = null;

    /**
     * The only domain getStatus answers; any other domain gets no callback at all.
     */
    public static final String STATUS_DOMAIN_MEDIA_PLAYER = "mediaplayer";

    public JavaScriptBridge(WebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }

    /**
     * Does nothing if the media player status was never requested.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
    }

    /**
     * Loads the whole raw script as one javascript: URL into the WebView passed in, which need not
     * be the bridge's own field. The stream is closed in the finally block whether or not reading
     * succeeds, and a read failure is only logged, so the page then runs without the injected
     * interface.
     */
    public void inject(WebView webView) {
        // Inject DynApp interface into loaded web content
        InputStream inputStream = context.getResources().openRawResource(R.raw.java_script_bridge);
        try {
            webView.loadUrl("javascript:" + IO.toString(inputStream));
        } catch (IOException io) {
            Log.e(TAG, "Failed to inject JavaScript Interface." + io);
        } finally {
            IO.closeQuietly(inputStream);
        }
    }

    @JavascriptInterface
    public void presentLegacyWarning() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.dynapp_interface_legacy_warning_title));
        alertDialog.setMessage(context.getString(R.string.dynapp_interface_legacy_warning_message));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alertDialog.create();
        // The dialog can still be dismissed with the back button, because it is cancelable, but
        // not by touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks whether an action can be handled and passes the result to a callback.
     *
     * @param action Action in question
     * @param callback Callback to pass boolean to
     */
    @JavascriptInterface
    public void canHandleAction(final String action, final String callback) {
        // The answer is computed on the calling thread and only the callback is posted.
        callbackOnMainThread(callback, ActionHandlerFactory.getInstance(context).canHandle(context, action));
    }

    @JavascriptInterface
    public void handleAction(final String input) {
        try {
            // Invalid JSON is only logged, and nothing is reported back to the page.
            final JSONObject json = new JSONObject(input);
            new Action.Builder() //
            .fromJson(context, json, null, true) //
            .buildAndHandle(context);

        } catch (JSONException e) {
            Log.e(TAG, "Passed action invalid: " + input);
        }
    }

    @JavascriptInterface
    public void getDataItemAsString(final String key, final String callback, final String errorCallback) {
        DataProvider dataProvider = new DataProvider(context);
        // Each branch returns after one callback, so exactly one of callback or errorCallback
        // fires: the string on success, "could not be loaded" on an IOException, otherwise "not
        // found".
        if (dataProvider.available(key)) {
            try {
                callbackOnMainThread(callback, dataProvider.getString(key));
                return;
            } catch (IOException ioe) {
                Log.e(TAG, "Could not load " + key, ioe);
                callbackOnMainThread(errorCallback, "data-item " + key + " could not be loaded");
                return;
            }
        }

        callbackOnMainThread(errorCallback, "data-item " + key + " not found");
    }

    @JavascriptInterface
    public void getDataItemAsBase64(final String key, final String callback, final String errorCallback) {
        DataProvider dataProvider = new DataProvider(context);
        if (dataProvider.available(key)) {
            try {
                // The outer catch covers failure to open the stream, and the inner catch covers
                // failure to read it; only a stream that was opened reaches the finally close.
                InputStream is = dataProvider.getInputStream(key);

                try {
                    // NO_WRAP keeps the output on one line, and the Base64 alphabet has no quote
                    // or backslash, so escaping leaves it unchanged; for example, the bytes "hi"
                    // become "aGk=".
                    callbackOnMainThread(callback, Base64.encodeToString(IO.toByteArray(is), Base64.NO_WRAP));
                    return;
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not read " + key, ioe);
                    callbackOnMainThread(errorCallback, "data-item " + key + " could not be read");
                    return;
                } finally {
                    IO.closeQuietly(is);
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Could not load " + key, ioe);
                callbackOnMainThread(errorCallback, "data-item " + key + " could not be loaded");
                return;
            }
        }
        callbackOnMainThread(errorCallback, "data-item " + key + " not found");
    }

    @JavascriptInterface
    public void getStatus(final String domain, final String callback) {

        if (STATUS_DOMAIN_MEDIA_PLAYER.equals(domain)) {
            if (mediaPlayer == null) {
                // Created once and reused by later status queries until destroy.
                mediaPlayer = new MediaPlayerController(context);
            }
            callbackOnMainThread(callback, mediaPlayer.getStatus().toString());
        }

    }

    @JavascriptInterface
    public void getDataObject(final String path, final boolean base64, final String callback, final String errorCallback) {
        // The handler is created and registered before the request is issued, so it is listening
        // when the result with its tag arrives. With base64 set, RAW bytes are encoded by the
        // handler; otherwise the STRING result is passed on as-is.
        String tag = base64 ?
                createBase64RequestHandler(callback, errorCallback).getTag() :
                createRequestHandler(callback, errorCallback).getTag();

        BackendHelper.get(context, path, tag, "dataobjects", base64 ? ReturnType.RAW
                : ReturnType.STRING);
    }

    @JavascriptInterface
    public void postDataObject(final String path, final String body, final boolean base64, final String callback,
                               final String errorCallback) {

        try {
            // Parsing comes before handler creation, so a body that is not a JSON object leaves no
            // handler registered.
            final JSONObject jsonBody = new JSONObject(body);
            final String tag = base64 ?
                    createBase64RequestHandler(callback, errorCallback).getTag() :
                    createRequestHandler(callback, errorCallback).getTag();

            BackendHelper.post(context, path, jsonBody, tag, "dataobjects", base64 ?
                    ReturnType.RAW :
                    ReturnType.STRING);

        } catch (JSONException e) {
            // A null or empty errorCallback suppresses the script but not the log.
            if (!TextUtils.isEmpty(errorCallback)) {
                callbackOnMainThread(errorCallback, e.getMessage());
            }
            Log.e(TAG, "Could not load body", e);
        }
    }

    private BackendRequestHandler createRequestHandler(final String callback, final String errorCallback) {
        // This handler is one-shot: both outcomes unregister it, and a failure without an
        // errorCallback is still logged and unregisters.
        BackendRequestHandler requestHandler = new BackendRequestHandler() {
            @Override
            public void onResult(int statusCode, String jsonString) {
                // Called directly rather than posted, on whatever thread delivers the result.
                callback(callback, jsonString);
                unregister(context);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "Failed to perform request: " + message);
                if (!TextUtils.isEmpty(errorCallback)) {
                    callback(errorCallback, message);
                }
                unregister(context);
            }
        };
        requestHandler.register(context);
        return requestHandler;
    }

    private RawBackendRequestHandler createBase64RequestHandler(final String callback, final String errorCallback) {
        RawBackendRequestHandler rawRequestHandler = new RawBackendRequestHandler() {
            @Override
            public void onResult(int statusCode, byte[] bytes) {
                final String base64String = Base64.encodeToString(bytes, Base64.NO_WRAP);
                callback(callback, base64String);
                unregister(context);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "Failed to perform request: " + message);
                if (!TextUtils.isEmpty(errorCallback)) {
                    callback(errorCallback, message);
                }
                unregister(context);
            }
        };
        rawRequestHandler.register(context);
        return rawRequestHandler;
    }

    /**
     * Executes a boolean-callback argument on the main thread
     *
     * @param callbackScript javascript fragment to execute as callback
     * @param argument boolean argument
     */
    private void callbackOnMainThread(final String callbackScript, final boolean argument) {
        // JavascriptInterface methods are called on a background thread, and WebView must be
        // driven from its UI thread, so the call is queued there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback(callbackScript, argument);
            }
        });
    }

    /**
     * Executes a boolean-callback argument on the current thread
     *
     * @param callbackScript javascript fragment to execute as callback
     * @param argument boolean argument
     */
    private void callback(final String callbackScript, final boolean argument) {
        if (webView != null) {
            // The boolean is inlined unquoted, for example "javascript:var callback =
            // cb;callback(true);".
            String script = "javascript:var callback = " + callbackScript + ";callback(" + argument + ");";
            webView.loadUrl(script);
        }
    }

    /**
     * Executes a string-callback argument on the main thread
     *
     * @param callbackScript javascript fragment to execute as callback
     * @param argument string argument
     */
    private void callbackOnMainThread(final String callbackScript, final String argument) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                callback(callbackScript, argument);
            }
        });
    }

    /**
     * Executes a string-callback argument on the current thread
     *
     * @param callbackScript javascript fragment to execute as callback
     * @param argument string argument
     */
    private void callback(final String callbackScript, final String argument) {
        if (webView != null) {
            // The argument is placed in single quotes after escaping, for example it's becomes
            // callback('it\'s'). A null argument concatenates as the text null, giving
            // callback('null').
            String script = "javascript:var callback = " + callbackScript + ";callback('" + escapeJavaScript(argument) + "');";
            webView.loadUrl(script);
        }
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal.
     */
    static String escapeJavaScript(final String value) {
        if (value == null) {
            // Callers that concatenate the result will get the text null.
            return null;
        }
        // Backslashes must be doubled first: for a'b, the quote step then yields a\'b, but in the
        // reverse order the added backslash would be doubled to a\\'b and end the literal early.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
