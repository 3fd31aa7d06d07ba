/*
 * Records GPS fixes to a log file and passes each recorded fix to registered log clients. Once
 * startLogging registers the service with the shared GPS server, fixes arrive in setLocation,
 * which keeps at most one per interval and appends it to the current log file. Only when that
 * write succeeds is the fix's encoded text passed to every registered LogClient. newLog opens a
 * fresh file and tells the clients; stopLogging unregisters from the GPS server but keeps the
 * file, so a later startLogging continues writing to it.
 */
package com.obvetro.hiker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obvetro.hiker.gps.GpsClient;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.LogUtilities;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LoggingService extends Service implements GpsClient {
    private final IBinder binder = new LogBinder();
    private GpsServer gpsServer;
    private long lastTime = 0;
    /**
     * Minimum gap in milliseconds between logged fixes, measured on the fixes' own times; onCreate
     * replaces it with the stored preference.
     */
    private long interval = 3000;
    private List<LogClient> clients = new LinkedList<LogClient>();
    private File logFile = null;
    
    // Service handling ========================================================
    @Override
    public void onCreate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.interval = Preferences.logMillis(prefs);
        this.gpsServer = Hiker.getInstance().getGpsServer();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service and redeliver the last intent if the process is
        // killed.
        return START_REDELIVER_INTENT;
    }
    
    // GPS communication  ======================================================
    @Override
    public void setAltitude(float altitude, float climbTo) {} // Not used.
    @Override
    public void setBearingAndDistanceTo(float bearingTo, float distanceTo) {} // Not used.
    
    @Override
    public void setBearingAndSpeed(float degrees, float mps) {} // Not used.
    
    @Override
    public void setLocation(Location loc) {
        long thisTime = loc.getTime();
        // Example with a 3000 ms interval: after a fix logged at time 10000, a fix at 12000 is
        // skipped and one at 13000 is logged. lastTime advances before the write, even if the
        // append then fails.
        if (thisTime - lastTime >= interval) {
            lastTime = thisTime;
            if (LogUtilities.appendLocation(logFile, loc)) {
                String encoded = LogUtilities.encode(loc);
                for (LogClient client : clients) {
                    client.append(encoded);
                }
            }
        }
    }
    
    // Service control =========================================================
    public void addClient(LogClient client) {
        // Duplicates are ignored, so a client is not added twice and does not get each line twice.
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }
    
    public void removeClient(LogClient client) {
        clients.remove(client);
    }
    
    public boolean isLogging() {
        // A file still exists after stopLogging, so only the GPS registration shows whether fixes
        // are still being taken.
        return logFile != null && gpsServer.hasClient(this);
    }
    
    public void setInterval(long millis) {
        interval = millis;
    }
    
    public boolean startLogging() {
        boolean status;
        if (LogUtilities.mediaNotReady()) {
            status = false;
        } else {
            if (logFile == null) {
                newLog();
            }
            // Resetting lastTime lets the first fix after starting pass the interval check.
            lastTime = 0;
            gpsServer.addClient(this);
            status = true;
        }
        return status;
    }
    
    public void stopLogging() {
        gpsServer.removeClient(this);
    }
    
    public boolean newLog() {
        boolean status;
        if (LogUtilities.mediaNotReady()) {
            status = false;
        } else {
            logFile = LogUtilities.newLogFile();
            // A new file starts its own spacing, so the next fix passes the interval check.
            lastTime = 0;
            for (LogClient client : clients) {
                client.newLog();
            }
            status = true;
        }
        return status;
    }
    
    public String getLogFileName() {
        return logFile == null ? "" : logFile.getName();
    }
    
    public String getLogText() {
        return logFile != null ? LogUtilities.readLogFile(logFile) : "";
    }
    
    public class LogBinder extends Binder {
        /**
         * Lets a local client that binds to the service reach this instance and call its methods
         * directly.
         */
        public LoggingService getService() {
            return LoggingService.this;
        }
    }

}
