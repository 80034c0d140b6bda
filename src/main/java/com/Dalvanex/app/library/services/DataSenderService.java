/*
 * Background service that, every five minutes, sends queued time card data and asks for new work
 * order notifications. It runs the work through a Handler that reposts the same Runnable after
 * each run, so the loop lasts until the service is destroyed. The work order answer comes back
 * through onReceivedMap. A non-empty answer raises a notification that opens the work order list
 * limited to assigned orders.
 */
package com.Dalvanex.app.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Map;

public class DataSenderService extends Service implements AsyncMapReceiver {
    private final String LOG_TAG = DataSenderService.class.getSimpleName();
    /**
     * Created during construction, so the Runnable runs on the looper of the thread that creates
     * the service.
     */
    private final Handler handler = new Handler();
    /**
     * 1000 × 60 × 5 = 300000 ms, so five minutes pass before the first run and between later runs.
     */
    private final long postTime = 1000 * 60 * 5;
    Intent intent;

    public static final String DATASENDER_ACTION =
            "com.example.android.sunshine.app.datasender";

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(DATASENDER_ACTION);

        // Clearing any pending post first keeps a single copy of the loop scheduled.
        handler.removeCallbacks(onRunAfterSeconds);
        handler.postDelayed(onRunAfterSeconds, postTime);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this the Runnable would keep reposting itself after the service is gone.
        handler.removeCallbacks(onRunAfterSeconds);
        super.onDestroy();
    }

    // Sends queued time card data and checks for new work orders, then reschedules itself
    private Runnable onRunAfterSeconds = new Runnable() {
        @Override
        public void run() {
            TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(DataSenderService.this);
            timeCardQueueHandler.processDataSendingQueue();

            CallExternalDataUrls.getNewWorkorderNotifications(DataSenderService.this, DataSenderService.this);

            // Reposting at the end means the next run is timed from when this one finishes.
            handler.postDelayed(this, postTime);
        }
    };

    @Override
    public void onReceivedMap(Map<String, String> results) {
        String answer = results.get("answer");
        Log.d(LOG_TAG, "FROM SERVICE MAP WORKORDER RECEIVED TEST NOTIFICATION " + answer);

        // An empty answer means nothing new to report, so no notification is shown.
        if (!answer.equals("")) {
            Intent intent = new Intent(this, WorkorderListWithEditActivity.class);
            intent.putExtra("limitAssigned", true);

            // Using the current time as the request code gives each PendingIntent a distinct code
            // rather than reusing an earlier one.
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

            // build notification
            Notification n = new Notification.Builder(this)
                    .setContentTitle("Work Order Notification.")
                    .setContentText("Work order assigned to you. Open Scapetime and view your workorders.")
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pIntent)
                    .build();


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Auto-cancel removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, n);
        }
    }
}
