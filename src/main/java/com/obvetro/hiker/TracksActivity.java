/*
 * Lists saved track logs by date and opens the chosen one in TrackMapActivity. The list is rebuilt
 * from the log directory on every resume, so a log deleted from the map screen is gone when the
 * user comes back.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvetro.hiker.util.LogUtilities;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity to launch and display list of saved tracks.
 */

public class TracksActivity extends Activity
{
	/**
	 * Backing list handed to the adapter; the adapter's clear and add change this same list, so
	 * click positions index straight into it.
	 */
	private ArrayList<TrackItem> trackItems = new ArrayList<TrackItem>();
	private ArrayAdapter<TrackItem> trackAdapter;
	
	private class TrackItem
	{
	    private File trackFile;
	    
	    public TrackItem(File trackFile)
	    {
	        this.trackFile = trackFile;
	    }
	    public File getFile()
	    {
	        return trackFile;
	    }
	    /**
	     * ArrayAdapter shows each item's toString, so rows display the track date rather than the
	     * file name.
	     */
	    public String toString()
	    {
	        return LogUtilities.getTrackDate(trackFile);
	    }
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plainlist);

		ListView tracksListView = (ListView) findViewById(R.id.list);
		trackAdapter = new ArrayAdapter<TrackItem>(this,R.layout.listitem,trackItems);
		tracksListView.setAdapter(trackAdapter);
		tracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView parent, View view, int position,
					long id) 
			{
			    showTrack(trackItems.get(position));
			}
		});
	}
	private void showTrack(TrackItem trackItem)
	{
		// TrackMapActivity reads only the file name from this URI and looks it up in the log
		// directory.
		Uri uri = Uri.fromFile(trackItem.getFile());
		Intent intent = new Intent(Intent.ACTION_VIEW,
									uri,
									this,
									TrackMapActivity.class);
		startActivity(intent);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing before refilling keeps rows from repeating each time the activity resumes.
		trackAdapter.clear();
		File trackFiles[] = LogUtilities.getTrackFiles();
		for(File trackFile : trackFiles)
		{
		    trackAdapter.add(new TrackItem(trackFile));
		}
	}
}
