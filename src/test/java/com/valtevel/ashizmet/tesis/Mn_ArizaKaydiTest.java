package com.valtevel.ashizmet.tesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Mn_ArizaKaydi;
import com.valtevel.ashizmet.activity.Sec_CariTesis;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class Mn_ArizaKaydiTest {

    // Main screen menu -> new fault record for an out-of-service site (seed 203), sent to a staff
    // member. An empty fault text is refused first; the next Save asks the out-of-service
    // confirmation, and Yes sends the record.
    @Test
    public void arizaKaydiSecilenPersoneleSunucudaOlusur() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        new MySqlAl(app).Personel("-1");
        String ariza = "Kabin kapısı kapanmıyor (site testi)";
        int sonEmir = TesisOrtam.sonEmir();
        try {
            Mn_ArizaKaydi ekran = Robolectric.buildActivity(Mn_ArizaKaydi.class).setup().get();
            TesisOrtam.listedenSec(ekran, "Deniz Plaza", "Deniz Plaza Yük Asansörü");
            assertEquals("Deniz Plaza Yük Asansörü", ekran.<EditText>findViewById(R.id.arzbkm_et_tesis).getText().toString());

            EditText etAriza = ekran.findViewById(R.id.arzbkm_et_bildirilenariza);
            Button kaydet = ekran.findViewById(R.id.arzbkm_btn_kaydet);
            etAriza.setText("");
            kaydet.performClick();
            assertEquals(app.getString(R.string.BildArizaBosGecilemez), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            ekran.<EditText>findViewById(R.id.arzbmk_et_konusulankisi).setText("Kemal Öz");
            ekran.<EditText>findViewById(R.id.arzbkm_et_telefon).setText("0555 123 45 67");
            etAriza.setText(ariza);
            LocalDate yarin = LocalDate.now().plusDays(1);
            ekran.<ImageButton>findViewById(R.id.arzbkm_ibtn_arizatarih).performClick();
            DatePickerDialog tarih = (DatePickerDialog) ShadowDialog.getLatestDialog();
            tarih.updateDate(yarin.getYear(), yarin.getMonthValue() - 1, yarin.getDayOfMonth());
            tarih.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            ekran.<ImageButton>findViewById(R.id.arzbkm_ibtn_arizasaat).performClick();
            TimePickerDialog saat = (TimePickerDialog) ShadowDialog.getLatestDialog();
            saat.updateTime(9, 5);
            saat.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            assertEquals("09:05", ekran.<TextView>findViewById(R.id.arzbkm_tv_arizasaat).getText().toString());
            personelSec(ekran, "Ayşe Kaya");

            kaydet.performClick();
            AlertDialog onay = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.Dialog_Mesaj_ServisDisiArizaKaydi), TesisOrtam.mesaj(onay));
            onay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TesisOrtam.bekle("record sent", ekran::isFinishing);
            assertEquals(app.getString(R.string.ArizaKaydi) + "Ayşe Kaya" + app.getString(R.string.PersoneleGonderildi),
                    ShadowToast.getTextOfLatestToast());

            String kayit = TesisOrtam.sunucu("SELECT GROUP_CONCAT(CONCAT_WS('|', Arayan, Telefon, PerID, KayitAlan, PlanTarih,"
                    + " DATE_FORMAT(KayitTarihi, '%H:%i')) SEPARATOR ';') FROM demofirma.emir WHERE EmirID > " + sonEmir
                    + " AND TesisID = 203 AND EmirTip = 'A' AND Durum = 0 AND EmirAciklama = '" + ariza + "'");
            assertEquals("ok=Kemal Öz|0555 123 45 67|13|11|" + yarin + "|09:05", kayit);
        } finally {
            TesisOrtam.emirleriSil(sonEmir, ariza);
        }
    }

    // Balance over risk limit 2: a warning, no staff choice, and the record goes to the server
    // (receiver 0) with the note, even when a staff member was chosen before the site.
    @Test
    public void riskLimiti2AsilincaKayitSunucuyaGider() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        new MySqlAl(app).Personel("-1");
        String ariza = "Makine dairesinden ses geliyor (site testi)";
        int sonEmir = TesisOrtam.sonEmir();
        try {
            Mn_ArizaKaydi ekran = Robolectric.buildActivity(Mn_ArizaKaydi.class).setup().get();
            personelSec(ekran, "Ayşe Kaya");
            Intent secici = shadowOf(ekran).getNextStartedActivityForResult().intent;
            // what the picker returns for a site whose customer is over both limits
            shadowOf(ekran).receiveResult(secici, Activity.RESULT_OK, new Intent().putExtra("TesisID", "201")
                    .putExtra("TesisAdi", "Gül Apartmanı A Blok").putExtra("ServisDisi", "0").putExtra("CariID", "101")
                    .putExtra("RiskLimit1", "100").putExtra("RiskLimit2", "200").putExtra("Bakiye1", "150").putExtra("Bakiye2", "100"));
            assertTrue(TesisOrtam.mesaj().startsWith(app.getString(R.string.RiskLimiti2) + "50"));
            assertEquals(View.GONE, ekran.findViewById(R.id.arzbkm_sp_personel).getVisibility());
            assertEquals(View.VISIBLE, ekran.findViewById(R.id.arzbkm_tv_riskuyari).getVisibility());

            ekran.<EditText>findViewById(R.id.arzbkm_et_bildirilenariza).setText(ariza);
            ekran.<Button>findViewById(R.id.arzbkm_btn_kaydet).performClick();
            TesisOrtam.bekle("record sent", ekran::isFinishing);
            assertEquals(app.getString(R.string.ArzServeraGonderildi), ShadowToast.getTextOfLatestToast());

            String kayit = TesisOrtam.sunucu("SELECT GROUP_CONCAT(CONCAT_WS('|', PerID, EmirAciklama) SEPARATOR ';') FROM demofirma.emir"
                    + " WHERE EmirID > " + sonEmir + " AND TesisID = 201 AND EmirAciklama LIKE '" + ariza + "%'");
            assertEquals("ok=0|" + ariza + app.getString(R.string.RiskLimitiAsildiPersoneleBildirilmedi), kayit);
        } finally {
            TesisOrtam.emirleriSil(sonEmir, ariza);
        }
    }

    // Text typed with an apostrophe (Turkish suffixes) reaches the server as typed.
    @Test
    public void kesmeIsaretliMetinSunucuyaGider() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        String ariza = "Kabin 3'üncü katta kaldı (site testi)";
        int sonEmir = TesisOrtam.sonEmir();
        try {
            assertNull(new MySqlGonder(app).ArizaKaydi(201, LocalDate.now().toString(), "10:00", "Ali'nin eşi", "0555 123 45 67", ariza, 0, 11));
            assertEquals("ok=Ali'nin eşi", TesisOrtam.sunucu("SELECT Arayan FROM demofirma.emir WHERE EmirID > " + sonEmir
                    + " AND EmirAciklama = '" + ariza.replace("'", "''") + "'"));
        } finally {
            TesisOrtam.emirleriSil(sonEmir, ariza.replace("'", "''"));
        }
    }

    // A search that finds nothing leaves the earlier rows on screen; a tap on one still picks that site.
    @Test
    public void bulunamayanAramadanSonraListedekiTesisSecilir() throws Exception {
        Application app = TesisOrtam.kayitliCihaz();
        Sec_CariTesis sec = Robolectric.buildActivity(Sec_CariTesis.class,
                new Intent(app, Sec_CariTesis.class).putExtra("IslemTip", "tesis")).setup().get();
        EditText ara = sec.findViewById(R.id.etcariara_tesissec);
        ListView lv = sec.findViewById(R.id.tesissec_lvtesis);
        ara.setText("Deniz Plaza");
        sec.findViewById(R.id.tesissec_btara).performClick();
        TesisOrtam.bekle("sites listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        ara.setText("Olmayan Tesis");
        sec.findViewById(R.id.tesissec_btara).performClick();
        TesisOrtam.bekle("nothing found", () -> "Aranılan Tesis Bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));
        lv.performItemClick(null, 0, 0);
        assertTrue(sec.isFinishing());
        assertTrue(shadowOf(sec).getResultIntent().getStringExtra("TesisAdi").startsWith("Deniz Plaza"));
    }

    private static void personelSec(Mn_ArizaKaydi ekran, String adi) throws InterruptedException {
        Spinner sp = ekran.findViewById(R.id.arzbkm_sp_personel);
        int konum = -1;
        for (int i = 0; i < sp.getCount(); i++) if (adi.equals(sp.getItemAtPosition(i))) konum = i;
        assertTrue(adi + " in the staff list", konum >= 2);
        sp.setSelection(konum);
        int secilen = konum;
        TesisOrtam.bekle("staff selected", () -> sp.getSelectedItemPosition() == secilen);
    }
}
