package com.valtevel.ashizmet.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.AsHizmetMain;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Setup shared by the start-screen tests; needs the server stand-in (bash stubs/server/start.sh).
class Baslangic extends TestOrtam {

    // A phone on which the user has granted everything the start screen asks for.
    static void izinlerVerildi(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    // AsHizmetMain started with the intent the launcher uses.
    static ActivityController<AsHizmetMain> anaEkran(Application app) {
        Intent giris = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AsHizmetMain.class.getName(), giris.getComponent().getClassName());
        return Robolectric.buildActivity(AsHizmetMain.class, giris).setup();
    }

    // The screen the activity started last (activities only), null if none.
    static String acilan(android.app.Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    static JSONArray sunucuSatirlar(String sql) throws Exception {
        return new JSONArray(sunucu(sql));
    }
}
