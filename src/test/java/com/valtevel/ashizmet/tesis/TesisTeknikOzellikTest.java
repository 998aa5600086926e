package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.client.android.Intents;
import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.TesisTeknikOzellik;
import com.valtevel.ashizmet.activity.TesisTeknikOzellikDetay;
import com.valtevel.ashizmet.activity.TesisTeknikOzellikGrup;
import com.valtevel.ashizmet.activity.TesisTeknikOzellikKriter;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TesisTeknikOzellikTest {

    // Operasyon's menu -> technical data of site 201: a component's detail (group Makine Dairesi,
    // criterion Motor) and the lift's data, with the identity number scanned, are saved and queued.
    @Test
    public void asansorVeKomponentBilgileriKuyrugaGirer() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new GloPreferences(app).SetInt("BarkodOkuyucuTip", 1);
        // what the device holds for a visit at site 201: the site, its customer and the code lists
        MySqlAl al = new MySqlAl(app);
        al.TesisVeriAl_v64("201");
        al.CariVeriAl("101");
        al.Kodlar("-1");
        al.Asansortip("-1");
        al.TesisOzellikMarkaAl("-1");
        al.TesisOzellikModelAl("-1");
        glo.setTesisID(201, app);

        Operasyon operasyon = Robolectric.buildActivity(Operasyon.class, new Intent().putExtra("BakimAyStr", "")).setup().get();
        shadowOf(operasyon).clickMenuItem(R.id.menu_operasyon_asansor_teknikozellik);
        Intent acilan = shadowOf(operasyon).getNextStartedActivity();
        assertEquals(TesisTeknikOzellik.class.getName(), acilan.getComponent().getClassName());
        TesisTeknikOzellik teknik = Robolectric.buildActivity(TesisTeknikOzellik.class, acilan).setup().get();
        assertEquals("630", teknik.<EditText>findViewById(R.id.etkapasite_asnbilgi).getText().toString());
        assertEquals("Otis", teknik.<Spinner>findViewById(R.id.spmarka_asnbilgi).getSelectedItem());
        assertEquals("İnsan Asansörü", teknik.<Spinner>findViewById(R.id.sptip_asnbilgi).getSelectedItem());

        // component details fetched for the lift's type, then group -> criterion -> detail
        teknik.<Button>findViewById(R.id.btnteknikozellik_asnbilgi).performClick();
        TesisOrtam.bekle("feature groups open", () -> shadowOf(teknik).peekNextStartedActivity() != null);
        Intent grupIntent = shadowOf(teknik).getNextStartedActivity();
        assertEquals(TesisTeknikOzellikGrup.class.getName(), grupIntent.getComponent().getClassName());
        TesisTeknikOzellikGrup grup = Robolectric.buildActivity(TesisTeknikOzellikGrup.class, grupIntent).setup().get();
        Intent kriterIntent = sec(grup, grup.findViewById(R.id.lv_tesisozelliks), "Makine Dairesi");
        TesisTeknikOzellikKriter kriter = Robolectric.buildActivity(TesisTeknikOzellikKriter.class, kriterIntent).setup().get();
        Intent detayIntent = sec(kriter, kriter.findViewById(R.id.lv_tesisozelliks), "Motor");
        TesisTeknikOzellikDetay detay = Robolectric.buildActivity(TesisTeknikOzellikDetay.class, detayIntent).setup().get();
        assertEquals("Ziehl-Abegg", detay.<Spinner>findViewById(R.id.spmarka_tesisozellik_detay).getSelectedItem());
        assertEquals("ZAtop SM160", detay.<Spinner>findViewById(R.id.spmodel_tesisozellik_detay).getSelectedItem());
        Spinner deger = detay.findViewById(R.id.spdetay_tesisozellik_detay);
        assertEquals("7.5 kW", deger.getSelectedItem());
        deger.setSelection(3);
        assertEquals("11 kW", deger.getSelectedItem());
        detay.<EditText>findViewById(R.id.etserino_tesisozellik_detay).setText("ZA-990001");
        detay.<Button>findViewById(R.id.btnkaydet_tesisozellik_detay).performClick();
        assertTrue(detay.isFinishing());
        String detayID = TesisOrtam.sunucu("SELECT DetayID FROM demofirma.tesis_ozellik_detay WHERE TesisID = 201 AND KriterID = 1").substring(3);
        assertEquals("CALL demofirma.mbl64_gonder_tesis_ozellik_detay('64','" + detayID + "','201','1','1','1','11 kW','ZA-990001','CE-0201-M','IZ-0201');\n",
                TesisOrtam.kuyruk(app, "mbl64_gonder_tesis_ozellik_detay"));

        // the lift's own data: capacity and speed (decimal comma) typed, identity number scanned with ZXing
        teknik.<EditText>findViewById(R.id.etkapasite_asnbilgi).setText("800");
        teknik.<EditText>findViewById(R.id.ethiz_asnbilgi).setText("1,6");
        teknik.<ImageButton>findViewById(R.id.ibtn_qroku_asnbilgi).performClick();
        Intent tarayici = shadowOf(teknik).getNextStartedActivityForResult().intent;
        shadowOf(teknik).receiveResult(tarayici, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "34-KDK-0201-Y"));
        assertEquals("34-KDK-0201-Y", teknik.<EditText>findViewById(R.id.etkimlikno_asnbilgi).getText().toString());
        teknik.<Button>findViewById(R.id.btnkaydet_asnbilgi).performClick();
        assertTrue(teknik.isFinishing());

        assertEquals("800|34-KDK-0201-Y", TesisOrtam.yerelDeger(app, "SELECT Kapasite || '|' || KimlikNo FROM Tesis WHERE TesisID = 201"));
        assertEquals("CALL demofirma.mbl716_gonder_tesis('716','201','1','1','ASN-2019-0201','6','12','800','1,6','TS EN 81-20','11','GUL-A','1','34-KDK-0201-Y')\n",
                TesisOrtam.kuyruk(app, "mbl716_gonder_tesis"));
    }

    // Taps the list row with the given text and returns the screen it opens.
    private static Intent sec(Activity ekran, ListView lv, String metin) {
        int konum = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (metin.equals(lv.getAdapter().getItem(i))) konum = i;
        assertTrue(metin + " listed", konum >= 0);
        lv.performItemClick(null, konum, 0);
        return shadowOf(ekran).getNextStartedActivity();
    }
}
