/*
 * Detects shakes from accelerometer readings and calls Listener.onShakeDetected when one occurs.
 * startListening and stopListening each use a new thread to register or unregister this object
 * with the SensorManager. onSensorChanged takes at most one sample per 100 ms and compares the
 * summed axis values with the previous sample.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeEventListener implements SensorEventListener {
	Context context;
	
	private long lastUpdate = 0;
	
	private Listener listener = null;
	
	private float last_x;
	private float last_y;
	private float last_z;

	public ShakeEventListener(Context context) {
		this.context = context;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			long curTime = System.currentTimeMillis();
			// only allow one update every 100ms.
			if ((curTime - lastUpdate) > 100) {
				// On the first sample lastUpdate is 0, so diffTime is the full current time in
				// milliseconds and the speed comes out near zero.
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// Example: if x+y+z rises by 50 over 120 ms, speed is 50 / 120 * 10000 ≈ 4167,
				// above 4000, so a shake is reported. Opposite moves on different axes cancel out
				// in the sum.
				float speed = Math.abs(x+y+z - last_x - last_y - last_z)/ diffTime * 10000;

				if (speed > 4000) {
					
					// The device is shaked!
					if (listener != null) {
						listener.onShakeDetected();
					}
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}
	
	public void startListening() {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// Devices without an accelerometer get no registration, so no shake is ever
				// reported.
				if (sensor != null) {
					sensorMgr.registerListener(ShakeEventListener.this, sensor, SensorManager.SENSOR_DELAY_GAME);
				}
			}
		});
		thread.start();
	}
	
	public void stopListening() {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				sensorMgr.unregisterListener(ShakeEventListener.this);
			}
		});
		thread.start();
	}

	public interface Listener {
		public void onShakeDetected();
	}
}
