/*
 * Keeps one process-wide loader. On first creation it reads the app config, hands a
 * DynappGlideUrlLoaderFactory keyed by DynappUrl and InputStream to e_2, and starts listening for
 * config changes. loadImage sends a URL with no extra headers. loadDataObjectImage adds the
 * proxy-auth and installation-id headers cached from the config, which are refreshed on each
 * change. Both pass a DynappUrl to loadIntoView, which binds it to a per-view target only when the
 * context is a ViewTargetHelperProvider; with any other context nothing is loaded.
 */
package se.lanteno.dynapp.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.b_2;
import com.a.a.d.c.f;
import com.a.a.d.c.n;
import com.a.a.e_2;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.AppConfigChangedListener;
import se.lanteno.dynapp.RequestProcessor;

public class UrlImageLoader implements AppConfigChangedListener {
    /**
     * Created lazily by getInstance; only the context of the first call is used, and contexts
     * passed in later calls are ignored.
     */
    private static UrlImageLoader instance;
    private static final Object LOCK = new Object();
    private static final String TAG = UrlImageLoader.class.getSimpleName();
    private Header proxyHeader;
    private Header installationIdHeader;
    private Context context;

    /**
     * Get the image loader.
     * @return the shared UrlImageLoader
     */
    public static UrlImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UrlImageLoader(context);
                }
            }
        }
        return instance;
    }

    private UrlImageLoader(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        // If the config cannot be read, no factory is handed over and no listener is registered.
        // The instance is still cached, and later getInstance calls return this same loader
        // without retrying.
        try {
            RequestProcessor requestProcessor = AppConfig.readAppConfig(this.context).getProcessor();
            e_2.a(this.context).a(DynappUrl.class, InputStream.class, new DynappGlideUrlLoaderFactory(requestProcessor));
            readProxyHeader(context);
            AppConfig.registerAppConfigChangedListener(this);
        } catch (IOException ioe) {
            Log.e(TAG, "Could not read Appconfig, url images can not be loaded", ioe);
        }
    }

    @Override
    public void appConfigChanged() {
        readProxyHeader(context);
    }

    /**
     * On a read failure the previously cached headers are left unchanged.
     */
    private void readProxyHeader(Context context) {
        try {
            AppConfig appConfig = AppConfig.readAppConfig(context);
            this.proxyHeader = appConfig.getProxyAuth();
            this.installationIdHeader = appConfig.getInstallationId();
        } catch (IOException e) {
            Log.e(TAG, "Could not read Appconfig, url images from dataobjects can not be loaded", e);
        }
    }

    public void loadImage(Context context, String url, ImageView imageView, Drawable defaultDrawable, JSONObject requestConfiguration) {
        n headers = new n();
        f finheaders = headers.a();
        DynappUrl dynappUrl = new DynappUrl(url, finheaders, requestConfiguration);
        loadIntoView(context, imageView, defaultDrawable, dynappUrl);
    }

    public void loadDataObjectImage(Context context, String url, ImageView imageView, Drawable defaultDrawable, JSONObject requestConfiguration) {
        // Without a proxy header nothing is requested and the view is left as it is; the
        // installation id header is added only together with the proxy header.
        if (proxyHeader != null) {
            n headers = new n();
            headers.a(proxyHeader.getName(), proxyHeader.getValue());
            if (installationIdHeader != null) {
                headers.a(installationIdHeader.getName(), installationIdHeader.getValue());
            }
            f finheaders = headers.a();
            DynappUrl dynappUrl = new DynappUrl(url, finheaders, requestConfiguration);
            loadIntoView(context, imageView, defaultDrawable, dynappUrl);
        }
    }

    private void loadIntoView(Context context, ImageView imageView, Drawable defaultDrawable, DynappUrl dynappUrl) {
       if (context instanceof ViewTargetHelper.ViewTargetHelperProvider) {
           // getTarget keeps one target per view. For a view it has seen before, it clears the
           // view's drawable and calls d on the target's current request before returning it.
           DynAppViewTarget target = ((ViewTargetHelper.ViewTargetHelperProvider) context).getViewTargetHelper().getTarget(imageView);
           b_2<DynappUrl> dvr = e_2.b(context).a(DynappUrl.class);
           if (defaultDrawable != null) {
               dvr.a(defaultDrawable);
           }
           dvr.a(dynappUrl);
           dvr.b();
           dvr.a(target);
       }
    }

    /**
     * Does nothing when the context is not a ViewTargetHelperProvider, or when clearTarget finds
     * no target yet recorded for the view.
     */
    public static void clearAnyLoading(Context context, ImageView imageView) {
        if (context instanceof ViewTargetHelper.ViewTargetHelperProvider) {
            ViewTargetHelper helper = ((ViewTargetHelper.ViewTargetHelperProvider) context).getViewTargetHelper();
            helper.clearTarget(imageView);
        }
    }
}
