package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.OperasyonFotoAyrinti;
import com.valtevel.ashizmet.activity.OperasyonFotolar;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OperasyonFotoTest {

    // A photo taken from Operasyon (the camera's answer simulated) is listed in OperasyonFotolar, its
    // description edited in OperasyonFotoAyrinti, uploaded by the background sync once the visit is
    // finished, and deleted from the detail screen.
    @Test
    public void cekilenFotografListelenirAciklanirGonderilirVeSilinir() throws Exception {
        Application app = Ziyaret.cihaz(202);
        Operasyon operasyon = Ziyaret.operasyon(app, "B", 7281, 202);

        operasyon.findViewById(R.id.btnfotoekle_operasyon).performClick();
        ShadowActivity.IntentForResult kamera = shadowOf(operasyon).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.intent.getAction());
        Uri hedef = kamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File foto = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AsHizmet"), hedef.getLastPathSegment());
        Bitmap resim = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        resim.eraseColor(Color.BLUE);
        try (FileOutputStream cikis = new FileOutputStream(foto)) {
            resim.compress(Bitmap.CompressFormat.JPEG, 90, cikis);
        }
        shadowOf(operasyon).receiveResult(kamera.intent, Activity.RESULT_OK, null);
        assertEquals("2|Fotoğraf|" + foto.getAbsolutePath(), Ziyaret.yerelDeger(app,
                "SELECT DosyaTipi || '|' || DosyaAciklama || '|' || Dosya FROM Dosya WHERE EmirTip = 'B' AND EmirID = 7281"));

        operasyon.findViewById(R.id.btnfotolar_operasyon).performClick();
        OperasyonFotolar fotolar = Robolectric.buildActivity(OperasyonFotolar.class, shadowOf(operasyon).getNextStartedActivity()).setup().get();
        GridView izgara = fotolar.findViewById(R.id.gridview_operasyon_fotolar);
        assertEquals(1, izgara.getAdapter().getCount());
        shadowOf(izgara).performItemClick(0);
        Intent ayrintiIstek = shadowOf(fotolar).getNextStartedActivity();
        OperasyonFotoAyrinti ayrinti = Robolectric.buildActivity(OperasyonFotoAyrinti.class, ayrintiIstek).setup().get();
        ayrinti.<EditText>findViewById(R.id.operasyonfotoayrinti_etfotoaciklama).setText("Makine dairesi kapısı");
        ayrinti.findViewById(R.id.operasyonfotoayrinti_btngeri).performClick();
        assertTrue(ayrinti.isFinishing());
        assertEquals("Makine dairesi kapısı", Ziyaret.yerelDeger(app, "SELECT DosyaAciklama FROM Dosya WHERE EmirID = 7281"));

        // the state EmirAyrinti's finish leaves: the visit's result marked for sending
        Ziyaret.yerel(app, "UPDATE GidenSonuc SET BilgileriGonder = 1");
        new MySqlGonder_v64(app).ResimGonderServis();
        Ziyaret.bekle("the slip link was not queued", () -> Ziyaret.yerelDeger(app,
                "SELECT COUNT(*) FROM JsonGonderilecek WHERE SPText = 'CALL demofirma.mbl910_caridosya_setid(''910'')'").equals("1"));
        String kayitId = Ziyaret.yerelDeger(app, "SELECT Cari_DosyaId FROM Dosya WHERE EmirID = 7281 AND Ok = 1");
        assertEquals("ok=202|7281|2|Makine dairesi kapısı", Ziyaret.sunucu("SELECT CONCAT_WS('|', TesisID, KayitID, DosyaTipi, Aciklama) "
                + "FROM demofirma.cari_dosya WHERE ID = " + kayitId));

        ayrinti = Robolectric.buildActivity(OperasyonFotoAyrinti.class, ayrintiIstek).setup().get();
        ayrinti.findViewById(R.id.operasyonfotoayrinti_btnsil).performClick();
        assertTrue(ayrinti.isFinishing());
        assertEquals("0", Ziyaret.yerelDeger(app, "SELECT COUNT(*) FROM Dosya"));
        assertFalse(foto.exists());
    }

    // The camera may outlive Operasyon: recreated before the answer comes back, it still records the photo.
    @Test
    public void yenidenOlusanOperasyonFotografiKaydeder() throws Exception {
        Application app = Ziyaret.cihaz(202);
        ActivityController<Operasyon> kontrol = Robolectric.buildActivity(Operasyon.class,
                Ziyaret.operasyon(app, "B", 7281, 202).getIntent()).setup();
        kontrol.get().findViewById(R.id.btnfotoekle_operasyon).performClick();
        ShadowActivity.IntentForResult kamera = shadowOf(kontrol.get()).getNextStartedActivityForResult();
        Uri hedef = kamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File foto = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AsHizmet"), hedef.getLastPathSegment());
        try (FileOutputStream cikis = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, cikis);
        }
        kontrol.recreate();
        shadowOf(kontrol.get()).receiveResult(kamera.intent, Activity.RESULT_OK, null);
        assertEquals("2|" + foto.getAbsolutePath(), Ziyaret.yerelDeger(app,
                "SELECT DosyaTipi || '|' || Dosya FROM Dosya WHERE EmirTip = 'B' AND EmirID = 7281"));
    }
}
