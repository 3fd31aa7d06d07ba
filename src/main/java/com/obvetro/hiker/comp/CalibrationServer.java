/*
 * Records magnetometer headings while the device is spun in place, then derives a heading
 * correction for each whole degree from -180 to 180. processMagnetics stores time and heading
 * samples until the buffers are full and then calls finish. finish derives southSensed, splits the
 * samples into full turns of steady speed (DataSpec), and integrates each turn's timing into
 * estimated true headings. It then fits true against sensed headings around each degree and
 * smooths the result. The table goes to the compass server and to the calibration view. go must
 * run first to reset the timing and the southActual buffer that accumulates.
 */
package com.obvetro.hiker.comp;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obvetro.hiker.CalibrationView;
import com.obvetro.hiker.Hiker;
import com.obvetro.hiker.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CalibrationServer implements SensorEventListener {

	/**
	 * Capacity of every sample buffer. Samples are at least 21 ms apart, so filling it takes more
	 * than two minutes; the next magnetometer event after that ends the run.
	 */
	private static final int DATA_LENGTH = 6000;

	/**
	 * A sample is stored only when more than this many milliseconds have passed since the last
	 * stored one.
	 */
	private static final long MIN_TIME = 20;

	/**
	 * Accepted turning speed in degrees per second: a full turn must take between one second (360)
	 * and two seconds (180).
	 */
	private static final float MIN_VELOCITY = 180f;

	private static final float MAX_VELOCITY = 360f;

	private SensorManager sensorMan;

	private long startTime = 0;

	private long lastTime = 0;

	private int index = 0;

	/**
	 * Parallel buffers indexed by sample. millis is the time since go, the Sensed arrays hold
	 * measured headings, and the Actual arrays hold headings estimated from turn timing.
	 */
	private float[] millis = new float[DATA_LENGTH];
	private float[] northSensed = new float[DATA_LENGTH];
	private float[] southSensed = new float[DATA_LENGTH];
	private float[] northActual = new float[DATA_LENGTH];
	private float[] southActual = new float[DATA_LENGTH];

	private List<DataSpec> dataSpecs = new LinkedList<DataSpec>();

	/**
	 * Starts as the stored table, which finish hands back unchanged when too few turns are found.
	 */
	private float[] table = CalUtilities.getEmptyTable();

	private CalibrationView calView;

	/**
	 * A fixed gravity vector straight out of the screen, so headings are computed as if the device
	 * lies flat face up, without reading the accelerometer.
	 */
	private static final float[] AVALUES = { 0f, 0f,
			SensorManager.GRAVITY_EARTH };

	private File debug;

	public CalibrationServer(SensorManager sensorMan, CalibrationView calView) {
		this.sensorMan = sensorMan;
		this.calView = calView;
		CalUtilities.readCalibrationTable(table, calView.getContext());
	}

	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			processMagnetics(event.values);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void startListening() {
		Sensor magnetometer = sensorMan
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorMan.registerListener(this, magnetometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private void stopListening() {
		sensorMan.unregisterListener(this);
	}

	public void go() {
		startTime = System.currentTimeMillis();
		lastTime = startTime;
		index = 0;
		// Cleared here because estimateActualDegrees adds into it with +=.
		southActual = new float[DATA_LENGTH];
		startListening();
	}

	public void abort() {
		stopListening();
		millis = new float[DATA_LENGTH];
		northSensed = new float[DATA_LENGTH];
		dataSpecs = new LinkedList<DataSpec>();

	}

	private void finish() {

		stopListening();
		debug = CalUtilities.getDebugFile();

		createSouthSensed();
		createDataSpecs();
		// With fewer than ten usable turns, the previous table is stored again, the curve is drawn
		// with no segments, and the user is alerted.
		if (dataSpecs.size() < 10) {
			Hiker.getInstance().getCompassServer().setCalibrationTable(table);
			calView.showCalibrationCurve(new int[] {}, new int[] {},
					northActual, northSensed, table);
			Hiker.getInstance().showAlert(calView.getContext(),
					R.string.alert_title_insuf_data,
					R.string.alert_sumry_insuf_data);
		} else {
			// Each spec fills northActual and southActual over its own sample range, which
			// createTable reads next.
			for (DataSpec dataSpec : dataSpecs) {
				dataSpec.estimateActualDegrees();
			}
			createTable();
			table = smoothTable();
			Hiker.getInstance().getCompassServer().setCalibrationTable(table);
			showCalibrationCurve();

		}
	}

	private void showCalibrationCurve() {
		int nSpecs = dataSpecs.size();
		int[] begData = new int[nSpecs];
		int[] endData = new int[nSpecs];
		for (int i = 0; i < nSpecs; i++) {
			DataSpec dataSpec = dataSpecs.get(i);
			begData[i] = dataSpec.begData;
			endData[i] = dataSpec.endData;
		}
		calView.showCalibrationCurve(begData, endData, northActual,
				northSensed, table);
	}

	private float[] smoothTable() {
		// Circular moving average over 15 entries, seven on each side.
		int span = 7;
		float divisor = span * 2 + 1;
		float[] smoov = CalUtilities.getEmptyTable();
		for (int i = 0; i < table.length; i++) {
			float sumX = 0;
			for (int j = i - span; j <= i + span; j++) {
				int k = j;
				// Wraps by length minus one so the first and last entries, both heading ±180,
				// count as one point; with 361 entries j = -1 maps to 359.
				if (k < 0)
					k = k + table.length - 1;
				if (table.length <= k)
					k = k - table.length + 1;
				sumX += table[k];
			}
			smoov[i] = sumX / divisor;
		}
		return smoov;
	}

	private void createTable() {

		float[] x = new float[100];
		float[] y = new float[100];

		int tableIndex = 0;
		// One pass per whole degree from -180 to 180, filling table entries 0 to 360 in order.
		for (int index = -180; index < 180 + 1; index++) {
			float rawDegrees = index;
			boolean rawSouth = Math.abs(rawDegrees) > 90;
			float[] rawyData = rawSouth ? southSensed : northSensed;
			float[] calyData = rawSouth ? southActual : northActual;
			// Degrees beyond ±90 are matched against the south buffers, after the same shift that
			// produced southSensed.
			if (rawSouth)
				rawDegrees = CalUtilities.shift(rawDegrees);
			float leftBound = rawDegrees - 5;
			float rightBound = rawDegrees + 5;
			int count = 0;

			// Gathers at most 100 samples from all accepted turns whose sensed value lies within 5
			// degrees of this degree.
			for (DataSpec dataSpec : dataSpecs) {
				for (int i = dataSpec.begData; i < dataSpec.endData; i++) {
					if (CalUtilities.between(leftBound, rawyData[i],
							rightBound)) {
						x[count] = rawyData[i];
						y[count] = calyData[i];
						count += 1;
					}
					if (count == 100)
						break;
				}
				if (count == 100)
					break;
			}
			// The fitted line is evaluated at this degree, and the stored entry is actual minus
			// sensed. For example, intercept 2 and slope 1 at degree 10 store 12 - 10 = 2.
			float[] xy = CalUtilities.regression(x, y, 0, count);
			float calDegrees = xy[0] + xy[1] * rawDegrees;
			table[tableIndex] = calDegrees - rawDegrees;
			tableIndex += 1;
		}
	}

	private void createDataSpecs() {

		// start with the north hemisphere values
		int lastBegData = 0;
		float lastBegTime = 0;
		float lastSouthTime = 0;
		float lastVelo = 0;
		DataSpec lastSpec = null;
		boolean lastDirection = true;
		int width = 6; // points before and after before the velocity is zero

		// Each index is tested as a zero crossing: the six samples before it must share one sign
		// and the six from it onward the other sign.
		for (int thisBegData = width; thisBegData < DATA_LENGTH - width; thisBegData++) {
			// find indexes
			int i1 = thisBegData - width;
			int i2 = thisBegData;
			int i3 = thisBegData + width;
			// try north values
			float[] yData = northSensed;
			// see if there is a crossing
			float correct = Math.signum(yData[i1]);
			// Reads i3 - 1 because i3 itself lies outside the after-window.
			float current = Math.signum(yData[i3 - 1]);
			// minimal test for differing signs at the boundaries
			boolean isPeak = correct != current;
			// test all the points inside boundaries
			for (int i = i1; i < i2; i++)
				isPeak &= Math.signum(yData[i]) == correct;
			for (int i = i2; i < i3; i++)
				isPeak &= Math.signum(yData[i]) == current;

			// record the crossing
			if (isPeak) {
				// established true north or south
				boolean south = Math.abs(yData[i1]) > 90;
				// try to find the zero time by actually doing a regression
				if (south)
					yData = southSensed;
				// Fits heading against time over the twelve points and solves for the millisecond
				// at which the fitted heading is zero.
				float[] teeth = CalUtilities
						.regression(millis, yData, i1, i3);

				// even though x and y of the regression are transposed, the
				// same formula below yields time zero
				float thisZeroTime = -teeth[0] / teeth[1];
				// A crossing at values beyond ±90 only updates lastVelo from the time since the
				// previous such crossing.
				if (south) {
					// Degrees per second from one turn timed in milliseconds: a 1500 ms turn gives
					// 360000 / 1500 = 240.
					lastVelo = 360000f / (thisZeroTime - lastSouthTime);
					lastSouthTime = thisZeroTime;
					continue;
				}

				// get clockwise or counter rotation from current values

				boolean thisDirection = yData[i1] - yData[i3] < 0;
				// approximate velocity from clock time
				float thisVelo = 360000f / (thisZeroTime - lastBegTime);
				// extrapolate the end velocity from the change in velocity
				float endVelo = thisVelo
						+ (thisVelo - lastVelo);
				// The candidate turn runs from the previous north crossing to this one. Its
				// starting speed comes from the last south crossing.
				DataSpec thisDataSpec = new DataSpec(thisDirection,
						lastBegData, thisBegData, lastVelo, endVelo,
						lastBegTime, thisZeroTime);
				// make sure both velocities fit between boundaries
				boolean goodLast = CalUtilities.between(MIN_VELOCITY,
						lastVelo, MAX_VELOCITY);
				boolean goodThis = CalUtilities.between(MIN_VELOCITY,
						endVelo, MAX_VELOCITY);
				// The previous spec gets its end speed replaced by the newer south-based speed, or
				// is dropped when that speed is out of range.
				if (lastSpec != null) {
					if (goodLast) {
						// extend previous spec to this one
						lastSpec.setEndVelo(lastVelo);
					} else
						// remove previous spec
						dataSpecs.remove(lastSpec);
				}
				lastSpec = thisDataSpec;
				// The turn is kept only when both speeds are in range and it turns the same way as
				// the previous turn.
				if (goodLast && goodThis && lastDirection == thisDirection)
					dataSpecs.add(thisDataSpec);
				lastBegData = thisBegData;
				lastBegTime = thisZeroTime;
				lastDirection = thisDirection;
			}
		}
		// The most recently built spec is dropped, since no later crossing checked its speed.
		dataSpecs.remove(lastSpec);

	}

	private void createSouthSensed() {
		for (int i = 0; i < DATA_LENGTH; i++)
			southSensed[i] = CalUtilities.shift(northSensed[i]);

	}

	class DataSpec {
		boolean clockwise;
		int begData;
		int endData;
		float begVelo;
		float endVelo;
		float begTime;
		float endTime;

		public DataSpec(boolean clockwise, int begData, int endData,
				float begVelo, float endVelo, float begTime, float endTime) {
			this.clockwise = clockwise;
			this.begData = begData;
			this.endData = endData;
			this.begVelo = begVelo;
			this.endVelo = endVelo;
			this.begTime = begTime;
			this.endTime = endTime;

		}

		public void setEndVelo(float endVelo) {
			this.endVelo = endVelo;
		}

		public String toString() {
			return "index " + begData + " to " + endData + ", velocity "
					+ Math.round(begVelo) + " to " + Math.round(endVelo) + " ("
					+ (clockwise ? "clockwise" : "backwards") + ")"
					+ ", millis " + Math.round(begTime) + " to "
					+ Math.round(endTime);
		}

		/**
		 * Integrates speed, interpolated linearly in time from begVelo to endVelo, into heading
		 * with the trapezoid rule, from 0 to 360, or from 360 to 0 when not clockwise. A forward
		 * pass from the start and a backward pass from the end each add half, so the result is the
		 * mean of both estimates.
		 */
		public void estimateActualDegrees() {

			float diffVelo = endVelo - begVelo;
			float timeSpan = endTime - begTime;
			float direction = clockwise ? 1 : -1;
			float lastTime = begTime;
			float lastVelo = begVelo;
			float lastDegrees = clockwise ? 0 : 360;
			for (int i = begData; i < endData; i++) {
				float time = millis[i];
				float ratio = (time - begTime) / timeSpan;
				float thisVelo = begVelo + ratio * diffVelo;
				float meanVelo = (thisVelo + lastVelo) / 2;
				float elapsed = (time - lastTime) / 1000;
				float thisDegrees = lastDegrees + elapsed * direction
						* meanVelo;

				// Half of the forward estimate; the backward pass adds the other half.
				southActual[i] += thisDegrees / 2;
				lastTime = time;
				lastVelo = thisVelo;
				lastDegrees = thisDegrees;
			}

			// now repeat backward
			lastTime = endTime;
			lastVelo = endVelo;
			lastDegrees = clockwise ? 360 : 0;
			// Walks back from the end heading. elapsed is negative here, so degrees move opposite
			// to the turn direction.
			for (int i = endData - 1; i >= begData; i--) {
				float time = millis[i];
				float ratio = (time - begTime) / timeSpan;
				float thisVelo = begVelo + ratio * diffVelo;
				float meanVelo = (thisVelo + lastVelo) / 2;
				float elapsed = (time - lastTime) / 1000;
				float thisDegrees = lastDegrees + elapsed * direction
						* meanVelo;

				southActual[i] += thisDegrees / 2;
				lastTime = time;
				lastVelo = thisVelo;
				lastDegrees = thisDegrees;
			}
			// The averaged values are converted with shift into southActual and with unShift into
			// northActual.
			for (int i = begData; i < endData; i++) {
				southActual[i] = CalUtilities.shift(southActual[i]);
				northActual[i] = CalUtilities.unShift(southActual[i]);
			}

		}
	}

	private void processMagnetics(float[] mValues) {

		float[] values = new float[3];
		float[] R = new float[9];
		float[] outR = new float[9];
		float orientation;
		long thisTime = System.currentTimeMillis();

		if (SensorManager.getRotationMatrix(R, null, AVALUES, mValues)) {

			if (SensorManager.remapCoordinateSystem(R,
					SensorManager.AXIS_X, SensorManager.AXIS_Y, outR)) {

				SensorManager.getOrientation(outR, values);

				orientation = (float) Math.toDegrees(values[0]);
				// Once the buffers are full, every further event calls finish.
				if (index < DATA_LENGTH) {
					// Storage is throttled, but the view is updated on every event.
					if (thisTime - lastTime > MIN_TIME) {
						lastTime = thisTime;
						millis[index] = thisTime - startTime;
						northSensed[index] = orientation;
						index += 1;
					}

					calView.setOrientation(orientation, true);
				} else
					finish();
			}
		}

	}
}
