package se.lanteno.dynapp.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.view.backend.Backend;

/**
 * Base service that contains common functionality to performing requests to
 * back ends.
 */
public abstract class BaseBackendService extends Service implements OnGroupChanged {

    private static final String TAG = BaseBackendService.class.getSimpleName();
    /**
     * Read by getBackend; replaced on every configuration load.
     */
    private JSONObject backends;

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded once before registering; later group changes reload through onGroupChanged.
        loadBackendConfiguration();
        DataProvider.register(this, this, getServiceTag());
    }

    protected void loadBackendConfiguration() {
        DataProvider dataProvider = new DataProvider(this, getServiceTag());

        try {
            final JSONObject root = new JSONObject(dataProvider.getString("root.json"));
            backends = new JSONObject(dataProvider.getString(root.getString("backends")));
        } catch (Exception e) {
            // Falling back to an empty object lets the default backends still be added below.
            backends = new JSONObject(); // Just set to empty json if failing for some reason
        }

        // Throws unchecked if the app config cannot be read, so service creation fails.
        backends = BackendHelper.addDefaultBackendsIfNeeded(this, backends);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Not bindable; it is used only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DataProvider.remove(this, getServiceTag());
    }

    /**
     * @return tag used for identifying the service in logs and registrations.
     */
    protected abstract String getServiceTag();

    /**
     * Returns the {@link Backend} to perform the request with.
     *
     * @param intent holding the backend key
     * @return the backend
     */
    protected Backend getBackend(final Intent intent) {

        final Backend result;
        String backendKey = intent.getStringExtra("se.lanteno.dynapp-backend");
        // optString gives an empty string for a missing key. The Backend is built with no content.
        String backendObject = backends != null ? backends.optString(backendKey) : null;
        result = new Backend(backendObject, null);
        return result;
    }

    /**
     * @param intent intent which may or may not have a path extra.
     * @return the path for the request
     */
    protected String getBackendPath(final Intent intent) {
        return intent.getStringExtra("se.lanteno.dynapp-path");
    }

    @Override
    public void onGroupChanged(final String group) {
        loadBackendConfiguration();
    }
}
