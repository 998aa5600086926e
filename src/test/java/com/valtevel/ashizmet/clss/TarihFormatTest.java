package com.valtevel.ashizmet.clss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TarihFormatTest {

    private Locale eskiLocale;

    @Before
    public void arapcaRakamliDil() {
        // "ar" formats digits as ٠١٢…; the results must still be ASCII
        eskiLocale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
    }

    @After
    public void diliGeriAl() {
        Locale.setDefault(eskiLocale);
    }

    @Test
    public void donusumler() {
        assertEquals("05-01-2024", TarihFormat.FormatStrToStr("5-1-2024", "dd-MM-yyyy"));
        assertEquals("09:05", TarihFormat.FormatStrToStr("9:5", "HH:mm"));
        assertEquals("abc", TarihFormat.FormatStrToStr("abc", "HH:mm"));

        assertEquals("2024-01-05", TarihFormat.MySqlTarih("05/01/2024"));
        assertEquals("2024-01-05", TarihFormat.MySqlTarih("05-01-2024"));
        assertEquals("2024-01-05", TarihFormat.MySqlTarih("05.01.2024"));
        assertEquals("tarih yok", TarihFormat.MySqlTarih("tarih yok"));

        assertEquals("2024-01-05", TarihFormat.Tarih(new GregorianCalendar(2024, 0, 5).getTime()));
    }

    @Test
    public void simdiAsciiRakamla() {
        String simdi = TarihFormat.Now("yyyy-MM-dd HH:mm:ss");
        assertTrue(simdi, simdi.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}"));
        assertTrue(TarihFormat.Now("dd/MM/yyyy").matches("[0-9]{2}/[0-9]{2}/[0-9]{4}"));
    }
}
