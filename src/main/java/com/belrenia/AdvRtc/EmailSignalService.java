/*
 * Android service that controls when the shared e-mail signal channel polls. Each start command
 * (re)starts polling and records the running instance in a static field, and onDestroy stops
 * polling and clears that field. EmailSignalChannelAgent calls onIncomingInit from its poll
 * thread. onIncomingInit uses the recorded instance to post a notification that opens
 * ActivityManageEmailConnect, and does nothing when no instance is recorded or the setting is off.
 */
package com.belrenia.AdvRtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrenia.AnMath.ActivityManageEmailConnect;
import com.belrenia.AnMath.AppAnMath;
import com.belrenia.AnMath.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the e-mail signalling. When a remote calls while no screen hears it, it offers a
 * notification that opens Connections, with the caller as REMOTE_ADDRESS if so set.
 */
public class EmailSignalService extends Service {
    public static final String RESTART = "RESTART";
    public static final String DEBUG = "DEBUG";
    private static final String CHANNEL_ID = "signal";
    private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger(1);
    private static volatile EmailSignalService msService = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EmailSignalChannelAgent channel = AppAnMath.getl1l111lll1111().emailSignalChannelAgent;
        // Without this stop, start would keep the old poll thread and only update the debug flag;
        // stopping first makes start create a new thread.
        if (intent != null && intent.getBooleanExtra(RESTART, false)) {
            channel.stop();
        }
        channel.start(this, intent != null && intent.getBooleanExtra(DEBUG, false));
        msService = this;
        l1l111lll1111.msignalServiceStarted = true;
        // START_STICKY has the system recreate the service after it is killed; the intent can then
        // be null, which the checks above read as no restart and no debug.
        return l1l111lll1111.getKeepSignalServiceRunning() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppAnMath.getl1l111lll1111().emailSignalChannelAgent.stop();
        msService = null;
        l1l111lll1111.msignalServiceStarted = false;
        super.onDestroy();
    }

    static void onIncomingInit(String strFrom) {
        EmailSignalService service = msService;
        if (service == null || !l1l111lll1111.getServiceStartActivity()) {
            return;
        }
        // Each notification gets its own id, also used as the PendingIntent request code, so two
        // callers give two notifications with their own extras instead of one replacing the
        // other's.
        int nNotificationId = NOTIFICATION_IDS.getAndIncrement();
        Intent intent = new Intent(service, ActivityManageEmailConnect.class);
        intent.putExtra("NOTIFICATION_ID", nNotificationId);
        if (l1l111lll1111.getServiceStartDestAddr()) {
            intent.putExtra("REMOTE_ADDRESS", strFrom);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, nNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists leaves that channel's settings as they are,
        // so this can run for every incoming init.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.connections),
                NotificationManager.IMPORTANCE_DEFAULT));
        String strText = service.getString(R.string.incoming_connection) + strFrom;
        manager.notify(nNotificationId, new Notification.Builder(service, CHANNEL_ID).setSmallIcon(R.drawable.icon)
                .setContentTitle(strText).setContentIntent(pendingIntent).setAutoCancel(true).build());
    }
}
