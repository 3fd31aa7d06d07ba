/*
 * Shows one saved track log on a map, opened from an intent whose data URI names the log file.
 * onCreate builds the map with a destinations overlay and a track-log overlay, then centers and
 * zooms so the whole track fits. It also titles the screen with the track's date. The options menu
 * switches between satellite and map imagery, and it can delete the log after a confirmation
 * dialog. Deleting finishes the activity and returns to the previous screen.
 */
package com.obvetro.hiker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obvetro.hiker.util.LogUtilities;

import java.io.File;
import java.util.List;

/**
 * Activity to display a previously recorded track.
 */

public class TrackMapActivity extends MapActivity 
{
	final static private int INITIAL_ZOOM = 16;
	
	/**
	 * Item ids that onOptionsItemSelected switches on; they must stay distinct within this menu.
	 */
	final static private int MENU_MAP_MODE = 6;
	final static private int MENU_DELETE   = 7;

	private MapView mapView;
	private MapController controller;
	
	private DestinationsOverlay destOver;
	private TrackLogOverlay logOver;

	/**
	 * Kept so doDelete removes the same file the track overlay was built from.
	 */
	private File logFile;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);
		
        mapView = (MapView)findViewById(R.id.map_view);
        mapView.setBuiltInZoomControls(true);
        controller = mapView.getController();
        
		destOver = new DestinationsOverlay(getResources(),this);
		Uri fileNameUri = getIntent().getData();
		// Only the last segment of the data URI is used, so the file is looked up by name inside
		// the log directory whatever directory the URI itself names.
		String fileName = fileNameUri.getLastPathSegment();
		logFile = new File(LogUtilities.getLogDir(),fileName);
		logOver = new TrackLogOverlay(getResources(),this,logFile);

		List<Overlay> overlays = mapView.getOverlays();
		// MapView draws overlays in list order, so the track log is painted over the destinations.
		overlays.add(destOver);
		overlays.add(logOver);
        
		// Center and span come from the track's own extent, so the loaded track fills the view.
		controller.setCenter(logOver.getCenter());
		controller.zoomToSpan(logOver.getLatSpanE6(), logOver.getLonSpanE6());
		setTitle(LogUtilities.getTrackDate(logFile));
	}

	@Override
	protected boolean isRouteDisplayed() 
	{
		// Reports to the maps library that this screen shows route data but not the device
		// location.
		return true;
	}

	@Override
	protected boolean isLocationDisplayed() 
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0,MENU_MAP_MODE,0,R.string.menu_map_view)
		    .setIcon(R.drawable.ic_menu_mapmode);
		menu.add(0,MENU_DELETE,0,R.string.menu_delete_log)
            .setIcon(R.drawable.ic_menu_delete);
		return true;
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem;

		// This runs before each menu display, so the label names the mode the toggle switches to:
		// with satellite on it offers map view, otherwise satellite view. It replaces the label
		// set in onCreateOptionsMenu.
		menuItem = menu.findItem(MENU_MAP_MODE);
		menuItem.setTitle(mapView.isSatellite() 
				         ? R.string.menu_map_view : R.string.menu_sat_view);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		boolean result = true;

		switch (item.getItemId()) 
		{
		case MENU_MAP_MODE:
			mapView.setSatellite(!mapView.isSatellite());
			break;
			
		case MENU_DELETE:
			maybeDelete();
			break;
			
		default:
		    // Ids not added by this activity are reported as unhandled.
		    result = false;
			break;
		}
		return result;
	}
	
	private void maybeDelete()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.alert_title_delete_log);
		alert.setMessage(R.string.alert_sumry_delete_log);
		alert.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						doDelete();
					}
				});
		// A null listener on Cancel just dismisses the dialog and leaves the file in place.
		alert.setNegativeButton(R.string.button_cancel,null);
		alert.show();
	}

	private void doDelete()
	{
		if (logFile.exists())
		{
			logFile.delete();
		}
		// Finishes even when the file was already gone, returning to the track list, whose
		// onResume rescans the directory.
		finish();
	}
}
