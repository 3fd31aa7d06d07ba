/*
 * Lists saved positions, nearest first when a location is known, and opens the position editor for
 * the one tapped. The list is rebuilt from storage on every resume.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.Units;

import java.util.ArrayList;

public class PositionsActivity extends Activity {
    private ArrayAdapter<Destination> posAdapter;
    private ArrayList<Destination> positions;
    private GpsServer gpsServer;
    private Units units;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        positions = new ArrayList<Destination>();
        gpsServer = Hiker.getInstance().getGpsServer();
        units = Hiker.getInstance().getUnits();
        setContentView(R.layout.plainlist);
        ListView destListView = (ListView) findViewById(R.id.list);
        // The adapter is backed by the positions list itself, so the click handler can index that
        // list with the tapped row.
        posAdapter = new ArrayAdapter<Destination>(this, R.layout.listitem, positions);
        destListView.setAdapter(posAdapter);
        destListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                editPosition(positions.get(position));
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the adapter empties positions, so the reload does not append to entries from
        // the previous visit.
        posAdapter.clear();
        DestUtilities.loadPositions(positions, this);
        Location currLocation = gpsServer.getLastKnownLocation();
        // Without a known location the positions keep the order they were loaded in.
        if (currLocation != null) {
            DestUtilities.sortByDistance(positions, currLocation);
        }
    }
    
    private void editPosition(Destination dest) {
        // The position travels to the editor encoded in the intent's data URI.
        Uri data = Uri.fromParts("pos", DestUtilities.encode(dest), null);
        Intent editIntent = new Intent(Intent.ACTION_EDIT, data, 
                this, EditPositionActivity.class);
        startActivity(editIntent);
    }
    
}
