package com.ixlatra.kazakhurdutranslator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The clipboard translator's watcher: a foreground service with its own notification channel.
 */
public class CBTranslatorWatcherService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "watcher", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Started as a foreground service, so it has to call startForeground at once.
        startForeground(1, new NotificationCompat.Builder(this, "watcher")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.open_service))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
