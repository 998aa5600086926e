/*
 * Shows the facility and its contact person for the facility ID held in glo, and saves edits to
 * the contact fields. AsansorBilgisiAl reads a row from vw_Tesis, fills the views, stores tesisID
 * and cariID, and takes the first snapshot of the editable fields. The save button takes a second
 * snapshot and updates the Cari row for cariID. Only when the two snapshots differ does it build a
 * CALL statement and pass it to JsonGonderEkle on the sqltablo field set during loading. A null
 * message from that path closes the screen; any other message is shown as a toast.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.Locale;

public class AsansorSorumlusu extends AppCompatActivity {

    Context con = this;

    // Veritabanı nesnesi
    SqlTablolar sqltablo;

    // Veritabanı için kullanılan ortak nesneler değişkenleri ***********
    String ilkRecDurum = null;
    /**
     * Snapshots of the editable fields: ilkRecDurum is taken after loading and this one on save.
     * Comparing them decides whether the change is sent on.
     */
    String sonRecDurum = null;
    /**
     * Set from the loaded vw_Tesis row. cariID selects the Cari row that saving updates and is
     * also the second argument of the procedure call.
     */
    int tesisID, cariID;

    //Arayüzde kullanılan Değişkenler
    TextView tvBolge, tvAsansorAdi, tvGarantiTarihi;
    EditText etAsansorAdres, etYetkili, etYUnvan, etYDepartman, etYKat, etYDaire, etYTelefon, etYCep, etYFaks, etYEPosta, etGorevliAdi, etGorevliTel, etGorevliCep;
    Button btKaydet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asansor_sorumlu);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, AsansorSorumlusu.class.getName()));

        //Arayüzdeki Nesneleri Define Ediyoruz
        tvBolge = findViewById(R.id.tvbolge_asnsorumlu);
        tvAsansorAdi = findViewById(R.id.tvasnadi_asnsorumlu);
        tvGarantiTarihi = findViewById(R.id.tvgarantitrh_asnsorumlu);
        etAsansorAdres = findViewById(R.id.etadres_asnsorumlu);
        // The address is only displayed; it is not among the saved values.
        etAsansorAdres.setEnabled(false);

        etYetkili = findViewById(R.id.etyadi_asnsorumlu);
        etYUnvan = findViewById(R.id.etyunvan_asnsorumlu);
        etYDepartman = findViewById(R.id.etydepartman_asnsorumlu);
        etYKat = findViewById(R.id.etykat_asnsorumlu);
        etYDaire = findViewById(R.id.etydaire_asnsorumlu);
        etYTelefon = findViewById(R.id.etytelefon_asnsorumlu);
        etYCep = findViewById(R.id.etycep_asnsorumlu);
        etYEPosta = findViewById(R.id.etyposta_asnsorumlu);
        etYFaks = findViewById(R.id.etyfaks_asnsorumlu);
        etGorevliAdi = findViewById(R.id.etgadi_asnsorumlu);
        etGorevliCep = findViewById(R.id.etgceptel_asnsorumlu);
        etGorevliTel = findViewById(R.id.etgtel_asnsorumlu);

        btKaydet = findViewById(R.id.btnkaydet_asnsorumlu);

        btKaydet.setOnClickListener(v -> {
            String HataMesaji = null;
            // Taken before the fields are read below, so the snapshot holds the same text that is
            // written to Cari.
            UpdateKontrolu(2);
            SqlTablolar sqltablo = new SqlTablolar(getApplicationContext());
            SQLiteDatabase db = sqltablo.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("Yetkili", etYetkili.getText().toString().trim());
            cv.put("YUnvan", etYUnvan.getText().toString().trim());
            cv.put("YDepartman", etYDepartman.getText().toString().trim());
            cv.put("YKat", etYKat.getText().toString().trim());
            cv.put("YDaire", etYDaire.getText().toString().trim());
            cv.put("YTelefon", etYTelefon.getText().toString().trim());
            cv.put("YCep", etYCep.getText().toString().trim());
            cv.put("YFaks", etYFaks.getText().toString().trim());
            cv.put("YEposta", etYEPosta.getText().toString().trim().toLowerCase(Locale.ROOT));
            try {
                // Writes to the Cari table, keyed by the cariID read during loading, not to
                // vw_Tesis.
                String VTWhereWth = " CariID = " + cariID;

                db.update("Cari", cv, VTWhereWth, null);
                db.close();
                // Unchanged fields skip the send; the local update above has already run either
                // way.
                if (!(ilkRecDurum).equals(sonRecDurum)) {
                    HataMesaji = CariGonderJSON(cv);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                HataMesaji = "AsansorBilgi>btKaydet.setOnClickListener Hata: " + ex.getMessage();
            }
            // HataMesaji stays null when no exception occurred and either nothing was sent or
            // JsonGonderEkle returned null. Only then does the screen close.
            if (HataMesaji != null) {
                Toast.makeText(con, HataMesaji, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(con, getString(R.string.BilgilerKaydedildi), Toast.LENGTH_SHORT).show();
                AsansorSorumlusu.this.finish();
            }
        });

        AsansorBilgisiAl();
    }

    /**
     * Builds the call text with the value from glo.getSirket as the prefix before the procedure
     * name, followed by the contact values in a fixed order, each quoted through sqlMetin. It
     * passes the text to JsonGonderEkle and returns that call's result.
     */
    protected String CariGonderJSON(ContentValues cv) {

        String SirketID = glo.getSirket(con);
        String vt_sql = "CALL " + SirketID + ".mbl64_gonder_cari('64'," +
                "'" + cariID + "'," +
                "'" + sqlMetin(cv.getAsString("Yetkili")) + "'," +
                "'" + sqlMetin(cv.getAsString("YUnvan")) + "'," +
                "'" + sqlMetin(cv.getAsString("YDepartman")) + "'," +
                "'" + sqlMetin(cv.getAsString("YKat")) + "'," +
                "'" + sqlMetin(cv.getAsString("YDaire")) + "'," +
                "'" + sqlMetin(cv.getAsString("YTelefon")) + "'," +
                "'" + sqlMetin(cv.getAsString("YCep")) + "'," +
                "'" + sqlMetin(cv.getAsString("YFaks")) + "'," +
                "'" + sqlMetin(cv.getAsString("YEposta")) + "')";

        // Uses the sqltablo field created in AsansorBilgisiAl, not the local one declared in the
        // save handler.
        return sqltablo.JsonGonderEkle("J", "-1", "cari", "OK", vt_sql);
    }

    /**
     * Escapes text for a single-quoted SQL literal by doubling backslashes and quotes: it's
     * becomes it''s and a\b becomes a\\b. A null value yields the text null, which the caller
     * still wraps in quotes.
     */
    private static String sqlMetin(String deger) {
        if (deger == null) {
            return "null";
        }
        return deger.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads a column as trimmed text and turns a null column into an empty string, so setText gets
     * an empty field rather than null.
     */
    private static String kolonMetin(Cursor c, String kolon) {
        String deger = c.getString(c.getColumnIndexOrThrow(kolon));
        return deger == null ? "" : deger.trim();
    }

    // Each field is prefixed with its length, so moving text between fields changes the state.
    private static String kisim(EditText et) {
        // With "ab" and "c" the state is "2:ab1:c", while "a" and "bc" give "1:a2:bc"; plain
        // concatenation would make both "abc".
        String deger = et.getText().toString().trim();
        return deger.length() + ":" + deger;
    }

    private void AsansorBilgisiAl() {
        sqltablo = new SqlTablolar(this);
        SQLiteDatabase db = sqltablo.getReadableDatabase();
        // Looks up the facility by glo.getTesisID. If several rows match, the last one's values
        // remain; if none match, the views are left unchanged and cariID stays 0.
        String sql_client = "SELECT * FROM vw_Tesis WHERE TesisID = " + glo.getTesisID(con);
        Cursor c = db.rawQuery(sql_client, null);

        while (c.moveToNext()) {
            tesisID = c.getInt(c.getColumnIndexOrThrow("TesisID"));
            cariID = c.getInt(c.getColumnIndexOrThrow("CariID"));
            tvBolge.setText(kolonMetin(c, "Bolge"));
            tvAsansorAdi.setText(kolonMetin(c, "AsansorAd"));
            etAsansorAdres.setText(kolonMetin(c, "Adres"));

            etYetkili.setText(kolonMetin(c, "Yetkili"));
            etYUnvan.setText(c.getString(c.getColumnIndexOrThrow("YUnvan")));
            etYDepartman.setText(c.getString(c.getColumnIndexOrThrow("YDepartman")));
            etYKat.setText(kolonMetin(c, "YKat"));
            etYDaire.setText(kolonMetin(c, "YDaire"));
            etYTelefon.setText(kolonMetin(c, "YTelefon"));
            etYCep.setText(kolonMetin(c, "YCep"));
            etYEPosta.setText(kolonMetin(c, "YEposta"));
            etYFaks.setText(kolonMetin(c, "YFaks"));
        }

        // The first snapshot is taken after the fields are filled, so it reflects the stored
        // values as displayed.
        UpdateKontrolu(1);

        db.close();
        c.close();
    }

    /**
     * Durum 1 stores the load-time snapshot and any other value stores the save-time snapshot.
     * Both cover the same nine fields in the same order, so they are equal exactly when every
     * trimmed field text is the same.
     */
    private void UpdateKontrolu(int Durum) {
        String RecDurum = kisim(etYetkili) + kisim(etYUnvan) + kisim(etYDepartman) + kisim(etYKat) + kisim(etYDaire) +
                kisim(etYTelefon) + kisim(etYCep) + kisim(etYFaks) + kisim(etYEPosta);
        switch (Durum) {
            case 1: {
                ilkRecDurum = RecDurum.intern();
                break;
            }
            default: {
                sonRecDurum = RecDurum.intern();
                break;
            }
        }
    }
}
