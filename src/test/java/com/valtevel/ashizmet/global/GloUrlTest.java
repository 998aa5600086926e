package com.valtevel.ashizmet.global;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GloUrlTest {

    private final Context con = ApplicationProvider.getApplicationContext();

    @Test
    public void adreslerKayitliSunucudanKurulur() {
        new GloPreferences(con).SetString("ServerUrl", "127.0.0.1:8089");

        assertEquals("127.0.0.1:8089", glo.getServerUrl(con));
        assertEquals("http://127.0.0.1:8089/ashizmet/execsql/", glo.getExecSql(con));
        assertEquals("http://127.0.0.1:8089/ashizmet/jsonal/", glo.getJsonAlUrl(con));
        assertEquals("http://127.0.0.1:8089/ashizmet/jsongonder/", glo.getJsonGonderUrl(con));
        assertEquals("http://127.0.0.1:8089/ashizmet/resimekle/", glo.getResimEkleUrl(con));
        assertEquals("http://127.0.0.1:8089/ashizmet/mobilyetkiver/", glo.getMobilYetkiVer(con));
    }

    @Test
    public void sunucuYoksaAdresBos() {
        assertEquals("GloPre:ServerUrl Bulunamadı", glo.getServerUrl(con));
        assertEquals("", glo.getExecSql(con));

        glo.setServerUrl("", con);
        assertEquals("", glo.getJsonAlUrl(con));
    }
}
