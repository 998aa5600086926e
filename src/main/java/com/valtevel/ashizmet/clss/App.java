package com.valtevel.ashizmet.clss;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.google.mlkit.common.sdkinternal.MlKitContext;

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

        // The barcode reader needs ML Kit; where its init provider did not run, it starts here.
        MlKitContext.initializeIfNeeded(this);
    }
}
