package com.valtevel.ashizmet.clss;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Notifications on "location_channel" need this channel to exist first; low importance
        // posts them without sound.
        NotificationChannel channel = new NotificationChannel(
                "location_channel",
                "Konum Servisi",
                NotificationManager.IMPORTANCE_LOW // Sessiz bildirim
        );

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }
}
