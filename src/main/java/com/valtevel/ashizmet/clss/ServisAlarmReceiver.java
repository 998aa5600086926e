package com.valtevel.ashizmet.clss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtevel.ashizmet.global.glo;

/**
 * Fired by ServisAlarmUtils: queues the pending JSON rows into a batch, and when online sends the
 * batches, the parts requests and the photos, then downloads the changes (MySqlAl.MobilKontrol).
 * Skipped while another update runs (glo.getServisCalis() false).
 */
public class ServisAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ServisAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!glo.getServisCalis()) {
            Log.i(TAG, "Güncelleme sürüyor, atlandı");
            return;
        }
        glo.setServisCalis(false);
        final Context con = context.getApplicationContext();
        // No goAsync: a run can outlast the broadcast time limit.
        HelperExecutor.runOnIo(() -> {
            try {
                MySqlGonder_v64 gonder = new MySqlGonder_v64(con);
                gonder.GonderServisHazirla();
                if (new InternetKontrol(con).InternetVarmi(false)) {
                    gonder.GidenJSON_Servis(con);
                    gonder.sy_ParcaTalepGonderJSON(con);
                    gonder.ResimGonderServis();
                    new MySqlAl(con).MobilKontrol(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Servis hatası", e);
            } finally {
                glo.setServisCalis(true);
            }
        });
    }
}
