package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.SignatureActivity;
import com.valtevel.ashizmet.clss.MySqlGonder_v64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    // The customer signs in SignatureActivity (opened from Operasyon): the drawing is saved as a PNG and one
    // Dosya row to send; opened again it is shown locked; the background sync uploads it to the stand-in.
    @Test
    public void imzaDosyaOlarakSaklanirKilitliGosterilirVeGonderilir() throws Exception {
        Application app = Ziyaret.cihaz(202);
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 7282, 202);

        operasyon.findViewById(R.id.btnimza_operasyon).performClick();
        ShadowActivity.IntentForResult istek = shadowOf(operasyon).getNextStartedActivityForResult();
        assertEquals("A|7282|202", istek.intent.getStringExtra("EmirTip") + "|" + istek.intent.getIntExtra("EmirId", 0) + "|"
                + istek.intent.getIntExtra("TesisId", 0));
        SignatureActivity imza = Robolectric.buildActivity(SignatureActivity.class, istek.intent).setup().get();
        View alan = imza.findViewById(R.id.signatureView);
        dokun(alan, MotionEvent.ACTION_DOWN, 20, 20);
        dokun(alan, MotionEvent.ACTION_MOVE, 120, 60);
        dokun(alan, MotionEvent.ACTION_UP, 120, 60);
        imza.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(imza).getResultCode());
        String dosya = Ziyaret.yerelDeger(app, "SELECT Dosya FROM Dosya WHERE EmirTip = 'A' AND EmirID = 7282 AND DosyaTipi = 84 "
                + "AND Gonderilecek = 1 AND Ok = 0 AND DosyaAciklama = 'İmza' AND TesisID = 202");
        assertTrue(dosya, dosya.endsWith(".png") && new File(dosya).isFile());
        shadowOf(operasyon).receiveResult(istek.intent, Activity.RESULT_OK, null);

        imza = Robolectric.buildActivity(SignatureActivity.class, istek.intent).setup().get();
        dokun(imza.findViewById(R.id.signatureView), MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals("Yeni imza atabilmek için önce 'Temizle' tuşuna basınız.", Ziyaret.mesaj());

        // the state EmirAyrinti's finish leaves: the visit's result marked for sending
        Ziyaret.yerel(app, "UPDATE GidenSonuc SET BilgileriGonder = 1");
        new MySqlGonder_v64(app).ResimGonderServis();
        Ziyaret.bekle("the signature was not uploaded", () -> "1".equals(Ziyaret.yerelDeger(app, "SELECT Ok FROM Dosya WHERE EmirID = 7282")));
        String kayitId = Ziyaret.yerelDeger(app, "SELECT Cari_DosyaId FROM Dosya WHERE EmirID = 7282");
        assertEquals("ok=202|7282|84|İmza", Ziyaret.sunucu("SELECT CONCAT_WS('|', TesisID, KayitID, DosyaTipi, Aciklama) "
                + "FROM demofirma.cari_dosya WHERE ID = " + kayitId));
    }

    static void dokun(View alan, int hareket, float x, float y) {
        long an = SystemClock.uptimeMillis();
        MotionEvent olay = MotionEvent.obtain(an, an, hareket, x, y, 0);
        alan.dispatchTouchEvent(olay);
        olay.recycle();
    }
}
