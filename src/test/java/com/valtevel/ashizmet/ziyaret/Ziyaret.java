package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.FileProvider;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.TestOrtam;
import com.valtevel.ashizmet.activity.EmirAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

// Setup shared by the visit tests (needs the server stand-in, bash stubs/server/start.sh).
final class Ziyaret extends TestOrtam {

    static ActivityController<EmirAyrinti> emirAyrinti;

    // The registered device as the app sets it up: authorisation (PerID 11, schema demofirma), then stock,
    // results and the site downloaded from the stand-in.
    static Application cihaz(int tesisID) throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has new app folders.
        Field kok = FileProvider.class.getDeclaredField("sCache");
        kok.setAccessible(true);
        ((Map<?, ?>) kok.get(null)).clear();
        Application app = kayitliCihaz();
        MySqlAl al = new MySqlAl(app);
        al.StokGuncelle_v64("-1");
        al.SonucGuncelle_v64("-1");
        al.TesisVeriAl_v64(String.valueOf(tesisID));
        return app;
    }

    // A visit started as EmirAyrinti starts it (no barcode rule): the local order row, its tick box and
    // "start"; returns the Operasyon screen EmirAyrinti opens.
    static Operasyon operasyon(Application app, String emirTip, int emirID, int tesisID) {
        SQLiteDatabase db = new SqlTablolar(app).getWritableDatabase();
        db.execSQL("INSERT INTO ArzBkmEmr (EmirTip, EmirID, TesisID, EmirAciklama, BakimAyi, BakimYili) VALUES (?, ?, ?, 'Ziyaret', "
                + "CAST(strftime('%m', 'now') AS INTEGER), CAST(strftime('%Y', 'now') AS INTEGER))", new Object[] {emirTip, emirID, tesisID});
        db.close();
        int kutu = emirTip.equals("A") ? R.id.chkAriza_emirayrinti : emirTip.equals("B") ? R.id.chkbakim_emirayrinti : R.id.chkisemir_emirayrinti;
        emirAyrinti = emirBaslat(app, tesisID, kutu);
        Intent acilan = shadowOf(emirAyrinti.get()).getNextStartedActivityForResult().intent;
        assertEquals(Operasyon.class.getName(), acilan.getComponent().getClassName());
        return Robolectric.buildActivity(Operasyon.class, acilan).setup().get();
    }
}
