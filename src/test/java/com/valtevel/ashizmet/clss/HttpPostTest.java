package com.valtevel.ashizmet.clss;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTest {

    // Nothing listens on port 1: both helpers answer "Hata: ...", not null and not an exception.
    @Test
    public void dinlenmeyenSunucuHataDoner() throws InterruptedException {
        Context con = RuntimeEnvironment.getApplication();
        new GloPreferences(con).SetString("ServerUrl", "127.0.0.1:1");

        HashMap<String, String> map = new HashMap<>();
        map.put("SQL", "SELECT 1");
        String cevap = new HttpUrlPost(con, glo.getExecSql(con), map).httpPost();
        assertTrue(cevap, cevap.startsWith("Hata:"));

        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("SQL", "SELECT 1"));
        cevap = new PostHttp(con).httpPost(2, list);
        assertTrue(cevap, cevap.startsWith("Hata:"));
    }
}
