/*
 * Shows a logging service's state and output and forwards start, stop and new-log button presses
 * to it. The LoggingService instance is taken from Hiker, which binds it, and this activity also
 * starts it. Between onStart and onStop the activity is registered as a LogClient, so the
 * service's append and newLog calls update the on-screen text.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Display logging status to the user. Start logging if it isn't already
 * running. Allow it to be stopped.
 */
public class LoggingActivity extends Activity implements LogClient {

	private TextView logText;
	private TextView fileText;
	private Button startButton;
	private Button stopButton;
	private LoggingService loggingService;
	private Rect logTextBounds = new Rect();
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.logging);
		logText = (TextView) findViewById(R.id.log_text);
		fileText = (TextView) findViewById(R.id.filename_text);
		startButton = (Button) findViewById(R.id.start_button);
		stopButton = (Button) findViewById(R.id.stop_button);
		// Starting the service, not just binding it, keeps it running after this screen closes.
		startService(new Intent(this, LoggingService.class));
		loggingService = Hiker.getInstance().getLoggingService();	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so callbacks arrive only while the screen is
		// visible; the buttons are set so only the action valid for the current state is enabled.
		loggingService.addClient(this);
		boolean logging = loggingService.isLogging();
		startButton.setEnabled(!logging);
		stopButton.setEnabled(logging);
		if ( logging ) {
			logText.setText(loggingService.getLogText());
			fileText.setText(loggingService.getLogFileName());
		}
	}

	@Override
	protected void onStop() {
		loggingService.removeClient(this);
		super.onStop();
	}

	public void startLogging(View view) {
		// The display changes only when the service reports that logging started.
		if ( loggingService.startLogging() ) {
			fileText.setText(loggingService.getLogFileName());
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
		}
	}

	public void stopLogging(View view) {
		loggingService.stopLogging();
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
	}

	public void newLog(View view) {
		if ( loggingService.newLog() )
			fileText.setText(loggingService.getLogFileName());
	}

	// LogClient

	public void append(String text) {
		// Each entry becomes one line, and the screen is asked to show the last line's bounds so
		// the newest entry scrolls into view.
		logText.append(text + "\n");
		logText.getLineBounds(logText.getLineCount() - 1, logTextBounds);
		logText.requestRectangleOnScreen(logTextBounds);
	}

	public void newLog() {
		// Clears the display when the service begins a new log.
		logText.setText("");
	}
}
