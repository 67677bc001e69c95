/*
 * Runs a background thread that, every 15 seconds, loads stored screen and event records through
 * ORGAHelper. It serializes each non-empty list to JSON with Gson, submits it through HomeManager,
 * and marks that list sent on success. Callers bind through LocalBinder to reach setActive. The
 * loop runs until the volatile stopped flag is set. onDestroy sets it, and while active is true
 * any success or failure response sets it. Deactivating clears it and restarts the thread if none
 * is alive.
 */
package com.norvitix.snap.util.analytics.orga;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.HomeManager;
import com.sotwtm.util.Log;

import java.util.List;

public class ORGAService extends Service {

    /**
     * 1000 * 15 = 15,000 ms between passes, unless an interrupt cuts the sleep short.
     */
    private static final int SEND_INTERVAL_MS = 1000 * 15; // 15 second

    private static final int DEFAULT_FLAG = Service.START_STICKY;
    private IBinder binder = new LocalBinder();

    /**
     * Returned from onBind so a caller in the same process can obtain this instance and call
     * setActive on it.
     */
    public class LocalBinder extends Binder {
        public ORGAService getService() {
            return ORGAService.this;
        }
    }

    public ORGAService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts at most one thread here; setActive(false) starts another later only if none is running.
        if (reportThread == null) {
            reportThread = new ReportThread();
            reportThread.start();
        }
    }

    /**
     * Written only in onCreate, setActive and onDestroy.
     */
    private ReportThread reportThread = null;
    /**
     * When true, the next response to either submission ends the report loop; when false,
     * responses leave it running.
     */
    private boolean active = false;

    /**
     * Deactivating clears stopped and starts a fresh ReportThread only when none is running.
     * Activating interrupts the current thread, which only cuts its sleep short; the loop
     * goes on until a response sets stopped.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            // Cleared before the thread check so a newly started thread enters its loop instead of
            // exiting at once.
            stopped = false;
            if (reportThread == null || !reportThread.isAlive()) {
                reportThread = new ReportThread();
                reportThread.start();
            }
        } else {
            if (reportThread != null)
                reportThread.interrupt();
        }
    }

    private volatile boolean stopped = false;

    /**
     * Each pass sends screens and events as two independent requests. Each handler keeps the exact
     * list it submitted and marks only that list sent. The service's toString is passed as the
     * cookie.
     */
    private void sendReports() {
        final List screenList = ORGAHelper.getInstance().loadScreens(this);
        // An empty list skips its request entirely, so no response arrives to set stopped, and the
        // loop keeps polling even while active.
        if (screenList.size() >= 1) {
            Gson gson = new Gson();
            String message = gson.toJson(screenList);
            HomeManager.getInstance().submitORGAScreen(this, message, new IResponseHandler() {
                @Override
                public void onSuccess(int cmdId, int statusCode, byte[] content, Object cookie) {
                    onScreenSuccess(cmdId, statusCode, content, (String) cookie);
                }

                @Override
                public void onFailure(int cmdId, int statusCode, Exception error, Object cookie) {
                    onScreenFailure(cmdId, statusCode, error, (String) cookie);
                }

                public void onScreenSuccess(int cmdId, int statusCode, byte[] content, String cookie) {
                    ORGAHelper.getInstance().markScreensSent(ORGAService.this, screenList);
                    if (ORGAService.this.active)
                        stopped = true;
                }

                public void onScreenFailure(int cmdId, int statusCode, Exception error, String cookie) {
                    if (ORGAService.this.active)
                        stopped = true;
                }
            }, this.toString());
        }
        final List eventList = ORGAHelper.getInstance().loadEvents(this);
        if (eventList.size() >= 1) {
            Gson gson = new Gson();
            String message = gson.toJson(eventList);
            HomeManager.getInstance().submitORGAEvent(this, message, new IResponseHandler() {
                @Override
                public void onSuccess(int cmdId, int statusCode, byte[] content, Object cookie) {
                    onEventSuccess(cmdId, statusCode, content, (String) cookie);
                }

                @Override
                public void onFailure(int cmdId, int statusCode, Exception error, Object cookie) {
                    onEventFailure(cmdId, statusCode, error, (String) cookie);
                }

                public void onEventSuccess(int cmdId, int statusCode, byte[] content, String cookie) {
                    ORGAHelper.getInstance().markEventsSent(ORGAService.this, eventList);
                    if (ORGAService.this.active)
                        stopped = true;
                }

                public void onEventFailure(int cmdId, int statusCode, Exception error, String cookie) {
                    if (ORGAService.this.active)
                        stopped = true;
                }
            }, this.toString());
        }
    }

    public class ReportThread extends Thread {
        @Override
        public void run() {
            // stopped is checked once per pass. An interrupt makes sleep throw
            // InterruptedException, which is only logged, so if stopped is still false another
            // pass starts at once.
            while (!stopped) {
                try {
                    sendReports();
                    sleep(SEND_INTERVAL_MS);
                } catch (Exception e) {
                    Log.e("GA Error", e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped is set before the interrupt so that the woken thread sees the flag and exits
        // rather than sending another batch.
        if (reportThread != null) {
            this.stopped = true;
            reportThread.interrupt();
        }
        reportThread = null;
    }

    /**
     * This and the three overrides below only delegate to Service and add no behaviour.
     */
    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
