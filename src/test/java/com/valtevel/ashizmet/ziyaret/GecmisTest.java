package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.IslemTurListele;
import com.valtevel.ashizmet.activity.MudahaleAyrinti;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.TakilanStok;
import com.valtevel.ashizmet.activity.TesisRaporlari;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GecmisTest {

    // The site's history from the stand-in: parts fitted from Operasyon's menu, interventions from
    // TesisRaporlari after choosing the site (seed slips 9001/9002 of site 201).
    @Test
    public void takilanMalzemeVeYapilanMudahaleListelenir() throws Exception {
        Application app = Ziyaret.cihaz(201);
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 3, 201);
        shadowOf(operasyon).clickMenuItem(R.id.menu_operasyon_takilanmalzeme);
        String malzemeler = liste(shadowOf(operasyon).getNextStartedActivity());
        assertTrue(malzemeler, malzemeler.contains("Kapı kontağı (2. kat) + [Wittur]"));

        TesisRaporlari raporlar = Robolectric.buildActivity(TesisRaporlari.class).setup().get();
        raporlar.findViewById(R.id.yapilanmudahale_btn_tesisrapormenu).performClick();
        ShadowActivity.IntentForResult secim = shadowOf(raporlar).getNextStartedActivityForResult();
        shadowOf(raporlar).receiveResult(secim.intent, Activity.RESULT_OK,
                new Intent().putExtra("TesisID", "201").putExtra("TesisAdi", "Gül Apartmanı A Blok"));
        Intent acilan = shadowOf(raporlar).getNextStartedActivity();
        assertEquals("yapilanmudahale", acilan.getStringExtra("IslemTip"));
        String mudahaleler = liste(acilan);
        assertTrue(mudahaleler, mudahaleler.contains("(Ariza) ") && mudahaleler.contains(" - Fiş No: 1002"));
        assertTrue(mudahaleler, mudahaleler.contains("(Bakim) ") && mudahaleler.contains(" - Fiş No: 1001"));
    }

    // A site without slips: IslemTurListele says so and closes.
    @Test
    public void kaydiOlmayanTesisteUyariVerilir() throws Exception {
        Application app = Ziyaret.cihaz(281);
        glo.setTesisID(281, app);
        IslemTurListele liste = Robolectric.buildActivity(IslemTurListele.class,
                new Intent(app, IslemTurListele.class).putExtra("IslemTip", "takilanmalzeme")).setup().get();
        Ziyaret.bekle("no dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog uyari = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("İstenilen kayıt bulunamadı.", Ziyaret.mesaj(uyari));
        uyari.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liste.isFinishing());
    }

    // TakilanStok's read-only modes: the site's parts, and its interventions filtered by order type with
    // MudahaleAyrinti showing the tapped one.
    @Test
    public void saltOkunurModlarVeMudahaleAyrintisi() throws Exception {
        Application app = Ziyaret.cihaz(201);
        glo.setTesisID(201, app);
        TakilanStok parcalar = Robolectric.buildActivity(TakilanStok.class,
                new Intent(app, TakilanStok.class).putExtra("IslemTip", "takilanmalzeme")).setup().get();
        assertEquals(View.GONE, parcalar.findViewById(R.id.takilanstk_btmalzemeekle).getVisibility());
        assertTrue(satirlar(parcalar.findViewById(R.id.takilanstk_lvstokliste)).contains("Malzeme Adı: Kabin lambası (LED)"));

        TakilanStok mudahale = Robolectric.buildActivity(TakilanStok.class,
                new Intent(app, TakilanStok.class).putExtra("IslemTip", "yapilanmudahale")).setup().get();
        ListView lv = mudahale.findViewById(R.id.takilanstk_lvstokliste);
        assertTrue(satirlar(lv).contains("(Bakim) "));
        RadioGroup tipler = mudahale.findViewById(R.id.rdgemirtip_takilanstok);
        ((RadioButton) tipler.getChildAt(0)).setChecked(true);
        String arizalar = satirlar(lv);
        assertTrue(arizalar, !arizalar.contains("(Bakim) ") && arizalar.contains("Fiş No: 1002"));
        int sira = 0;
        while (!((TextView) lv.getAdapter().getView(sira, null, lv).findViewById(R.id.tvstokadi_mgrid_takilanstok)).getText().toString().endsWith("Fiş No: 1002")) sira++;
        shadowOf(lv).performItemClick(sira);

        MudahaleAyrinti ayrinti = Robolectric.buildActivity(MudahaleAyrinti.class, shadowOf(mudahale).getNextStartedActivity()).setup().get();
        assertEquals("Arıza|Kapı açılmıyor |Ahmet Yılmaz|Ayşe Kaya|1002|Kapı açılmıyor Kabin lambası değiştirildi, kapı ayarı yapıldı.",
                metin(ayrinti, R.id.mudahaleayrinti_tvmudtip) + "|" + metin(ayrinti, R.id.mudahaleayrinti_etmudahale) + "|"
                        + metin(ayrinti, R.id.mudahaleayrinti_etpersonel) + "|" + metin(ayrinti, R.id.mudahaleayrinti_etkaydialan) + "|"
                        + metin(ayrinti, R.id.mudahaleayrinti_etfisno) + "|" + metin(ayrinti, R.id.mudahaleayrinti_etsonuc));
    }

    // Opens IslemTurListele with the intent and returns its rows once the background load has filled them.
    static String liste(Intent istek) throws Exception {
        assertEquals(IslemTurListele.class.getName(), istek.getComponent().getClassName());
        IslemTurListele liste = Robolectric.buildActivity(IslemTurListele.class, istek).setup().get();
        Ziyaret.bekle("history not listed", () -> liste.getListAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getListAdapter().getCount(); i++) sb.append(liste.getListAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    static String satirlar(ListView lv) {
        ListAdapter a = lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++)
            sb.append(((TextView) a.getView(i, null, lv).findViewById(R.id.tvstokadi_mgrid_takilanstok)).getText()).append('\n');
        return sb.toString();
    }

    static String metin(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
