package com.minevel.GenericViews;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: it starts with the first reading whose
 * acceleration beyond gravity exceeds the threshold (in g), and stops once no such reading has come
 * for the gap (in milliseconds).
 */
public class Shaker implements SensorEventListener {

	public interface Callback {
		void shakingStarted();

		void shakingStopped();
	}

	private double threshold;
	private long gap;
	private Callback callback;
	private long lastShakeTimestamp = 0;

	public Shaker(Context context, double threshold, long gap, Callback callback) {
		this.threshold = threshold;
		this.gap = gap;
		this.callback = callback;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer no callback ever fires.
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude in g minus 1 removes gravity: at rest about 9.81 m/s² gives 0, and a 19.6 m/s²
		// jolt gives about 1.
		double netForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH - 1;
		// uptimeMillis does not jump when the wall clock changes.
		long now = SystemClock.uptimeMillis();
		if (netForce > threshold) {
			// 0 means not shaking, so shakingStarted fires once per shake.
			if (lastShakeTimestamp == 0)
				callback.shakingStarted();
			lastShakeTimestamp = now;
		} else if (lastShakeTimestamp > 0 && now - lastShakeTimestamp > gap) {
			lastShakeTimestamp = 0;
			callback.shakingStopped();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
