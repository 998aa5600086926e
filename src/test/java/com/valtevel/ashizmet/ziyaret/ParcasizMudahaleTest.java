package com.valtevel.ashizmet.ziyaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.activity.Operasyon;
import com.valtevel.ashizmet.activity.ParcasizMudahale;
import com.valtevel.ashizmet.activity.ParcasizMudahaleEkle;
import com.valtevel.ashizmet.global.glo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
public class ParcasizMudahaleTest {

    // Operasyon -> ParcasizMudahale -> ParcasizMudahaleEkle: an intervention that needs its place (YerBelirt)
    // is refused without it, stored with it, listed with the place, and deleted by a long press.
    @Test
    public void yeriIstenenMudahaleYeriyleEklenirVeSilinir() throws Exception {
        Application app = Ziyaret.cihaz(201);
        Operasyon operasyon = Ziyaret.operasyon(app, "A", 2, 201);

        operasyon.findViewById(R.id.btnparcasizmudahale_operasyon).performClick();
        ActivityController<ParcasizMudahale> listeC = Robolectric.buildActivity(ParcasizMudahale.class,
                shadowOf(operasyon).getNextStartedActivity()).setup();
        listeC.get().findViewById(R.id.parcasiz_mudahale_btn_ekle).performClick();
        ParcasizMudahaleEkle ekle = Robolectric.buildActivity(ParcasizMudahaleEkle.class,
                shadowOf(listeC.get()).getNextStartedActivity()).setup().get();

        ekle.<EditText>findViewById(R.id.parmud_et_parcasiz_mud_ekle).setText("kapı");
        ListView turler = ekle.findViewById(R.id.lv_parcasiz_mud_ekle);
        assertEquals(1, turler.getAdapter().getCount());
        shadowOf(turler).performItemClick(0);
        dugme(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Müdahalenin yapıldığı yerin girilmesi zorunludur!", Ziyaret.mesaj());
        dugme(AlertDialog.BUTTON_POSITIVE);
        yerAlani().setText("3. kat");
        dugme(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ekle.isFinishing());
        assertEquals("21|Kapı ayarı yapıldı|3. kat", Ziyaret.yerelDeger(app, "SELECT MudahaleID || '|' || Mudahale || '|' || TakilanYer "
                + "FROM GidenParcasizMdhl WHERE GidSnc_ID = ? AND TesisID = 201", glo.getGidSncID(app)));

        listeC.pause().stop().restart().start().resume();
        ListView mudahaleler = listeC.get().findViewById(R.id.parcasiz_mudahale_list);
        assertEquals(1, mudahaleler.getAdapter().getCount());
        assertEquals("Kapı ayarı yapıldı (3. kat)", mudahaleler.getAdapter().getItem(0));
        mudahaleler.getOnItemLongClickListener().onItemLongClick(mudahaleler, null, 0, 0);
        dugme(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, mudahaleler.getAdapter().getCount());
        assertEquals("0", Ziyaret.yerelDeger(app, "SELECT COUNT(*) FROM GidenParcasizMdhl"));
    }

    // The place field the dialog holds (its custom view).
    static EditText yerAlani() {
        ArrayDeque<View> sira = new ArrayDeque<>();
        sira.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!(sira.peek() instanceof EditText)) {
            View v = sira.remove();
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sira.add(((ViewGroup) v).getChildAt(i));
        }
        return (EditText) sira.peek();
    }

    static void dugme(int hangi) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(hangi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
