/*
 * Turns accelerometer and magnetometer readings into a compass heading and pushes it to registered
 * clients, listening to sensors only while a client is registered. Each magnetometer event
 * averages the latest readings and builds an orientation. The heading is optionally corrected by
 * linear interpolation in the calibration table, shifted by the magnetic declination for the last
 * known location, and reported with whether the screen faces up. A table from calibration replaces
 * the current one and is also persisted.
 */
package com.obvetro.hiker.comp;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.obvetro.hiker.Hiker;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.MultiAverage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Maintains a list of CompassClients to whom it reports the compass heading
 * changes based on listening to sensors.
 * 
 */
public class CompassServer implements SensorEventListener
{
	private static final int DELAY = SensorManager.SENSOR_DELAY_GAME;

	private SensorManager sensorMan;

	private LocationManager locationMan;

	private Context context;

	/**
	 * Raw readings from both sensors pass through these averagers before any orientation is
	 * computed.
	 */
	private MultiAverage aAverages = new MultiAverage(3, 30);

	private MultiAverage mAverages = new MultiAverage(3, 30);

	private float[] aValues = new float[3];

	private float[] mValues = new float[3];

	private List<CompassClient> clients = new LinkedList<CompassClient>();

	/**
	 * Corrections indexed by heading plus 180, one per whole degree.
	 */
	private float[] table = CalUtilities.getEmptyTable();

	/**
	 * Added to every reported heading; zero when no location is known.
	 */
	private float declination;

	private boolean useCalibration = true;

	/**
	 * Only recorded, in onAccuracyChanged.
	 */
	private int prevAccAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

	private int prevMagAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

	public CompassServer(SensorManager sensorMan,
			LocationManager locationMan, Context context) {
		this.sensorMan = sensorMan;
		this.locationMan = locationMan;
		this.context = context;
		updateDeclination();
		updateCalibration();
		// All-zero input returns at once in updateOrientation, so nothing is reported here.
		updateOrientation(new float[] { 0f, 0f, 0f });
	}

	public void addClient(CompassClient client) {
		clients.add(client);
		// Sensors are registered only when the first client arrives.
		if (clients.size() == 1)
			resumeListening();
	}

	public void removeClient(CompassClient client) {
		// The size is checked before removal, so listening stops as the last client is removed.
		if (clients.size() == 1)
			stopListening();
		clients.remove(client);
	}

	public void setUseCalibration(boolean useCalibration) {
		this.useCalibration = useCalibration;
	}

	public void setCalibrationTable(float[] table) {
		this.table = table;
		// Also written out, so a later readCalibrationTable at startup finds it.
		CalUtilities.writeCalibrationTable(table, context);
	}

	private void updateCalibration() {
		// When the read fails, an empty table is used instead.
		if (!CalUtilities.readCalibrationTable(table, context)) {
			table = CalUtilities.getEmptyTable();
		}
	}

	private void updateOrientation(float[] values) {

		// The three values sum to zero in the all-zero array that calculateOrientation returns
		// when no rotation matrix could be built. Such readings are not reported.
		if (values[0] + values[1] + values[2] == 0)
			return;

		float orientation = values[0];
		// A positive z in the averaged accelerometer reading means the screen faces up.
		boolean faceUp = aValues[2] > 0;
		if (useCalibration) {
			orientation = getCalibrated(orientation);
		}
		// Declination is added after calibration, so the table corrects the magnetic heading.
		orientation += declination;

		for (CompassClient client : clients)
			client.setOrientation(orientation, faceUp);
	}

	private float getCalibrated(float raw) {
		raw = CalUtilities.unShift(raw);
		// Interpolates between neighbouring entries. For example, raw 10.25 gives 190.25, indexes
		// 190 and 191, and percent 0.25, so the correction is t190 + 0.25 * (t191 - t190). A whole
		// degree uses one entry.
		float indexesFloat = raw + 180;
		int leftIndex = (int) Math.floor(indexesFloat);
		int rightIndex = (int) Math.ceil(indexesFloat);
		float correction;
		if (leftIndex == rightIndex)
			correction = table[leftIndex];
		else {
			double leftBound = Math.floor(raw);
			double rightBound = Math.ceil(raw);
			float leftCorrect = table[leftIndex];
			float rightCorrect = table[rightIndex];
			double percent = (raw - leftBound) / (rightBound - leftBound);
			correction = (float) (leftCorrect + (rightCorrect - leftCorrect)
					* percent);
		}
		raw += correction;
		return CalUtilities.unShift(raw);
	}

	public void updateDeclination() {
		Hiker myApp = Hiker.getInstance();
		GpsServer gpsServer = myApp.getGpsServer();
		Location location = gpsServer.getLastKnownLocation();
		// Without a location fix, no declination is applied.
		if (location == null)
			declination = 0f;
		else {
			float x = (float) location.getLatitude();
			float y = (float) location.getLongitude();
			float z = (float) location.getAltitude();
			long millis = new Date().getTime();
			// Takes latitude and longitude in degrees, altitude in meters, and the current time in
			// milliseconds.
			GeomagneticField geof = new GeomagneticField(x, y, z, millis);
			declination = geof.getDeclination();
		}
	}

	/**
	 * 
	 * @return a 3 member float array: 0 is the heading, in degrees relative to
	 *         Magnetic north, 1 is the tilt forward/backward, in degrees 2 is
	 *         the tilt sideways, in degrees. (Actually these are in radians but
	 *         they return as degrees.)
	 */
	private float[] calculateOrientation() {

		float[] values = new float[3];
		float[] R = new float[9];
		float[] outR = new float[9];

		// If the rotation matrix cannot be built, values stays all zero, which updateOrientation
		// skips.
		if (SensorManager.getRotationMatrix(R, null, aValues, mValues)) {

			if (SensorManager.remapCoordinateSystem(R,
					SensorManager.AXIS_X, SensorManager.AXIS_Y, outR)) {
				SensorManager.getOrientation(outR, values);
				// orientation contains: azimuth, pitch and roll
				values[0] = (float) Math.toDegrees(values[0]);
				values[1] = (float) Math.toDegrees(values[1]);
				values[2] = (float) Math.toDegrees(values[2]);
			}
		}
		return values;
	}

	public void onSensorChanged(SensorEvent event) {

		// Accelerometer events only refresh aValues. The heading is recomputed on magnetometer
		// events, using the latest averaged accelerometer values.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			aValues = aAverages.average(event.values);

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mValues = mAverages.average(event.values);
			updateOrientation(calculateOrientation());
		}
	}

	/**
	 * Accuracy changes are only stored and never affect the heading.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (accuracy != prevAccAccuracy) {
				prevAccAccuracy = accuracy;
			}
		}
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (accuracy != prevMagAccuracy) {
				prevMagAccuracy = accuracy;
			}
		}
	}

	@SuppressWarnings("unused")
	private String getAccuracyString(int accuracy) {

		switch (accuracy) {
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			return "HIGH";
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			return "LOW";
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			return "MEDIUM";
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			return "UNRELIABLE";
		default:
			return "UNKNOWN";
		}
	}

	private void resumeListening() {
		Sensor accelerometer = sensorMan
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensorMan
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorMan.registerListener(this, accelerometer, DELAY);
		sensorMan.registerListener(this, magnetometer, DELAY);
	}

	private void stopListening() {
		sensorMan.unregisterListener(this);
	}
}
