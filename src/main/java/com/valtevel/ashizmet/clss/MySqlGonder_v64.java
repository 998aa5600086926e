/*
 * Sends locally queued data from SQLite tables to a server and records in those tables which rows
 * went through. GonderServisHazirla packs pending JsonGonderilecek rows into one GidenJSON row,
 * and GidenJSON_Servis later posts each unsent GidenJSON row, marking it Ok only when the reply is
 * exactly "1". ResimGonderServis works on a background thread: it picks orders with unsent files,
 * uploads each order's files through DosyaGonderResim, and raises an error counter when files
 * fail. For the last order, if its type is "B", it queues a procedure call through
 * servisFotoGonderJSON. The static company value set by each constructor is shared by every
 * upload.
 */
package com.valtevel.ashizmet.clss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtevel.ashizmet.global.glo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ResultOfMethodCallIgnored", "SpellCheckingInspection", "UnusedAssignment", "RedundantCast", "UnusedReturnValue", "CatchMayIgnoreException", "DefaultLocale", "Convert2Diamond", "TryFinallyCanBeTryWithResources"})
public class MySqlGonder_v64 {

    // Static, so every new instance overwrites it for all instances; the upload code sends it as
    // the company ("sirket" form field) of each file.
    private static String sirket;
    // Kept for ResimGonderServis and servisFotoGonderJSON, which have no context parameter; the
    // other public methods use the context they are given.
    Context con;
    // Used as a prefix both as the log tag and inside the log messages of the photo service, so
    // those lines carry it twice.
    String TAG = "MySqlGonder_v64>";


    // Each construction reads the company again through glo, and that value replaces the static
    // field for every instance, including ones already running an upload.
    public MySqlGonder_v64(Context context) {
        con = context;
        sirket = glo.getSirket(context);
    }

