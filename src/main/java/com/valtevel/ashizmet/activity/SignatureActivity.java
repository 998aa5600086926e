/*
 * Records a handwritten signature for the EmirTip and EmirId passed in the intent, saves it as a
 * transparent PNG in the app's external pictures folder, and replaces the matching row in the
 * Dosya table. onCreate maps EmirTip to a file-type code, then shows the newest stored signature
 * as a locked background. Clear removes that background, resets the flags and unlocks drawing.
 * Save then runs capture, file write and database replacement in that order, each step stopping on
 * failure. The imzaFile and imzaUri fields are set by the write step, and the database step reads
 * imzaFile.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.global.glo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SignatureActivity extends AppCompatActivity {

    private static final String TAG = "SignatureActivity>";

    /**
     * Used as the DosyaTipi value in every query and insert on Dosya. A negative value means
     * EmirTip was not recognised, and onCreate closes the screen.
     */
    private int DOSYA_TIPI_IMZA; // Açılışta EmirTip'e göre atanacak

    private final Context con = this;

    private String emirTip;
    private int emirId;
    /**
     * Null when the TesisId extra is missing or 0, so replaceSignatureRecord falls back to
     * glo.getTesisID.
     */
    private Integer tesisId;

    private SignatureView signatureView;
    private Button btnClear, btnSave, btnCancel;

    /**
     * Assigned by writeSignatureToFileProvider and read by replaceSignatureRecord. The Save
     * handler deletes it if the database step fails.
     */
    private File imzaFile;
    private Uri imzaUri;
    /**
     * True only while a stored signature is shown. In that state Save can finish with RESULT_OK
     * even though nothing new was drawn.
     */
    private boolean imzaYuklu = false;

    private File mevcutImzaFile;
    private String existingSignaturePath = null; // Yüklenen mevcut imzanın yolu

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imza_ekran);

        emirTip = getIntent().getStringExtra("EmirTip");
        emirId = getIntent().getIntExtra("EmirId", 0);
        int tesisParam = getIntent().getIntExtra("TesisId", 0);
        // An extra of 0 is treated the same as a missing one.
        tesisId = tesisParam == 0 ? null : tesisParam;

        DOSYA_TIPI_IMZA = dosyaTipiBelirle();
        // This returns before the views are looked up, so no listeners are ever attached for an
        // unknown EmirTip.
        if (DOSYA_TIPI_IMZA < 0) {
            Toast.makeText(this, "Geçersiz EmirTip: " + emirTip, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        signatureView = findViewById(R.id.signatureView);
        btnClear = findViewById(R.id.btnClear);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);

        // Varsa mevcut imzayı arka plan olarak göster ve kilitle
        loadExistingSignatureIfAny();

        // Kilitliyken yeni çizim denenirse uyar
        signatureView.setOnAttemptDrawWhileReadOnlyListener(() -> {
            // SignatureView calls this when the user touches it while it is read-only, that is,
            // while a loaded signature is being shown.
            new AlertDialog.Builder(con)
                    .setTitle("Uyarı")
                    .setMessage("Yeni imza atabilmek için önce 'Temizle' tuşuna basınız.")
                    .setPositiveButton("Tamam", null)
                    .show();
        });

        btnClear.setOnClickListener(v -> {
            // Arka planı kaldır, kilidi aç ve çizimi temizle
            signatureView.setBackground(null);
            // The bitmap drawable from loadExistingSignatureIfAny is dropped, so the old signature
            // is no longer visible or saved.
            signatureView.setBackgroundColor(Color.WHITE);

            // ÖNEMLİ: Yükleme izi kalmasın
            existingSignaturePath = null;
            // Once cleared, a Save with no stroke is rejected as empty instead of keeping the old
            // record.
            imzaYuklu = false;

            signatureView.clear();
            signatureView.setReadOnly(false);
            Toast.makeText(con, "Alan temizlendi. Yeni imza atabilirsiniz.", Toast.LENGTH_SHORT).show();
        });

        btnCancel.setOnClickListener(v -> finish());

        btnSave.setOnClickListener(v -> {
            // Yeni çizim yoksa:
            if (!signatureView.hasStroke()) {
                // With no new stroke, the outcome depends only on whether a stored signature was
                // loaded. If it was, the stored file and row stay untouched.
                if (!imzaYuklu) {
                    Toast.makeText(this, "İmza boş—lütfen ekrana çiziniz.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mevcut imza varsa ve yeni çizim yok: aynı dosya kalacak; sadece çık
                setResult(RESULT_OK);
                finish();
                return;
            }

            // Yeni imza kaydet (şeffaf PNG)
            Bitmap bitmap = captureSignatureBitmapTransparent();
            if (bitmap == null) {
                Toast.makeText(this, "İmza görüntüsü alınamadı!", Toast.LENGTH_LONG).show();
                return;
            }
            if (!writeSignatureToFileProvider(bitmap)) {
                Toast.makeText(this, "İmza dosyası yazılamadı!", Toast.LENGTH_LONG).show();
                return;
            }
            if (!replaceSignatureRecord()) {
                Toast.makeText(this, "İmza veritabanına yazılamadı!", Toast.LENGTH_LONG).show();
                // The failed transaction rolled back, so the old row and old files remain. Only
                // the PNG just written is removed.
                safeDeleteFileIfExists(imzaFile);
                return;
            }
            Toast.makeText(this, "İmza kaydedildi:\n" + (imzaFile != null ? imzaFile.getAbsolutePath() : "(yok)"), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        });
    }

    private int dosyaTipiBelirle() {
        // For example, "B" gives 94. Any other value, including null, gives -1.
        if ("A".equals(emirTip)) return 84;
        if ("B".equals(emirTip)) return 94;
        if ("I".equals(emirTip)) return 104;
        return -1;
    }

    private Bitmap captureSignatureBitmapTransparent() {
        int w = signatureView.getWidth();
        int h = signatureView.getHeight();
        // The view may not be laid out yet. In that case a fixed 1080x600 canvas is used instead.
        if (w <= 0 || h <= 0) {
            w = 1080;
            h = 600;
        }
        try {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.TRANSPARENT);

            // Arka planı canvas’a çizme; yalnızca çizgileri yakala
            Drawable bg = signatureView.getBackground();
            // The background is removed for the duration of draw, so the white fill or the loaded
            // signature is not included in the PNG. It is put back right after.
            signatureView.setBackground(null);
            signatureView.draw(canvas);
            signatureView.setBackground(bg);

            return bmp;
        } catch (Exception e) {
            Log.e(TAG, "captureSignatureBitmapTransparent> Hata: " + e.getMessage());
            return null;
        }
    }

    private boolean writeSignatureToFileProvider(Bitmap bitmap) {
        try {
            File picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir returns null when shared storage is not available.
            if (picDir == null) return false;

            File imzaDir = new File(picDir, "Imzalar");
            if (!imzaDir.exists() && !imzaDir.mkdirs()) return false;

            String tarihStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            imzaFile = new File(imzaDir, "IMZA_" + tarihStr + ".png");

            try (OutputStream os = new FileOutputStream(imzaFile)) {
                // PNG is lossless, so the quality value of 100 has no effect. A false return means
                // nothing usable was written.
                boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                if (!ok) return false;
                os.flush();
            }
            // The authority must match a provider declared for this package. If the path is not
            // covered by that provider, an exception is thrown, and the catch below turns it into
            // false.
            imzaUri = FileProvider.getUriForFile(con,
                    getPackageName() + ".provider",
                    imzaFile);

            // This asks the media scanner to index the new file. It runs asynchronously and its
            // result is not awaited.
            MediaScannerConnection.scanFile(con,
                    new String[]{imzaFile.getAbsolutePath()},
                    new String[]{"image/png"}, null);

            return imzaUri != null;

        } catch (Exception e) {
            Log.e(TAG, "writeSignatureToFileProvider> " + e.getMessage());
            return false;
        }
    }

    private void loadExistingSignatureIfAny() {
        SqlTablolar sqlTablo = new SqlTablolar(con);
        try (SQLiteDatabase c = sqlTablo.getReadableDatabase()) {

            // LIMIT 1 means at most one stored signature is considered.
            String sql = "SELECT Dosya FROM Dosya WHERE EmirID=? AND EmirTip=? AND DosyaTipi=? ORDER BY Tarih DESC LIMIT 1";
            String[] args = new String[]{String.valueOf(emirId), emirTip, String.valueOf(DOSYA_TIPI_IMZA)};

            try (Cursor cur = c.rawQuery(sql, args)) {
                if (cur.moveToFirst()) {
                    String path = cur.getString(0);
                    if (path != null && new File(path).exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        // The stored PNG is transparent, so it is flattened onto white to appear
                        // as a visible background.
                        Bitmap flat = composeOnWhite(bmp); // saydamı beyaz zemine indir
                        if (flat != null) {
                            existingSignaturePath = path;       // varolan imza yolu
                            signatureView.setBackground(new BitmapDrawable(getResources(), flat));
                            // The view stays read-only until Clear unlocks it.
                            signatureView.setReadOnly(true);
                            imzaYuklu = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read or decode failure is only logged. The view then stays empty and editable.
            Log.e(TAG, "loadExistingSignatureIfAny> " + e.getMessage());
        }
    }

    private Bitmap composeOnWhite(Bitmap src) {
        if (src == null) return null;
        // The output is the same size as the source, with the source drawn at 0,0 over an opaque
        // white fill.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawColor(Color.WHITE);
        c.drawBitmap(src, 0, 0, null);
        return out;
    }

    /**
     * The old paths are collected, the old rows deleted and the new row inserted, all in one
     * transaction. The old files are deleted only after the insert succeeds. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back the delete.
     */
    private boolean replaceSignatureRecord() {
        if (imzaFile == null) return false;
        SqlTablolar sqlTablo = new SqlTablolar(con);
        try (SQLiteDatabase c = sqlTablo.getWritableDatabase()) {
            c.beginTransaction();
            try {
                // Eski imza dosyalarını bul
                ArrayList<String> eskiler = new ArrayList<>();
                String where = "EmirID=? AND EmirTip=? AND DosyaTipi=?";
                String[] args = new String[]{String.valueOf(emirId), emirTip, String.valueOf(DOSYA_TIPI_IMZA)};
                try (Cursor cur = c.rawQuery("SELECT Dosya FROM Dosya WHERE " + where, args)) {
                    while (cur.moveToNext()) eskiler.add(cur.getString(0));
                }

                // DB’den sil
                c.delete("Dosya", where, args);

                // Yeniyi ekle
                ContentValues cv = new ContentValues();
                // ArzBkmID gets emirId only when EmirTip is "A" in any case; otherwise it gets
                // -99.
                cv.put("ArzBkmID", "A".equalsIgnoreCase(emirTip) ? emirId : -99);
                cv.put("EmirID", emirId);
                cv.put("EmirTip", emirTip);
                cv.put("TesisID", tesisId != null ? tesisId : glo.getTesisID(con));
                cv.put("DosyaTipi", DOSYA_TIPI_IMZA);
                cv.put("Tarih", TarihFormat.Now("dd.MM.yyyy HH:mm:ss"));
                cv.put("Dosya", imzaFile.getAbsolutePath());
                cv.put("DosyaAciklama", "İmza");
                cv.put("Gonderilecek", 1);
                cv.put("Ok", 0);

                long id = c.insert("Dosya", null, cv);
                // Turning a failed insert into an exception sends control to the catch, so the
                // transaction is rolled back instead of committed.
                if (id == -1) throw new RuntimeException("Insert başarısız");

                // Dosyaları sil
                for (String p : eskiler) {
                    safeDeleteFileIfExists(new File(p));
                }

                c.setTransactionSuccessful();
                return true;
            } finally {
                c.endTransaction();
            }
        } catch (Exception e) {
            Log.e(TAG, "replaceSignatureRecord> " + e.getMessage());
            return false;
        }
    }

    private void safeDeleteFileIfExists(File f) {
        // A null or missing file is skipped, and the result of delete is ignored.
        if (f == null || !f.exists()) return;
        try {
            f.delete();
        } catch (Exception ignored) {
        }
    }
}
