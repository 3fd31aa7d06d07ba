/*
 * Runs the compass calibration screen. onCreate finds the layout's buttons and view and passes the
 * sensor manager and the view to a CalibrationServer. The button handlers start that server, abort
 * it or close the screen. The start and stop buttons are kept in opposite enabled states.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvetro.hiker.comp.CalibrationServer;

public class CalibrationActivity extends Activity {
	// attributes - view
	private CalibrationView calibrationView;
	private Button instrButton;
	private Button startButton;
	private Button stopButton;
	private Button doneButton;
	// attributes - models
	private SensorManager sensorMan;
	private CalibrationServer calibrationServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibration);
		calibrationView = (CalibrationView) findViewById(R.id.calibration);
		startButton = (Button) findViewById(R.id.start_button);
		stopButton = (Button) findViewById(R.id.stop_button);
		instrButton = (Button) findViewById(R.id.instr_button);
		doneButton = (Button) findViewById(R.id.done_button);
		sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		calibrationServer = new CalibrationServer(sensorMan, calibrationView);
		// Nothing is running yet, so only start is usable; startCalibration and stopCalibration
		// then swap the two buttons' enabled states.
		stopButton.setEnabled(false);
	}

	// NOTE: these methods must be public so that the layout's click handlers can find them
	public void startCalibration(View v) {
		// Clearing the view's table makes CalibrationView.onDraw draw the compass instead of the
		// curve.
		calibrationView.showOnlyCompass();
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
		calibrationServer.go();
	}

	public void stopCalibration(View v) {
		calibrationServer.abort();
		stopButton.setEnabled(false);
		startButton.setEnabled(true);
	}

	public void doneCalibrating(View v) {
		// Abort before finish so the server does not outlive the screen.
		calibrationServer.abort();
		finish();
	}

	public void getInstructions(View v) {
		// ACTION_VIEW hands the address to whatever app handles web pages.
		Uri uri = Uri.parse("http://hikerapp.example/hiker/calibration.html");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		startActivity(it);	
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Also covers leaving the screen without pressing stop or done; it runs even if
		// calibration never started.
		calibrationServer.abort(); // like button press, just in case
		super.onStop();
	}

}
