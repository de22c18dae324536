package se.lanteno.dynapp.component.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.BaseComponent;
import se.lanteno.dynapp.component.BaseRequest;
import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.Scope;

/**
 * Reports the device's proximity sensor. The parameter is a request such as
 * "/start?requestid=me" or "/stop?requestid=me". Events go to "event:proximity/" plus the
 * request id: "/status" (active, finished), "/last" ({"distance": cm, "near": boolean}) and
 * "/error" when there is no sensor. The sensor is listened to while any request is started.
 */
public class ProximityComponent extends BaseComponent implements SensorEventListener {

    public static class ProximityComponentCreator implements Creator {
        @Override
        public String name() {
            return "proximity";
        }

        @Override
        public Component create(Context context) {
            return new ProximityComponent(context);
        }
    }

    private static class Request extends BaseRequest {
        Request(Uri request) {
            super(request);
        }
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * Base topics of the started requests.
     */
    private final Set<String> topics = new HashSet<String>();

    public ProximityComponent(Context context) {
        super(context);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * False for an empty parameter or a method other than start and stop.
     */
    @Override
    public boolean handle(Context context, Action action) {
        if (TextUtils.isEmpty(action.getParameter())) {
            return false;
        }
        Request request = new Request(Uri.parse(action.getParameter()));
        String topic = "event:proximity/" + request.requestId;
        if ("start".equals(request.getMethod())) {
            if (sensor == null) {
                publish(topic + "/error", "No proximity sensor");
            } else {
                if (topics.isEmpty()) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                topics.add(topic);
                publish(topic + "/status", "active");
            }
        } else if ("stop".equals(request.getMethod())) {
            if (topics.remove(topic) && topics.isEmpty()) {
                sensorManager.unregisterListener(this);
            }
            publish(topic + "/status", "finished");
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        JSONObject value = new JSONObject();
        try {
            value.put("distance", event.values[0]);
            // Many sensors only report near (0) or far (their maximum range).
            value.put("near", event.values[0] < sensor.getMaximumRange());
        } catch (JSONException e) {
            return;
        }
        for (String topic : topics) {
            publish(topic + "/last", value.toString());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void publish(String topic, String value) {
        getEventBus().publish(new Event(Scope.APPLICATION, topic, value, true));
    }
}
