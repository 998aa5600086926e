package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.Sec_CariTesis;
import com.valtevel.ashizmet.clss.SqlTablolar;

import org.robolectric.Robolectric;

import java.util.Map;

// Shared steps of the site tests. They need the server stand-in (bash stubs/server/start.sh) on
// 127.0.0.1:8089 or $ASHIZMET_PORT.
final class TesisOrtam extends TestOrtam {

    private TesisOrtam() {
    }

    // Runs the picker the caller started, searches the text and taps the row with the given name;
    // hands the picker's result back to the caller.
    static void listedenSec(Activity cagiran, String aranan, String adi) throws InterruptedException {
        Intent secici = shadowOf(cagiran).peekNextStartedActivityForResult().intent;
        Sec_CariTesis sec = Robolectric.buildActivity(Sec_CariTesis.class, secici).setup().get();
        sec.<EditText>findViewById(R.id.etcariara_tesissec).setText(aranan);
        sec.<Button>findViewById(R.id.tesissec_btara).performClick();
        ListView lv = sec.findViewById(R.id.tesissec_lvtesis);
        bekle("picker lists " + adi, () -> satir(lv, adi) >= 0);
        lv.performItemClick(null, satir(lv, adi), 0);
        assertTrue(sec.isFinishing());
        shadowOf(cagiran).receiveResult(secici, shadowOf(sec).getResultCode(), shadowOf(sec).getResultIntent());
    }

    private static int satir(ListView lv, String adi) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object ad = ((Map<?, ?>) lv.getAdapter().getItem(i)).get("TesisAdi");
            if (adi.equals(ad)) return i;
        }
        return -1;
    }

    // Rows of the local outbox that carry the given procedure.
    static String kuyruk(Application app, String prosedur) {
        SQLiteDatabase db = new SqlTablolar(app).getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT SPText FROM JsonGonderilecek WHERE SPText LIKE ?", new String[]{"%" + prosedur + "%"})) {
            while (c.moveToNext()) sb.append(c.getString(0)).append('\n');
        }
        return sb.toString();
    }

    // Fault records a test created (EmirID above sonEmir, with its own text): removed with their change-log rows.
    static void emirleriSil(int sonEmir, String aciklama) throws Exception {
        String kosul = "EmirID > " + sonEmir + " AND EmirTip = 'A' AND EmirAciklama LIKE '" + aciklama + "%'";
        sunucu("DELETE FROM demofirma.mobil_kontrol WHERE IslemKodu = 302 AND KayitID IN (SELECT EmirID FROM demofirma.emir WHERE " + kosul + ")");
        sunucu("DELETE FROM demofirma.emir WHERE " + kosul);
    }

    static int sonEmir() throws Exception {
        return Integer.parseInt(sunucu("SELECT IFNULL(MAX(EmirID), 0) FROM demofirma.emir").substring(3));
    }
}
