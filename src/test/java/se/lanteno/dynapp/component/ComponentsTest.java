/*
 * Drives the system components (alarm, geocoder, camera, barcode scanner, gallery, location and
 * proximity) through Robolectric and checks what they publish on the application event bus. A
 * @Before hook subscribes to every topic and records each event as topic=value, and events(prefix)
 * filters that record, so each test can assert the exact order of the status and value events for
 * its request id. Device services are faked with shadows: granted permissions, resolve infos that
 * let capture and pick intents resolve, a geocoder shadow, simulated location fixes and sensor
 * events, and results fed back to the started activities.
 */
package se.lanteno.dynapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.host.Host;

/**
 * The system components, reached from the root rows or as actions; what they publish on
 * the application bus is what a screen's event listeners get.
 */
public class ComponentsTest extends AppTestBase {

    /**
     * A synchronized list, so appends from bus callbacks and the test's reads are serialized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void subscribe() throws Exception {
        ((EventBusProvider) app).getEventBus().subscribe(event -> events.add(event.topic + "=" + event.value), "*");
    }

    /** The events whose topic starts with the prefix, as topic=value. */
    private List<String> events(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String event : events) {
            // A plain string prefix is enough because the topic comes first in each record.
            if (event.startsWith(prefix)) {
                found.add(event);
            }
        }
        return found;
    }

    private static ResolveInfo app(String name) {
        // Registered with the shadow package manager so that a capture or pick intent resolves to
        // an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example." + name;
        info.activityInfo.name = "org.example." + name + ".Main";
        return info;
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        // try-with-resources closes the given stream once the blank bitmap is written, so the file
        // is complete before anything reads it.
        try (OutputStream o = out) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void alarmRowPublishesDoneAfterItsDelay() throws Exception {
        open("system-component-alarm");
        // Only the done event of the row's alarm, request id tick, must appear.
        assertEquals(List.of("event:alarm/tick/done=done"), events("event:alarm/"));
    }

    @Test
    public void repeatingAlarmFiresEachDelayUntilCancelledAndNotOnAnotherScreen() throws Exception {
        host.launchApp();
        // With delay 100 and reoccurring set, idling 350 ms covers 100, 200 and 300, hence three
        // done events.
        new Action.Builder().setAction("system-component-alarm").setParameter("/set?requestid=r&delay=100&reoccurring=true").buildAndHandle(host.top());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(350));
        assertEquals(3, events("event:alarm/r/done").size());
        // Cancelling by the same request id stops further firings, so the count stays at three.
        handle("system-component-alarm", "/cancel?requestid=r");
        assertEquals(3, events("event:alarm/r/done").size());

        new Action.Builder().setAction("system-component-alarm").setParameter("/set?requestid=s&delay=100").buildAndHandle(host.top());
        // A one-shot alarm set just before another screen is launched is expected to publish
        // nothing for request id s.
        host.launch(new Intent(app, DynappActivity.class).putExtra("action", "view-info").putExtra("parameter", "about.json"));
        assertEquals(List.of(), events("event:alarm/s/"));
    }

    /** Stands in for the device's geocoding service. */
    @Implements(Geocoder.class)
    public static class StockholmGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitudes outside -90 to 90 throw, which lets the component's error path for a
            // latitude of 200 be reached.
            if (latitude < -90 || latitude > 90) {
                throw new IllegalArgumentException("latitude == " + latitude);
            }
            // Every valid lookup yields this same single address, whatever the coordinates.
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode("SE");
            address.setCountryName("Sweden");
            address.setAddressLine(0, "Drottninggatan 1");
            address.setAddressLine(1, "111 51 Stockholm");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = StockholmGeocoder.class)
    public void geocoderRowPublishesTheAddressAndBadCoordinatesAnError() throws Exception {
        open("system-component-geocoder");
        List<String> lookups = events("event:geocoder/g1/");
        assertEquals(lookups.toString(), 1, lookups.size());
        // What follows the topic= prefix is the address as JSON.
        JSONObject address = new JSONObject(lookups.get(0).substring("event:geocoder/g1/lookup=".length()));
        // The two address lines are joined with a comma and a space into formattedaddress.
        assertEquals("Drottninggatan 1, 111 51 Stockholm", address.getString("formattedaddress"));
        assertEquals("SE", address.getString("countrycode"));
        // The shadow address sets no coordinates, so lat must come from the lookup request.
        assertEquals(59.33, address.getDouble("lat"), 0);

        handle("system-component-geocoder", "/lookup?requestid=g2&lat=200&lon=18.06");
        // The error text shows the coordinates as doubles, so 200 appears as 200.0.
        assertEquals(List.of("event:geocoder/g2/error=Invalid coordinates: 200.0, 18.06"), events("event:geocoder/g2/"));
    }

    @Test
    public void cameraRowTakesAPhotoAndPublishesItsFile() throws Exception {
        // Granted before launch so that the click leads straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"));
        Activity top = host.launchApp();
        host.click("system-component-camera");
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // Stands in for the camera app by writing a 64 by 48 JPEG to the output URI that the
        // component supplied.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(app.getContentResolver().openOutputStream(output), 64, 48);
        // The result data is null, so the published file can only be the one the component named
        // itself.
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.settle();

        List<String> camera = events("event:camera/c1/");
        // The expected sequence is status active, then the value with the file URI, then status
        // success.
        assertEquals(camera.toString(), 3, camera.size());
        assertEquals("event:camera/c1/status=active", camera.get(0));
        assertEquals("event:camera/c1/status=success", camera.get(2));
        Uri photo = Uri.parse(camera.get(1).substring("event:camera/c1/value=".length()));
        assertEquals("file", photo.getScheme());
        // The file URI must point to a non-empty .jpg file.
        assertTrue(photo.getPath(), photo.getPath().endsWith(".jpg") && new File(photo.getPath()).length() > 0);
    }

    @Test
    public void cameraWithoutPermissionExplainsAndAVideoIsPassedOnAsTaken() throws Exception {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), app("camera"));
        Activity top = host.launchApp();
        // Drains the activity starts made at launch, so the null check below concerns only the
        // camera request.
        while (shadowOf(top).getNextStartedActivityForResult() != null) {
            // the launcher's own starts
        }
        handle("system-component-camera", "/start?requestid=v1&type=video");
        // Without the camera permission nothing is started, and a dialog is shown instead.
        assertNull(shadowOf(top).getNextStartedActivityForResult());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        handle("system-component-camera", "/start?requestid=v1&type=video");
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        // A cancelled capture publishes no events for v1 at all.
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(List.of(), events("event:camera/v1/"));

        handle("system-component-camera", "/start?requestid=v1&type=video");
        request = shadowOf(top).getNextStartedActivityForResult();
        // An OK video result with null data is accepted as it is and reported as a .3gp file URI.
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.settle();
        List<String> video = events("event:camera/v1/");
        assertEquals(video.toString(), 3, video.size());
        assertTrue(video.get(1), video.get(1).matches("event:camera/v1/value=file:.*\\.3gp"));
        assertEquals("event:camera/v1/status=success", video.get(2));
    }

    @Test
    public void barcodeRowScansIntoAValueAndACancelIsAnError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open("system-component-camera (barcode)");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ZXingScannerView scanner = (ZXingScannerView) find(dialog.getWindow().getDecorView(), ZXingScannerView.class);
        // The camera is off while the screen is in the background, and on again when it comes back.
        Field controllers = Host.class.getDeclaredField("controllers");
        controllers.setAccessible(true);
        ActivityController<?> screen = (ActivityController<?>) ((Map<?, ?>) controllers.get(host)).get(host.top());
        screen.pause();
        // While the screen is paused, scan returns false and publishes nothing.
        assertFalse(scanner.scan("7350000000017"));
        screen.resume();
        assertTrue(scanner.scan("7350000000017"));
        host.settle();
        // Exactly three events are expected: active, the scanned text as the value, then success;
        // the dialog closes after the scan.
        assertEquals(List.of("event:camera/b1/status=active", "event:camera/b1/value=7350000000017", "event:camera/b1/status=success"),
                events("event:camera/b1/"));
        assertFalse(dialog.isShowing());

        handle("system-component-camera", "/start?requestid=b2&type=barcode");
        // Cancelling the scanner dialog publishes a single error status and no value.
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        assertEquals(List.of("event:camera/b2/status=error"), events("event:camera/b2/"));
    }

    @Test
    public void galleryRowPicksAnImageIntoANewFile() throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, app("gallery"));
        // The picked image is placed in the cache directory; the published path must differ from
        // it.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked), 64, 48);
        Activity top = host.launchApp();
        host.click("system-component-gallery");
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        assertEquals("image/*", request.intent.getType());
        // The gallery's result carries the picked file's URI as its data.
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.settle();

        List<String> gallery = events("event:gallery/p1/");
        assertEquals(gallery.toString(), 3, gallery.size());
        assertEquals("event:gallery/p1/status=success", gallery.get(2));
        Uri copy = Uri.parse(gallery.get(1).substring("event:gallery/p1/value=".length()));
        // The published URI names a different, non-empty file, so the image was copied.
        assertFalse(copy.getPath().equals(picked.getPath()));
        assertTrue(copy.getPath(), new File(copy.getPath()).length() > 0);
    }

    @Test
    public void locationRowPublishesFixesBetterThanItsAccuracyUntilItsLimit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open("system-component-location");
        // Of four fixes with accuracies 10, 80, 20 and 5 metres, 10 and 20 are published and 80 is
        // not; status finished follows the second published fix, so 5 is never reported.
        for (float accuracy : new float[] {10, 80, 20, 5}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(59.33);
            fix.setLongitude(18.06);
            fix.setAccuracy(accuracy);
            // The clock is advanced two seconds before each fix is stamped with the time and
            // elapsed realtime.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            host.settle();
        }
        List<String> location = events("event:location/me/");
        assertEquals(location.toString(), 4, location.size());
        assertEquals("event:location/me/status=active", location.get(0));
        JSONObject first = new JSONObject(location.get(1).substring("event:location/me/last=".length()));
        // The fix's fields are published as strings, so lat and accuracy are compared as text.
        assertEquals("59.33", first.getString("lat"));
        assertEquals("10.0", first.getString("accuracy"));
        assertTrue(location.get(2), location.get(2).contains("\"accuracy\":\"20.0\""));
        assertEquals("event:location/me/status=finished", location.get(3));
    }

    @Test
    public void proximityReportsNearUntilStopped() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 is reported as distance 0 and near.
        shadowOf(sensor).setMaximumRange(5);
        shadowOf(sensors).addSensor(sensor);
        host.launchApp();
        handle("system-component-proximity", "/start?requestid=ear");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0}).build());
        handle("system-component-proximity", "/stop?requestid=ear");
        // This reading comes after stop and must publish nothing; the listener list must also be
        // empty.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5}).build());
        assertEquals(List.of("event:proximity/ear/status=active", "event:proximity/ear/last={\"distance\":0,\"near\":true}",
                "event:proximity/ear/status=finished"), events("event:proximity/"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
