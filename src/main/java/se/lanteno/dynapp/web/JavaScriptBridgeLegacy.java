package se.lanteno.dynapp.web;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.d.a.a.c.a.a_2;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.backend.BackendHelper;
import se.lanteno.dynapp.backend.BackendRequestHandler;
import se.lanteno.dynapp.backend.RawBackendRequestHandler;
import se.lanteno.dynapp.mediaplayer.MediaPlayerController;
import se.lanteno.dynapp.view.backend.ReturnType;

public class JavaScriptBridgeLegacy {
    static final String TAG = JavaScriptBridgeLegacy.class.getSimpleName();
    final WebView webView;
    final Context context;

    private MediaPlayerController mediaPlayer = null;

    public static final String STATUS_DOMAIN_MEDIA_PLAYER = "mediaplayer";

    public JavaScriptBridgeLegacy(WebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }

    /**
     * Get the contents of a data-file as a string.
     * @param name the key of the file
     * @return the contents of the file as a string
     */
    @JavascriptInterface
    public String getDataItemAsString(final String name) {
        DataProvider dataProvider = new DataProvider(context);
        if(dataProvider.available(name)) {
            try {
                return dataProvider.getString(name);
            }catch(IOException ioe){
                Log.e(TAG, "Could not load "+name, ioe);
            }
        }
        return null;
    }


    @JavascriptInterface
    public void postDataObject(final String path, final String body, final String callback,
                               final String errorCallback, final boolean base64) {

        try {
            final JSONObject jsonBody = new JSONObject(body);
            final String tag = base64 ?
                    createBase64RequestHandler(callback, errorCallback).getTag() :
                    createRequestHandler(callback, errorCallback).getTag();
            BackendHelper.post(context, path, jsonBody, tag, "dataobjects", base64 ?
                    ReturnType.RAW :
                    ReturnType.STRING);
        } catch (JSONException e) {
            if (!TextUtils.isEmpty(errorCallback)) {
                final String script = "javascript:"+errorCallback+"('" + JavaScriptBridge.escapeJavaScript(e.getMessage()) + "');";
                if(context instanceof Activity){
                    ((Activity)context).runOnUiThread(new Runnable(){
                        public void run(){
                            webView.loadUrl(script);
                        }
                    });
                }
            }
            Log.e(TAG, "Could not load body", e);
        }

    }

    @JavascriptInterface
    public void getDataObject(final String path, final String callback, final String errorCallback) {
        getDataObject(path, callback, errorCallback, false);
    }

    /**
     * Resolve data-object
     *
     * @param base64 if set to true, the returned data-object will be base64 encoded
     */
    @JavascriptInterface
    public void getDataObject(final String path, final String callback, final String errorCallback, final boolean
            base64) {
        String tag = base64 ?
                createBase64RequestHandler(callback, errorCallback).getTag() :
                createRequestHandler(callback, errorCallback).getTag();
        BackendHelper.get(context, path, tag, "dataobjects", base64 ? ReturnType.RAW :
                ReturnType.STRING);
    }


    private BackendRequestHandler createRequestHandler(final String callback, final String errorCallback) {
        BackendRequestHandler requestHandler = new BackendRequestHandler() {
            @Override
            public void onResult(int statusCode, String jsonString) {
                String script = "javascript:"+callback+"(JSON.parse('" + JavaScriptBridge.escapeJavaScript(jsonString) + "'));";
                if(webView!=null) {
                    webView.loadUrl(script);
                }
                unregister(context);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "Failed to perform request: " + message);
                if (!TextUtils.isEmpty(errorCallback)) {
                    String script = "javascript:"+errorCallback+"('" + JavaScriptBridge.escapeJavaScript(message) + "');";
                    if(webView!=null) {
                        webView.loadUrl(script);
                    }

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
                final String base64String = a_2.b(bytes);
                String script = "javascript:"+callback+"(\""+base64String+"\");";
                webView.loadUrl(script);
                unregister(context);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "Failed to perform request: " + message);
                if (!TextUtils.isEmpty(errorCallback)) {
                    String script = "javascript:"+errorCallback+"('" + JavaScriptBridge.escapeJavaScript(message) + "');";
                    webView.loadUrl(script);
                }
                unregister(context);
            }
        };
        rawRequestHandler.register(context);
        return rawRequestHandler;
    }

    /**
     * Get the contents of a data-file as a Base64 encoded string.
     * @param name the key of the file
     * @return the contents of the file as a Base64 encoded string
     */
    @JavascriptInterface
    public String getDataItemAsBase64(final String name) {
        byte[] bytes = getBytes(name);

        return bytes == null ? null : a_2.b(bytes);
    }

    private byte[] getBytes(final String name) {
        byte[] bytes = null;
        DataProvider dataProvider = new DataProvider(context);

        InputStream is = null;
        try {
            try {
                is = dataProvider.getInputStream(name);
                bytes = IO.toByteArray(is);
            } catch (IOException ioe) {
                Log.e(TAG, "Could not read " + name, ioe);
            }
        } finally {
            IO.closeQuietly(is);
        }
        return bytes;
    }

    /**
     * Checks whether or not the current app can handle the specified action URL.
     *
     * @param actionURL the URL you check whether or not can be handled
     * @return true if the action is supported, otherwise false
     */
    @JavascriptInterface
    public boolean canHandleAction(String actionURL) {
        return ActionHandlerFactory.getInstance(context).canHandle(context, actionURL);
    }

    /**
     * Handle the action of the supplied URL.
     *
     * @param actionURL the action URL to be handled
     * @return true if the action was executed, otherwise false
     */
    @JavascriptInterface
    public boolean handleAction(final String actionURL, final String parameter, final String content,
                                final String title) {
        return new Action.Builder() //
                .setAction(actionURL) //
                .setParameter(parameter) //
                .setContent(content) //
                .setTitle(title) //
                .buildAndHandle(context);
    }

    /**
     * Handle the action of the supplied URL.
     *
     * @param actionURL the action URL to be handled
     * @param configuration Optional information to interpret the parameter param.
     * @param affinity Optional parameter used to describe content origin (where the content is
     *            read from).
     * @return true if the action was executed, otherwise false
     */
    @JavascriptInterface
    public boolean handleAction(final String actionURL, final String parameter, final String content,
            final String title, final String configuration, final String affinity) {
        return new Action.Builder() //
                .setAction(actionURL) //
                .setParameter(parameter) //
                .setConfiguration(configuration) //
                .setContent(content) //
                .setTitle(title) //
                .setAffinity(affinity) //
                .buildAndHandle(context);
    }

    /**
     * Get status of a given domain
     *
     * @param domain Domain to retrieve status for. See STATUS_DOMAIN_* fields for intended values.
     * @return A string containing status information or null if an invalid domain is specified.
     */
    @JavascriptInterface
    public String getStatus(String domain) {
        if (STATUS_DOMAIN_MEDIA_PLAYER.equals(domain)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayerController(context);
            }
            return mediaPlayer.getStatus().toString();
        }
        return null;
    }

    /**
     * Frees held resources. Currently this is only the media player.
     */
    public void destroy() {

        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }

    }


}
