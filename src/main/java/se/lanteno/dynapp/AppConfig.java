package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The app configuration, read from the asset dynapp.properties: the server's base url, the
 * credentials sent to it and the class names of plug-ins. The installation identifier is
 * generated once and kept in the preferences.
 */
public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();

    private static final String ASSET = "dynapp.properties";

    private static final List<AppConfigChangedListener> listeners = new ArrayList<AppConfigChangedListener>();

    /**
     * The parsed asset, read once and kept until restoreBuiltInAppConfiguration.
     */
    private static Properties builtIn;

    private final Context context;

    private final Properties properties;

    /**
     * A configuration without any properties; only the installation identifier can be asked for.
     */
    public AppConfig(Context context) {
        this(context, new Properties());
    }

    private AppConfig(Context context, Properties properties) {
        this.context = context.getApplicationContext();
        this.properties = properties;
    }

    public static AppConfig readAppConfig(Context context) throws IOException {
        return new AppConfig(context, load(context));
    }

    /**
     * Like readAppConfig, but an unreadable asset gives an empty configuration, so every plug-in
     * getter returns null.
     */
    public static AppConfig readFromAssetsDynappProperties(Context context) {
        try {
            return readAppConfig(context);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + ASSET, e);
            return new AppConfig(context);
        }
    }

    private static synchronized Properties load(Context context) throws IOException {
        if (builtIn == null) {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open(ASSET);
            try {
                properties.load(in);
            } finally {
                IO.closeQuietly(in);
            }
            builtIn = properties;
        }
        return builtIn;
    }

    /**
     * Drops the configuration read so far, so the next read takes the asset again, and tells the
     * listeners.
     */
    public static void restoreBuiltInAppConfiguration(Context context) {
        synchronized (AppConfig.class) {
            builtIn = null;
        }
        List<AppConfigChangedListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<AppConfigChangedListener>(listeners);
        }
        for (AppConfigChangedListener listener : copy) {
            listener.appConfigChanged();
        }
    }

    public static void registerAppConfigChangedListener(AppConfigChangedListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * An empty value counts as absent.
     */
    private String get(String key) {
        String value = properties.getProperty(key);
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    public String getBaseUrl() {
        return get("baseurl");
    }

    public String getApp() {
        return get("app");
    }

    public String getGroup() {
        return get("group");
    }

    public String getUser() {
        return get("user");
    }

    /**
     * Any new value makes Bootstrap unpack the assets once more.
     */
    public String getForceBootstrap() {
        return get("forcebootstrap");
    }

    public String getAppUrl() {
        return getBaseUrl() + "app";
    }

    /**
     * @param item the url encoded name of a data item; "" gives the manifest url
     */
    public String getDataUrl(String item) {
        return getBaseUrl() + "data/" + item;
    }

    /**
     * @param path the data object path; "" gives the base url of the data objects
     */
    public String getEntityUrl(String path) {
        return getBaseUrl() + "dataobjects/" + path;
    }

    public String getStatisticsUrl() {
        return getBaseUrl() + "statistics";
    }

    public String getUpgradeUrl() {
        return getBaseUrl() + "upgrade";
    }

    public Header getBasicAuth() {
        return new BasicHeader("Authorization", basicCredentials());
    }

    public Header getProxyAuth() {
        return new BasicHeader("Proxy-Authorization", basicCredentials());
    }

    private String basicCredentials() {
        String user = get("user");
        String secret = get("secret");
        String credentials = (user != null ? user : "") + ":" + (secret != null ? secret : "");
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public Header getInstallationId() {
        return new BasicHeader("x-dynapp-installation", getInstallationIdentifier());
    }

    /**
     * Generated once and then kept: it is also the secret of the values DynappPersistEncrypt
     * stores.
     */
    public String getInstallationIdentifier() {
        synchronized (AppConfig.class) {
            SharedPreferences preferences = context.getSharedPreferences("dynapp_installation", Context.MODE_PRIVATE);
            String id = preferences.getString("installationid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("installationid", id).commit();
            }
            return id;
        }
    }

    public RequestProcessor getProcessor() {
        return new DefaultRequestProcessor();
    }

    public String getActivity() {
        return get("activity");
    }

    public String getCellbuilder() {
        return get("cellbuilder");
    }

    public String getComponentprovider() {
        return get("componentprovider");
    }

    public String getPersistencrypted() {
        return get("persistencrypted");
    }

    public String getViewBinderProvider() {
        return get("viewbinderprovider");
    }

    public String getUibuilder() {
        return get("uibuilder");
    }

    /**
     * @param linkOrScheme a data link or uri scheme
     * @return the DynappContentProvider class for it, or null for the default
     */
    public String getContentProvider(String linkOrScheme) {
        return get("contentprovider." + linkOrScheme);
    }

    /**
     * @return the DocumentStore class for the store name, or null for the default
     */
    public String getDocumentStore(String name) {
        return get("documentstore." + name);
    }
}
