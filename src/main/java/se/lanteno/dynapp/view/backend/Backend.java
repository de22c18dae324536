/*
 * Parses a backend description and uses it to build request URLs and add headers to outgoing
 * requests. The description is either a JSON object giving url, type, headers, realm, handlesauth
 * and timeout, or a plain URL string. The two preprocess variants, one for Apache HttpRequestBase
 * and one for HttpURLConnection, add headers in the same order: AppConfig proxy and installation
 * headers for the data-object type, then configured headers resolved through ValueResolver against
 * the Content, then an Authorization header from the shared BackendAuthHandler.
 */
package se.lanteno.dynapp.view.backend;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;

public class Backend {
  private static final String TAG = Backend.class.getSimpleName();
  private boolean handlesAuth;
  private String url;
  private Content content;
  private BackendType type;
  private JSONObject headers;
  private String realm;
  private int timeout;

  public Backend(String backend, Content content) {
    this.content = content;
    // Defaults are set before parsing so the plain-URL fallback keeps an empty realm and no auth
    // handling.
    realm = "";
    handlesAuth = false;
    try {
      JSONObject json = new JSONObject(backend);
      url = json.getString("url");
      // Any other type, including a missing one (optString gives ""), counts as DEFAULT.
      if ("dynappdataobject".equals(json.optString("type"))) {
        type = BackendType.DYNAPP_DATA_OBJECT;
      } else {
        type = BackendType.DEFAULT;
      }

      // Null when absent, which makes both preprocess methods skip the configured headers and the
      // auth header.
      headers = json.optJSONObject("headers");

      realm = json.optString("realm");
      handlesAuth = json.optBoolean("handlesauth", false);
      timeout = json.optInt("timeout", 0);
    } catch (JSONException e) {
      // If we can't parse the json we just assume it's an URL.
      url = backend;
      type = BackendType.DEFAULT;
    }
  }
  
  public String getRealm () { return realm; } 
  public boolean getHandlesAuth () { return handlesAuth; } 

  public String getUrl(JSONObject pathParams) {
    return url + pathParams.optString("path", "");
  }

  public String getUrl(String path) {
    return url + path;
  }
  
  public int getTimeout() { return timeout; }

  /**
   * addHeader appends, so a configured header with the same name as a proxy header is sent as a
   * second header rather than replacing it.
   */
  public void preprocess(Context context, HttpRequestBase request) {
    if (BackendType.DYNAPP_DATA_OBJECT == type) {
      try {
        AppConfig config = AppConfig.readAppConfig(context);
        request.addHeader(config.getProxyAuth());
        request.addHeader(config.getInstallationId());
      } catch (IOException e) {
        // A failed config read is only logged, and the request still gets its configured headers.
        Log.e(TAG, "Failed to add proxy authorization", e);
      }
    }

    if (headers != null) {
      Iterator<String> keys = headers.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        try {
          // Each value goes through ValueResolver with this backend's Content. A key that fails to
          // read is logged and skipped, and the rest are still added.
          String header = ValueResolver.getValue(context, headers.getString(key), content);
          request.addHeader(new BasicHeader(key, header));
        } catch (JSONException e) {
          Log.e(TAG, "Failed to add header", e);
        }
      }
      // If there is backend authorization for this url, set authorization header here
      if (this.getHandlesAuth () &&
          BackendAuthHandler.getInstance (context).hasRealm(this.getRealm())) {
        // hasRealm above may load the credential from storage into memory, so getHeader finds it
        // there.
        Header h = BackendAuthHandler.getInstance (context).getHeader(this.getRealm());
        request.addHeader (h);
      }
    }
  }

  /**
   * Mirrors the HttpRequestBase variant for HttpURLConnection. Header objects are split into name
   * and value, and addRequestProperty keeps earlier values for the same name, so both variants
   * must be changed together.
   */
  public void preprocess(Context context, HttpURLConnection connection) {
    if (BackendType.DYNAPP_DATA_OBJECT == type) {
      try {
        AppConfig config = AppConfig.readAppConfig(context);
        Header proxyAuth = config.getProxyAuth();
        connection.addRequestProperty(proxyAuth.getName(), proxyAuth.getValue());
        Header installationId = config.getInstallationId();
        connection.addRequestProperty(installationId.getName(), installationId.getValue());
      } catch (IOException e) {
        Log.e(TAG, "Failed to add proxy authorization", e);
      }
    }

    if (headers != null) {
      Iterator<String> keys = headers.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        try {
          String header = ValueResolver.getValue(context, headers.getString(key), content);
          connection.addRequestProperty(key, header);
        } catch (JSONException e) {
          Log.e(TAG, "Failed to add header", e);
        }
      }
      
      // If there is backend authorization for this url, set authorization header here
      if (this.getHandlesAuth () &&
          BackendAuthHandler.getInstance (context).hasRealm(this.getRealm())) {
        Header h = BackendAuthHandler.getInstance (context).getHeader(this.getRealm());
        connection.addRequestProperty(h.getName(), h.getValue());
      }
    }
  }
}
