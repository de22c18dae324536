/*
 * Reads the app configuration and checks three things. The server URLs are all built from one base
 * URL, the Basic authorization header comes from the configured user, and the installation
 * identifier stays the same across reads.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlsAndCredentialsComeFromTheBaseUrlAndUser() throws Exception {
        AppConfig config = AppConfig.readAppConfig(app);
        // An empty name gives the data folder itself, including its trailing slash.
        assertEquals("http://127.0.0.1:18080/data/", config.getDataUrl(""));
        assertEquals("http://127.0.0.1:18080/data/items.json", config.getDataUrl("items.json"));
        assertEquals("http://127.0.0.1:18080/dataobjects/orders", config.getEntityUrl("orders"));
        assertEquals("http://127.0.0.1:18080/statistics", config.getStatisticsUrl());
        assertEquals("http://127.0.0.1:18080/app", config.getAppUrl());
        assertEquals("http://127.0.0.1:18080/upgrade", config.getUpgradeUrl());
        // The header value is "Basic " followed by the Base64 of user and password joined by a
        // colon.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("demo:demo-secret".getBytes()), config.getBasicAuth().getValue());
    }

    @Test
    public void installationIdentifierIsMadeOnceAndKept() throws Exception {
        String id = AppConfig.readAppConfig(app).getInstallationIdentifier();
        assertFalse(id.isEmpty());
        // A second AppConfig and the assets properties must both return the identifier made by the
        // first read, so the identifier is stored rather than made anew.
        assertEquals(id, new AppConfig(app).getInstallationIdentifier());
        assertEquals(id, AppConfig.readFromAssetsDynappProperties(app).getInstallationId().getValue());
    }
}
