package com.valtevel.ashizmet.clss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class YakalanamayanHataTest {

    private final Thread.UncaughtExceptionHandler eskiHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void handlerGeriAl() {
        Thread.setDefaultUncaughtExceptionHandler(eskiHandler);
    }

    @Test
    public void hatayiSqlTablolaraYazarVeOncekiHandleraVerir() {
        Context con = ApplicationProvider.getApplicationContext();
        AtomicReference<Throwable> oncekineGelen = new AtomicReference<>();
        // Without a previous handler the class kills the process
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> oncekineGelen.set(e));

        RuntimeException hata = new RuntimeException("deneme hatası");
        new YakalanamayanHata(con, "EmirAyrinti").uncaughtException(Thread.currentThread(), hata);

        assertSame(hata, oncekineGelen.get());
        try (SqlTablolar sql = new SqlTablolar(con);
             Cursor c = sql.getReadableDatabase().rawQuery(
                     "SELECT HataMesaji FROM Hatalar WHERE HataYeri = ?", new String[]{"EmirAyrinti"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("deneme hatası", c.getString(0));
        }
    }
}
