/*
 * Shows one stored photo whose file path, Dosya row ID and description arrive as Intent extras,
 * and lets the user either change the description or delete the photo. onCreate decodes the file
 * into the ImageView and closes the screen at once when the path is absent, the file does not
 * exist or it cannot be decoded. The back button writes a changed description to the Dosya table.
 * The delete button goes through silFotograf, which removes the table row and then the file. Both
 * actions set RESULT_OK before finishing so the calling screen can tell that something may have
 * changed.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;

import java.io.File;

public class OperasyonFotoAyrinti extends Activity {

    private static final String TAG = "OperasyonFotoAyrinti";

    ImageView imageView;
    EditText etFotoAciklama;
    String fotoYolu; // Bu, dosyanın fiziksel yolu olarak tutulacak
    int fotoID;      // Bu, Dosya tablosundaki PK ID'si olacak
    /**
     * Description as received; the back button compares the edited text against it to decide
     * whether an UPDATE is needed.
     */
    String fotoAciklama;
    Button btnSil, btnGeri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operasyon_foto_ayrinti);

        imageView = findViewById(R.id.imageview_operasyonfotoayrinti);
        btnSil = findViewById(R.id.operasyonfotoayrinti_btnsil);
        btnGeri = findViewById(R.id.operasyonfotoayrinti_btngeri);
        etFotoAciklama = findViewById(R.id.operasyonfotoayrinti_etfotoaciklama);

        Intent intent = getIntent();
        this.fotoYolu = intent.getStringExtra("fotoYolu");  // Fiziksel dosya yolu
        // Falls back to -1 when the extra is absent, so any later UPDATE or delete then targets
        // Dosya_ID -1.
        this.fotoID = intent.getIntExtra("fotoID", -1);   // Veritabanı ID'si
        this.fotoAciklama = intent.getStringExtra("fotoAciklama");
        etFotoAciklama.setText(this.fotoAciklama);

        // Caps the field at 100 characters; it is installed after setText, so it governs later
        // edits rather than the text just loaded.
        etFotoAciklama.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // Each failure branch below shows a Toast, logs the path and calls finish().
        if (fotoYolu != null) {
            File fotoDosyasi = new File(fotoYolu);
            if (fotoDosyasi.exists()) {
                // decodeFile reads the whole image at full size and yields null for content it
                // cannot decode, such as a non-image file.
                Bitmap bitmap = BitmapFactory.decodeFile(fotoDosyasi.getAbsolutePath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf dosyası çözümlenemedi.", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "BitmapFactory.decodeFile null döndü: " + fotoYolu);
                    finish();
                }
            } else {
                Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf dosyası bulunamadı: " + fotoYolu, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Fotoğraf dosyası mevcut değil: " + fotoYolu);
                finish();
            }
        } else {
            Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf yolu alınamadı", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Intent'ten 'fotoYolu' alınamadı.");
            finish();
        }

        // On failure the screen stays open so the user can retry or go back.
        btnSil.setOnClickListener(v -> {
            if (silFotograf(fotoID, fotoYolu)) { // fotoYolu da silFotograf'a gönderiliyor
                Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf silindi", Toast.LENGTH_SHORT).show();
                setResult(android.app.Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(OperasyonFotoAyrinti.this, "Silme başarısız", Toast.LENGTH_SHORT).show();
            }
        });

        btnGeri.setOnClickListener(v -> {
            // Trimmed before checking, so whitespace-only input counts as empty and blocks leaving
            // through this button.
            String yeniAciklama = etFotoAciklama.getText().toString().trim();
            if (yeniAciklama.isEmpty()) {
                Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf açıklaması boş bırakılamaz", Toast.LENGTH_SHORT).show();
                return;
            }
            // Comparison uses the trimmed text: an original of "Door" with typed "  Door " counts
            // as unchanged and skips the UPDATE.
            if (!yeniAciklama.contentEquals(fotoAciklama)) {
                SqlTablolar sqlTablo = new SqlTablolar(OperasyonFotoAyrinti.this);
                SQLiteDatabase db = sqlTablo.getWritableDatabase();
                try {
                    // Dosya tablosundaki açıklama sütunu güncellenir
                    db.execSQL("UPDATE Dosya SET DosyaAciklama = ? WHERE Dosya_ID = ?", new String[]{yeniAciklama, String.valueOf(fotoID)});
                    Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf açıklaması güncellendi", Toast.LENGTH_SHORT).show();
                    db.close();
                    setResult(android.app.Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OperasyonFotoAyrinti.this, "Fotoğraf açıklaması güncellenemedi HATA:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    db.close();
                }
            } else if (yeniAciklama.equals(fotoAciklama)) {
                setResult(android.app.Activity.RESULT_OK); // Değişiklik yoksa da OK dönebiliriz
                finish();
            }
        });
    }

    /**
     * Deletes the Dosya row with the given ID, then the file at the given path, and returns true
     * only when both steps count as successful. The file step runs whatever the row result was.
     * Example: row deleted and file already gone gives true && true = true; a fotoID that deletes
     * no rows gives false even if the file is removed.
     */
    private boolean silFotograf(int fotoVeritabaniID, String silinecekDosyaYolu) {
        boolean veritabanindanSilindi = false;
        // Starts true so that a null path or an already-missing file does not count as a failure;
        // only a failed File.delete() sets it false.
        boolean dosyadanSilindi = true; // Başlangıçta başarılı varsayalım, dosya olmayabilir

        SqlTablolar sqlTablo = new SqlTablolar(OperasyonFotoAyrinti.this);
        SQLiteDatabase db = sqlTablo.getWritableDatabase();
        try {
            // Dosya tablosundan ID ile silinir
            int deletedRows = db.delete("Dosya", "Dosya_ID=?", new String[]{String.valueOf(fotoVeritabaniID)});
            // Zero affected rows means no row had this ID, which counts as a database failure.
            if (deletedRows > 0) {
                veritabanindanSilindi = true;
            } else {
                Log.w(TAG, "Veritabanından fotoğraf silinemedi. Dosya_ID: " + fotoVeritabaniID);
            }
        } catch (Exception e) {
            veritabanindanSilindi = false;
            Log.e(TAG, "Veritabanı silme hatası", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        if (silinecekDosyaYolu != null) {
            File dosyaReferansi = new File(silinecekDosyaYolu);
            if (dosyaReferansi.exists()) {
                dosyadanSilindi = dosyaReferansi.delete();
                if (!dosyadanSilindi) {
                    Log.w(TAG, "Fiziksel dosya silinemedi: " + silinecekDosyaYolu);
                }
            } else {
                Log.w(TAG, "Silinecek fiziksel dosya bulunamadı: " + silinecekDosyaYolu);
                // Dosya zaten yoksa, bunu bir başarı olarak değerlendirebiliriz veya işlem yapmayabiliriz.
                // Bu senaryoda dosyadanSilindi zaten true.
            }
        } else{
            Log.w(TAG, "Silinecek dosya yolu null.");
        }


        // Her ikisi de başarılı olmalı.
        return veritabanindanSilindi && dosyadanSilindi;
    }
}