    // Gathers every JsonGonderilecek row not yet tied to a GidenJSON row (GidenJSON_ID = -1) into
    // one JSON array and stores it as a single unsent GidenJSON row. It then stamps each gathered
    // row with the new row's id so the next run skips it. It does nothing but open and close the
    // database when no row is pending.
    void GonderServisHazirla() {
        SqlTablolar sqlTBL = new SqlTablolar(con);
        SQLiteDatabase db = sqlTBL.getWritableDatabase();
        Cursor scr;

        String tip;
        String id;
        String tablo;
        String hata;
        String sp;
        int uid;
        JSONArray jsonArrGonder = new JSONArray();
        // Starts with -1 so every id can be added with a leading comma; rows 5 and 7 give
        // "-1,5,7", which the IN clause below can use directly.
        StringBuilder MID = new StringBuilder("-1");

        scr = db.rawQuery(" SELECT *  FROM JsonGonderilecek  WHERE GidenJSON_ID = -1 ", null);
        while (scr.moveToNext()) {
            MID.append(",").append(scr.getString(scr.getColumnIndexOrThrow("Gonder_ID")));
            tip = scr.getString(scr.getColumnIndexOrThrow("Tip"));
            id = scr.getString(scr.getColumnIndexOrThrow("ID"));
            tablo = scr.getString(scr.getColumnIndexOrThrow("Tablo"));
            hata = scr.getString(scr.getColumnIndexOrThrow("Hata"));
            sp = scr.getString(scr.getColumnIndexOrThrow("SPText"));

            JSONObject jsnOBJ = new JSONObject();

            try {
                JSONArray jsnARR;
                jsnARR = new JSONArray();
                jsnOBJ.put("EmirID", id);
                jsnOBJ.put("EmirTip", tip);
                jsnOBJ.put("Tablo", tablo);
                jsnOBJ.put("HataMsg", hata);
                // The dynamic key joins table and id, e.g. Tablo "Emir" and ID "42" give
                // "01-Emir-J-42", and its value is a one-element array holding the row's SPText.
                jsnOBJ.put("01-" + tablo + "-" + "J" + "-" + id, jsnARR.put(sp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArrGonder.put(jsnOBJ);
        }
        Log.v("MySqlGonder_64>MobilKontrolOk>JSON= ", jsonArrGonder.toString());
        // getCount is still valid after the loop has read the cursor to the end; with no rows, no
        // empty GidenJSON row is written.
        if (scr.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("JsonText", jsonArrGonder.toString());
            cv.put("Ok", false);
            // insert returns -1 on failure, and that value is then written into the rows below, so
            // they still match the -1 filter and are picked up again next run.
            long gtJsonID = db.insert("GidenJSON", null, cv);

            // Selects the same Gonder_ID values collected above, so only rows that went into this
            // batch are stamped, even if new rows arrived meanwhile.
            Cursor src = db.rawQuery(" SELECT *  FROM JsonGonderilecek  WHERE Gonder_ID IN (" + MID + ")", null);
            while (src.moveToNext()) {
                uid = src.getInt(scr.getColumnIndexOrThrow("Gonder_ID"));
                ContentValues upVal = new ContentValues();
                upVal.put("GidenJson_ID", gtJsonID);
                // The id is concatenated into the where clause; it comes from an integer column,
                // so no quoting is needed.
                db.update("JsonGonderilecek", upVal, "Gonder_ID = " + uid, null);
            }
            src.close();
        }
        scr.close();
        db.close();
    }

    // Posts up to 200 unsent GidenJSON rows per call, one HTTP request per row, each as form field
    // "json". A row is marked sent with a timestamp only when the reply is exactly "1". A null
    // reply, one starting with "Hata:", or any other text leaves Ok at 0 so the row is retried on
    // the next call. The calling thread blocks for each request.
    public void GidenJSON_Servis(Context context) throws InterruptedException {
        // Giden Tablosu Veri Sorgula

        SqlTablolar sqlTBL = new SqlTablolar(context);
        int gJsonID;
        String jsonText;

        Cursor cursor;

        SQLiteDatabase dbg = sqlTBL.getReadableDatabase();
        // LIMIT 200 caps the work per call; further rows wait for the next call.
        cursor = dbg.rawQuery("SELECT * FROM [GidenJSON] WHERE [Ok] = 0 LIMIT 200", null);

        while (cursor.moveToNext()) {
            gJsonID = cursor.getInt(cursor.getColumnIndexOrThrow("GJson_ID"));
            jsonText = cursor.getString(cursor.getColumnIndexOrThrow("JsonText"));

            Log.i("MySqlGonder_v64>GidenJSON_Servis", "jsonText=" + jsonText);
            HttpUrlPostWithPairs httpUrlPost = new HttpUrlPostWithPairs(context, glo.getJsonGonderUrl(context));
            httpUrlPost.addParam("json", jsonText);
            String sonuc = httpUrlPost.execute();
            Log.i("MySqlGonder_v64>GidenJSON_Servis>", "Gönderilen JSON Verisi=" + sonuc);
            if (sonuc != null && !sonuc.startsWith("Hata:")) {
                try {
                    // contentEquals needs the whole reply to be "1"; "1\n" or "OK" leave the row
                    // unsent.
                    if (sonuc.contentEquals("1")) {
                        SQLiteDatabase db = sqlTBL.getWritableDatabase();
                        ContentValues cV = new ContentValues();
                        cV.put("GonderZamani", TarihFormat.Now("yyyy-MM-dd HH:mm"));
                        cV.put("Ok", 1);
                        db.update("GidenJSON", cV, "GJson_ID = " + gJsonID, null);
                        // The helper may return the same database object for reading and writing;
                        // closing it here would break the cursor still being walked, so it is
                        // closed only when it is a separate object.
                        if (db != dbg) db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("kontrolss>MYSQLGONDER>JSONGonder>HATA=", String.valueOf(sonuc));
            }
        }
        cursor.close();
        dbg.close();
    }


    // Uploads every unsent Dosya row of one order, one file at a time, and returns a list of
    // failures; an empty list means every file was uploaded and marked. Each upload is
    // asynchronous, so the loop blocks on a latch for up to 120 seconds per file until a callback
    // reports back. A success stores the server's file id and sets Ok to 1, while a failure stores
    // the error text in the row's Hata column. A missing local file is reported without any upload
    // attempt.
    public List<DosyaGonderHata> DosyaGonderResim(Context context, int emirId, String emirTip) {
        List<DosyaGonderHata> hataListesi = new ArrayList<>();

        // The application context is passed on because the callbacks may run after this call
        // returns and must not hold a shorter-lived context.
        final Context appContext = context.getApplicationContext();
        final SqlTablolar sqlTablolar = new SqlTablolar(appContext);

        String[] args = {emirTip, String.valueOf(emirId)};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = sqlTablolar.getReadableDatabase();
            // Both filter values are bound as arguments, so the type string needs no quoting.
            cursor = db.rawQuery("SELECT * FROM Dosya WHERE Ok=0 AND EmirTip=? AND EmirID=?", args);

            while (cursor.moveToNext()) {
                final int dosyaId = cursor.getInt(cursor.getColumnIndexOrThrow("Dosya_ID"));
                final int tesisId = cursor.getInt(cursor.getColumnIndexOrThrow("TesisID"));
                final String dosyaYolu = cursor.getString(cursor.getColumnIndexOrThrow("Dosya"));
                final String dosyaAciklama = cursor.getString(cursor.getColumnIndexOrThrow("DosyaAciklama"));
                final int dosyaTipiInt = cursor.getInt(cursor.getColumnIndexOrThrow("DosyaTipi"));

                File file = new File(dosyaYolu);
                // Such a row stays at Ok=0, so it is picked again on every later call and reported
                // each time.
                if (!file.exists()) {
                    hataListesi.add(new DosyaGonderHata(dosyaAciklama, "Dosya yolu bulunamadı."));
                    continue;
                }

                // One latch per file: the loop waits for this file's callback before starting the
                // next upload, so uploads never overlap.
                final CountDownLatch latch = new CountDownLatch(1);
                // Decides who reports this file: the first of onSuccess, onFailure or the timeout
                // branch to flip it owns the outcome, so a file gets at most one entry in the list
                // from these paths.
                final AtomicBoolean yanitAlindi = new AtomicBoolean(false);

                DosyaGonderOkHttp.gonderDosya(
                        appContext,
                        tesisId,
                        emirId,
                        dosyaAciklama,
                        sirket,
                        file,
                        dosyaTipiInt,
                        new UploadCallback() {
                            @Override
                            public void onSuccess(String response, int cariDosyaId) {
                                // A reply after the timeout still marks the row sent (the server has the file); only the list is left alone.
                                final boolean zamaninda = yanitAlindi.compareAndSet(false, true);
                                SQLiteDatabase dbw = null;
                                try {
                                    Log.d("DosyaGonderResim", "Başarılı: " + response + ", ID: " + cariDosyaId);

                                    ContentValues cv = new ContentValues();
                                    cv.put("Cari_DosyaId", cariDosyaId);
                                    cv.put("Ok", 1);

                                    // A non-exclusive transaction lets readers of other
                                    // connections keep reading while the single row is updated.
                                    dbw = sqlTablolar.getWritableDatabase();
                                    dbw.beginTransactionNonExclusive();
                                    dbw.update("Dosya", cv, "Dosya_ID=?", new String[]{String.valueOf(dosyaId)});
                                    dbw.setTransactionSuccessful();
                                } catch (Exception updEx) {
                                    Log.e("DosyaGonderResim", "Update hatası: " + updEx.getMessage(), updEx);
                                    if (zamaninda) hataListesi.add(new DosyaGonderHata(dosyaAciklama, "DB update hatası: " + updEx.getMessage()));
                                } finally {
                                    // Ending the transaction without setTransactionSuccessful
                                    // rolls the update back; the inTransaction check skips this
                                    // when getWritableDatabase failed before a transaction began.
                                    if (dbw != null && dbw.inTransaction()) dbw.endTransaction();
                                    // Counting down in finally wakes the waiting loop even when
                                    // the update threw.
                                    latch.countDown();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // A failure that arrives after the timeout has already claimed the
                                // file is dropped: no list entry, no Hata write and no countdown,
                                // since nobody waits any more.
                                if (!yanitAlindi.compareAndSet(false, true)) return;
                                SQLiteDatabase dbw = null;
                                try {
                                    Log.e("DosyaGonderResim", "onFailure: " + error);
                                    hataListesi.add(new DosyaGonderHata(dosyaAciklama, error));

                                    ContentValues cv = new ContentValues();
                                    cv.put("Hata", error);

                                    dbw = sqlTablolar.getWritableDatabase();
                                    dbw.beginTransactionNonExclusive();
                                    dbw.update("Dosya", cv, "Dosya_ID=?", new String[]{String.valueOf(dosyaId)});
                                    dbw.setTransactionSuccessful();
                                } catch (Exception updEx) {
                                    Log.e("DosyaGonderResim", "Hata yazılamadı: " + updEx.getMessage(), updEx);
                                } finally {
                                    if (dbw != null && dbw.inTransaction()) dbw.endTransaction();
                                    latch.countDown();
                                }
                            }
                        }
                );

                try {
                    // Returns false after 120 seconds without a countdown; on true, the callback
                    // has finished its list and database work before the loop goes on.
                    boolean completed = latch.await(120, TimeUnit.SECONDS);
                    if (!completed) {
                        // Winning the flag here means no callback has begun, so the timeout is
                        // recorded; a callback that starts later sees the flag taken.
                        if (yanitAlindi.compareAndSet(false, true)) {
                            hataListesi.add(new DosyaGonderHata(dosyaAciklama, "Zaman aşımı (upload yanıt vermedi)"));
                        } else {
                            // A callback already owns the file but has not counted down yet;
                            // waiting without a limit keeps it from touching the unsynchronized
                            // list after this method moves on or returns.
                            latch.await();
                        }
                    }
                } catch (InterruptedException ie) {
                    // Restoring the interrupt flag makes every later latch.await in the loop throw
                    // at once, so the remaining files are still uploaded but each is reported as
                    // interrupted.
                    Thread.currentThread().interrupt();
                    hataListesi.add(new DosyaGonderHata(dosyaAciklama, "İşlem kesildi: " + ie.getMessage()));
                }
            }

        } catch (Exception genelHata) {
            Log.e("DosyaGönder", "Genel hata: " + genelHata.getMessage(), genelHata);
            hataListesi.add(new DosyaGonderHata("Bilinmeyen", genelHata.getMessage()));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try { cursor.close(); } catch (Exception ignore) {}
            }
            // Closing the helper closes the database it handed out; a late onSuccess reopens it
            // through getWritableDatabase.
            try { sqlTablolar.close(); } catch (Exception ignore) {}
        }

        return hataListesi;
    }


    // Inner class, so each instance is tied to an outer MySqlGonder_v64; ResimGonderServis builds
    // the error log from these through toString.
    public class DosyaGonderHata {
        public String dosyaAciklama;
        public String hataMesaji;

        public DosyaGonderHata(String aciklama, String hata) {
            dosyaAciklama = aciklama;
            hataMesaji = hata;
        }

        @Override
        public String toString() {
            // For description "Fatura" and message "Zaman aşımı" this yields "❌ Fatura → Zaman
            // aşımı".
            return "❌ " + dosyaAciklama + " → " + hataMesaji;
        }
    }



    // Filled in by DosyaGonderResim; the id given to onSuccess is written into the Dosya row's
    // Cari_DosyaId column.
    public interface UploadCallback {
        void onSuccess(String message, int cariDosyaId);
        void onFailure(String error);
    }


    // Returns at once; the work runs on a new single-thread executor that shuts itself down after
    // its one task. The task sends each qualifying order's files in turn, bumps the error counter
    // when any file fails, and may queue a follow-up call for the last order handled. Errors are
    // only logged, never passed to the caller.
    public void ResimGonderServis() {
        Log.i(TAG, TAG + ">ResimGonderServis>SERVİS BAŞLATILDI!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");


        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Atomic holders because locals changed inside the loop must still be readable after
            // it; -1 and "" mean no order was handled, which skips step 2.
            final AtomicInteger lastEmirId = new AtomicInteger(-1);
            final AtomicReference<String> lastEmirTip = new AtomicReference<>("");

            // 1) Gönderilecek dosyaları bul
            try (SqlTablolar sqlTablolar = new SqlTablolar(con.getApplicationContext());
                 SQLiteDatabase db = sqlTablolar.getReadableDatabase();
                 Cursor src = db.rawQuery(
                         "SELECT d.EmirID, d.EmirTip, " +
                                 "gs.BilgileriGonder AS BilgileriGonder, d.Dosya_ID, d.HataSayi " +
                                 "FROM Dosya d LEFT JOIN GidenSonuc gs ON (d.EmirTip = gs.EmirTip AND d.EmirID = gs.EmirID) " +
                                 "WHERE d.OK = 0 AND gs.BilgileriGonder = 1 AND d.HataSayi <= 10 GROUP BY d.EmirTip, d.EmirID", null)) {

                // BilgileriGonder = 1 drops rows with no match in GidenSonuc, so the LEFT JOIN
                // acts as an inner join. GROUP BY yields one row per order, and its Dosya_ID and
                // HataSayi come from a single row of that group, so only that file's counter is
                // raised below. Once that file's HataSayi reaches 11 it no longer passes the
                // filter.
                if (!src.moveToFirst()) {
                    Log.i(TAG, TAG + ">ResimGonderServis>GÖNDERİLECEK RESİM YOK.");
                } else {
                    do {
                        String emirTip = src.getString(src.getColumnIndexOrThrow("EmirTip"));
                        int emirID = src.getInt(src.getColumnIndexOrThrow("EmirID"));
                        int dosyaID = src.getInt(src.getColumnIndexOrThrow("Dosya_ID"));
                        int hataSayi = src.getInt(src.getColumnIndexOrThrow("HataSayi"));

                        // Overwritten each pass, so after the loop these hold only the last order
                        // read.
                        lastEmirTip.set(emirTip);
                        lastEmirId.set(emirID);

                        // Dosya gönder
                        List<DosyaGonderHata> hatalar =
                                new MySqlGonder_v64(con.getApplicationContext())
                                        .DosyaGonderResim(con.getApplicationContext(), emirID, emirTip);

                        // DosyaGonderResim runs in a fresh instance, which also resets the static
                        // company value from the stored context.
                        if (hatalar.isEmpty()) {
                            Log.i(TAG, TAG + ">ResimGonderServis>RESİMLER GÖNDERİLDİ. EmirTip=" + emirTip + " EmirID=" + emirID);
                        } else {
                            // Hata sayısını artır
                            try {
                                SQLiteDatabase wdb = sqlTablolar.getWritableDatabase();
                                wdb.beginTransaction();
                                try {
                                    ContentValues cv = new ContentValues();
                                    // Based on the value read when the query ran; HataSayi 10
                                    // becomes 11, which no longer passes the HataSayi <= 10
                                    // filter.
                                    cv.put("HataSayi", hataSayi + 1);
                                    wdb.update("Dosya", cv, "Dosya_ID=?", new String[]{String.valueOf(dosyaID)});
                                    wdb.setTransactionSuccessful();
                                } finally {
                                    wdb.endTransaction();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "ResimGonderServis>Update Hatası: " + e.getMessage(), e);
                            }

                            // Hataları logla
                            StringBuilder sb = new StringBuilder();
                            sb.append("Gönderilemeyen fotoğraflar:\n");
                            for (DosyaGonderHata h : hatalar) {
                                sb.append(h).append('\n');
                            }
                            Log.e(TAG, "ResimGonderServis>FOTOĞRAF GÖNDERİLEMEDİ: Dosya_ID=" + dosyaID + "\n" + sb.toString());
                        }

                    } while (src.moveToNext());
                }

            } catch (Exception e) {
                Log.e(TAG, "ResimGonderServis>Sorgu Hatası: " + e.getMessage(), e);
            }

            // 2) Son emir işlemi
            try {
                // Only the last order handled is considered, and only when its type is "B";
                // earlier "B" orders in the same run get no follow-up.
                if ("B".equals(lastEmirTip.get()) && lastEmirId.get() != -1) {
                    servisFotoGonderJSON(lastEmirId.get(), lastEmirTip.get());
                }
            } catch (Exception e) {
                Log.e(TAG, "ResimGonderServis>servisFotoGonderJSON Hatası: " + e.getMessage(), e);
            }

            // 3) Bitiş logu UI thread’de
            mainHandler.post(() -> Log.i(TAG, TAG + ">ResimGonderServis>TAMAMLANDI."));

            // İşin bitince executor’u kapat
            executor.shutdown();
        });
    }


    // Checks whether the order has any uploaded, error-free file (Ok = 1, HataSayi = 0) whose
    // result is marked for sending. If it does, it queues a stored-procedure call through
    // JsonGonderEkle. The joined server file ids only gate that step; they are not included in the
    // queued command.
    private void servisFotoGonderJSON(int EmirID, String EmirTip) {

        String SQL;
        String GVeri;

        // Kontrol sorgusu: Dosya tablosunda gönderilecek kayıt yoksa işlem yapma
        SQL = "SELECT GROUP_CONCAT(d.Cari_DosyaId, ',') AS CariDosyaId " +
                "FROM Dosya d LEFT JOIN GidenSonuc gs ON (d.EmirTip = gs.EmirTip AND d.EmirID = gs.EmirID) " +
                "WHERE d.[Ok] = 1 AND d.EmirTip = ? AND d.EmirID = ? AND d.HataSayi = 0 AND gs.BilgileriGonder = 1";

        try (SqlTablolar sqlTBL = new SqlTablolar(con);
             SQLiteDatabase db = sqlTBL.getReadableDatabase();
             Cursor cursor = db.rawQuery(SQL, new String[]{EmirTip, String.valueOf(EmirID)})) {

            // An aggregate without GROUP BY always returns one row, so this branch is always
            // taken; with no matching file GROUP_CONCAT yields NULL, and the null check below
            // skips the queueing. Ids 12 and 15 give "12,15".
            if (cursor.moveToFirst()) {
                GVeri = cursor.getString(cursor.getColumnIndexOrThrow("CariDosyaId"));
            } else {
                GVeri = null; // hiç sonuç yoksa
            }

            if (GVeri != null && !GVeri.isEmpty()) {
                // The procedure name is qualified with the shared static company value.
                sqlTBL.JsonGonderEkle("J", "-1", null, "OK", "CALL " + sirket + ".mbl910_caridosya_setid('910')");
            }
        } catch (Exception e) {
            Log.e(TAG, "servisFotoGonderJSON>Sorgu Hatası: " + e.getMessage(), e);
        }
    }

    // Returns the integer after the first "=", so "Ok=12" gives 12 and "a=5=6" gives 5. Text with
    // no "=" or a non-numeric part lands in the catch and gives 0.
    private int VeriSplit(String Veri) {
        int SplitVeri;
        try {
            SplitVeri = Integer.parseInt(Veri.split("=")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            SplitVeri = 0;
            Log.e("(Ok=##) Split Try/Catch Hata:", Objects.requireNonNull(e.getMessage()));
        }
        return SplitVeri;
    }

    // Posts each unsent sy_JsonGonder row as form field "sy_json", one blocking request per row
    // and with no row limit. When the reply is exactly "1", it sets Ok to 1 with a timestamp and
    // sets Gonderildi to 2 on the sy_ParcaTalep rows with the same SyID. Any other reply leaves
    // both tables unchanged for a later retry.
    void sy_ParcaTalepGonderJSON(Context context) throws InterruptedException {

        SqlTablolar sqlTBL = new SqlTablolar(context);
        Cursor syCursor;
        PostHttp postHttp = new PostHttp(context);
        SQLiteDatabase dbg = sqlTBL.getReadableDatabase();
        String gidenJSON;
        String syID;

        // syJsonGonder Veri Sorgula

        syCursor = dbg.rawQuery("SELECT * FROM [sy_JsonGonder] WHERE [Ok] = 0", null);
        while (syCursor.moveToNext()) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            gidenJSON = syCursor.getString(syCursor.getColumnIndexOrThrow("GidenJSON"));
            syID = syCursor.getString(syCursor.getColumnIndexOrThrow("SyID"));

            nameValuePairs.add(new BasicNameValuePair("sy_json", gidenJSON));
            String PostSonuc = postHttp.httpPost(8, nameValuePairs);

            // Any reply containing "Hata" anywhere is skipped, which is broader than the
            // startsWith("Hata:") check in GidenJSON_Servis.
            if (!PostSonuc.contains("Hata")) {
                try {
                    if (PostSonuc.contentEquals("1")) {
                        SQLiteDatabase db = sqlTBL.getWritableDatabase();
                        ContentValues cV = new ContentValues();
                        cV.put("GonderTarih", TarihFormat.Now("yyyy-MM-dd HH:mm"));
                        cV.put("Ok", 1);
                        db.update("sy_JsonGonder", cV, "SyID = " + syID, null);

                        ContentValues cV2 = new ContentValues();
                        cV2.put("Gonderildi", 2);
                        // Both updates use the same SyID, so the part request is flagged only
                        // together with its JSON row; they run without a transaction, so a failure
                        // between them can leave one updated without the other.
                        db.update("sy_ParcaTalep", cV2, "SyID = " + syID, null);

                        if (db != dbg) db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        syCursor.close();
        dbg.close();
    }
}
