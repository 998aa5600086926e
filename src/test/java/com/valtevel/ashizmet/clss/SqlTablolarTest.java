package com.valtevel.ashizmet.clss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlTablolarTest {

    private SqlTablolar sql;

    @Before
    public void ac() {
        Context con = ApplicationProvider.getApplicationContext();
        sql = new SqlTablolar(con);
    }

    @After
    public void kapat() {
        sql.close();
    }

    // MySqlAl gibi: sunucu satırındaki her anahtar bir sütun, değerler metin
    private static ContentValues satir(String... anahtarDeger) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < anahtarDeger.length; i += 2) cv.put(anahtarDeger[i], anahtarDeger[i + 1]);
        return cv;
    }

    @Test
    public void sunucuSatiriEklenirGuncellenirSilinir() {
        assertNull(sql.UpdateOrInsert(satir("TesisID", "7", "TesisAdi", "Lale Apt.", "Bolge", "Merkez", "MaxTarih", "2026-08-01"),
                "Tesis", "TesisID", "TesisID = 7"));
        assertNull(sql.UpdateOrInsert(satir("TesisID", "7", "TesisAdi", "Lale Apt. B Blok"), "Tesis", "TesisID", "TesisID = 7"));
        assertEquals(1, sql.TabloKontrolEtSorgu("SELECT TesisID FROM Tesis WHERE TesisID = 7 AND TesisAdi = 'Lale Apt. B Blok' AND Bolge = 'Merkez'"));

        assertNull(sql.TabloKaydiSil("Tesis", "TesisID = 7"));
        assertEquals(0, sql.TabloKontrolEtSorgu("SELECT TesisID FROM Tesis WHERE TesisID = 7"));

        assertTrue(sql.TabloKaydiSil("OlmayanTablo", null).contains("DELETE Hata:"));
        assertEquals(-1, sql.TabloKontrolEtSorgu("SELECT OlmayanSutun FROM Tesis"));
        assertEquals("", sql.PersonelAdi(999));
    }

    @Test
    public void gorunumEmriTesisiyleVerir() {
        sql.UpdateOrInsert(satir("TesisID", "3", "TesisAdi", "Gül Sitesi", "Bolge", "Kuzey", "DurumServisDisi", "3"), "Tesis", "TesisID", "TesisID = 3");
        sql.UpdateOrInsert(satir("EmirTip", "B", "EmirID", "41", "TesisID", "3", "PlanTarih", "2026-08-01", "BakimAyi", "8", "BakimYili", "2026"),
                "ArzBkmEmr", "EmirID", "EmirTip = 'B' AND EmirID = 41");

        try (Cursor c = sql.getReadableDatabase().rawQuery(
                "SELECT Alan, TesisAdi, Ay, Yil, GidSnc_ID, DurumServisDisi FROM vw_TumEmirler WHERE EmirTip = 'B' AND EmirID = 41", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("B", c.getString(0));
            assertEquals("Gül Sitesi", c.getString(1));
            assertEquals(8, c.getInt(2));
            assertEquals(2026, c.getInt(3));
            assertEquals(-1, c.getInt(4));
            assertEquals(3, c.getInt(5));
        }
        try (Cursor c = sql.getReadableDatabase().rawQuery(
                "SELECT e.Alan, e.DurumServisDisi FROM vw_EmirListe e LEFT JOIN Tesis t ON t.TesisID = e.TesisID WHERE t.Bolge LIKE ?",
                new String[]{"%Kuzey%"})) {
            assertTrue(c.moveToFirst());
            assertEquals("B", c.getString(0));
            assertEquals("SERVİS DIŞI", c.getString(1));
        }
    }

    @Test
    public void jsonGonderEkleCagiraninTransactionIcindeCalisir() {
        SQLiteDatabase db = sql.getWritableDatabase();
        db.beginTransaction();
        try {
            assertNull(sql.JsonGonderEkle("J", "-1", "IslemSure", "OK", "CALL demofirma.mbl64_islemsure_setarzbkmid_kontrol('64','41','B')"));
            ContentValues cv = new ContentValues();
            cv.put("TesisId", 3);
            cv.put("EmirTip", "B");
            cv.put("EmirID", 41);
            cv.put("IslemTip", 1);
            db.insert("IslemSure", null, cv);
            assertTrue(db.isOpen());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        assertEquals(1, sql.TabloKontrolEtSorgu("SELECT Gonder_ID FROM JsonGonderilecek WHERE GidenJSON_ID = -1 AND Tablo = 'IslemSure'"));
        assertEquals(1, sql.TabloKontrolEtSorgu("SELECT IslemSure_ID FROM IslemSure WHERE IslemTip = 1"));
    }
}
