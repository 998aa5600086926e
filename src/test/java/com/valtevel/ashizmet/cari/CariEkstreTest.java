package com.valtevel.ashizmet.cari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.CariEkstre;
import com.valtevel.ashizmet.activity.CariEkstreAyrinti;
import com.valtevel.ashizmet.activity.MobilYazdir;
import com.valtevel.ashizmet.global.GloPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class CariEkstreTest {

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    // The statement of customer 101 as the server holds it; the seed receipt (CariHareketId 3)
    // opens in detail and its print goes to MobilYazdir as a receipt (RaporTip 3).
    @Test
    public void ekstreAyrintiVeMakbuzYazdirma() throws Exception {
        Application app = CariOrtam.hazirla();
        CariEkstre ekstre = CariOrtam.ekstreAc(app, 101, "Gül Apartmanı Yönetimi");
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        assertEquals(CariOrtam.sunucu("SELECT COUNT(*) FROM demofirma.cari_hareket WHERE CariId = 101"), "ok=" + lv.getAdapter().getCount());
        String toplam = CariOrtam.sunucu("SELECT SUM(Borc - Alacak) FROM demofirma.cari_hareket WHERE CariId = 101").substring(3);
        assertEquals(app.getString(R.string.Bakiye) + ": " + new DecimalFormat("##,##0.00").format(Double.parseDouble(toplam)) + " TL",
                ekstre.<TextView>findViewById(R.id.bakiye_tv_cariekstre).getText().toString());

        lv.performItemClick(null, CariOrtam.satir(lv, "CariHareketID", "3"), 0);
        Intent ayrintiIstek = shadowOf(ekstre).getNextStartedActivity();
        assertEquals(CariEkstreAyrinti.class.getName(), ayrintiIstek.getComponent().getClassName());
        CariEkstreAyrinti ayrinti = Robolectric.buildActivity(CariEkstreAyrinti.class, ayrintiIstek).setup().get();
        assertEquals(": M-1001\n\n", ayrinti.<TextView>findViewById(R.id.tvmakbuzno_cariekstre_ayrinti).getText().toString());
        assertEquals(": 200.00\n\n", ayrinti.<TextView>findViewById(R.id.tvalacak_cariekstre_ayrinti).getText().toString());
        assertEquals(": Gül Apartmanı Yönetimi\n\n", ayrinti.<TextView>findViewById(R.id.tvcariadi_cariekstre_ayrinti).getText().toString());

        new GloPreferences(app).SetString("YaziciBtAd", "Mobil Yazici");
        ayrinti.findViewById(R.id.btnyazdir_cariekstre_ayrinti).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CariOrtam.onayla();
        ShadowActivity ayrintiShadow = shadowOf(ayrinti);
        Intent yazdir = ayrintiShadow.getNextStartedActivityForResult().intent;
        assertEquals(MobilYazdir.class.getName(), yazdir.getComponent().getClassName());
        assertEquals("3", yazdir.getStringExtra("KayitID"));
        assertEquals("3", yazdir.getStringExtra("RaporTip"));

        ayrintiShadow.receiveResult(yazdir, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.MakbuzAlinamadi), ShadowToast.getTextOfLatestToast());
    }

    // Long press prints only receipts, only with a printer set up, as many copies as asked: the
    // first with the count, every further copy after a "print again?" question.
    @Test
    public void uzunBasmaylaMakbuzKopyaSayisiKadarYazdirilir() throws Exception {
        Application app = CariOrtam.hazirla();
        CariEkstre ekstre = CariOrtam.ekstreAc(app, 101, "Gül Apartmanı Yönetimi");
        ListView lv = ekstre.findViewById(R.id.lv_cariekstre);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, CariOrtam.satir(lv, "KayitTipi", "3"), 0);
        assertEquals("Sadece Tahsilat Makbuzları Yazıcıdan Alınabilir.", ShadowToast.getTextOfLatestToast());
        int makbuz = CariOrtam.satir(lv, "CariHareketID", "3");
        new GloPreferences(app).SetString("YaziciBtAd", "");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, makbuz, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BlueTooth Yazıcı tanımı bulunamadı"));

        new GloPreferences(app).SetString("YaziciBtAd", "Mobil Yazici");
        // an empty copy count is refused with the minimum-copies warning and nothing is printed
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, makbuz, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog bos = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(bos.getWindow().getDecorView()).setText("");
        bos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.KopyaSayisiEnaz1Olmali), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ekstre).getNextStartedActivityForResult());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, makbuz, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog kopya = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText sayi = editText(kopya.getWindow().getDecorView());
        sayi.setText("2");
        kopya.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity ekstreShadow = shadowOf(ekstre);
        Intent ilk = ekstreShadow.getNextStartedActivityForResult().intent;
        assertEquals("3", ilk.getStringExtra("KayitID"));
        assertEquals("3", ilk.getStringExtra("RaporTip"));
        assertEquals("2", ilk.getStringExtra("Kopya"));
        assertEquals("2", new GloPreferences(app).GetString("TahsilatMakbuzuKopya", ""));

        AlertDialog tekrar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.TahsilatYenidenYazdirOnay), CariOrtam.mesaj(tekrar));
        tekrar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ikinci = ekstreShadow.getNextStartedActivityForResult().intent;
        assertEquals("3", ikinci.getStringExtra("KayitID"));
        assertNull(ikinci.getStringExtra("Kopya"));
        assertTrue(ShadowDialog.getLatestDialog() == tekrar);
    }
}
