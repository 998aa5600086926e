/*
 * Edits one TesisOzellikDetay row against the local SQLite database: the row for the passed
 * KriterID and the TesisID from glo. Loading reads that row, fills the spMarka, spModel and
 * spDetay pickers and the text fields from it, and then records a fingerprint of the form. Saving
 * and pressing back both take a second fingerprint and act only when the two differ. A save writes
 * the row through sqlTablo.UpdateOrInsert and passes a CALL statement for a remote stored
 * procedure to sqlTablo.JsonGonderEkle. Picking an entry in spMarka rebuilds spModel from the
 * TesisOzellikModel rows of that MarkaID.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellikDetay extends AppCompatActivity {

    Context con = this;
    SqlTablolar sqlTablo;

    TextView tvKriterAdi;
    EditText etDetay, etSertifikaNo, etSeriNo,etIzlemeNo;
    Spinner spMarka, spModel, spDetay;
    LinearLayout llyDetayEdit, llyDetaySpin, llyKompanentListesi;
    Button btnKaydet;

    /**
     * detayID holds the DetayID column and detay_ID the Detay_ID column of the loaded row. Both
     * stay -1 when no row exists for this KriterID and TesisID, and detay_ID is read back after
     * the first save of such a row.
     */
    int kriterID = 0, grupID = 0, detayID = -1, detay_ID = -1;
    /**
     * When degerlerList is non-empty, the value is picked from spDetay; otherwise it is typed into
     * etDetay. The MarkaID and ModelID default to "0", which matches the blank first entry of each
     * picker, so a missing row preselects that blank entry.
     */
    String degerlerList = null, kriterAdi = "-", detayMarkaID = "0", detayModelID = "0", detay = "";


    /**
     * Each name list runs parallel to its ID list, and index 0 of both is the blank entry with ID
     * "0". A spinner position therefore indexes both lists directly; listDegerler needs no ID list
     * because its entries are stored as they are.
     */
    List<String> listmarka, listmodel, listmarkaID, listmodelID, listDegerler;

    /**
     * ilkRecDurum is taken once, after loading; sonRecDurum is retaken on every save or back
     * press.
     */
    String ilkRecDurum = null, sonRecDurum = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesis_ozellik_detay);
        // Thread.setDefaultUncaughtExceptionHandler sets the handler for the whole process, not
        // only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, this.getClass().getName()));


        sqlTablo = new SqlTablolar(con);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            grupID = extras.getInt("GrupID");
            // KriterID must arrive as a numeric String extra, while GrupID arrives as an int,
            // which matches what TesisTeknikOzellikKriter puts in.
            kriterID = Integer.parseInt(extras.getString("KriterID"));
            kriterAdi = extras.getString("KriterAdi");
        }

        tvKriterAdi = findViewById(R.id.tvkriteradi_tesisozellik_detay);

        etDetay = findViewById(R.id.etdetay_tesisozellik_detay);
        etSertifikaNo = findViewById(R.id.etsertifikano_tesisozellik_detay);
        etSeriNo = findViewById(R.id.etserino_tesisozellik_detay);
        etIzlemeNo = findViewById(R.id.etakrediteno_tesisozellik_detay);

        spMarka = findViewById(R.id.spmarka_tesisozellik_detay);
        spModel = findViewById(R.id.spmodel_tesisozellik_detay);
        spDetay = findViewById(R.id.spdetay_tesisozellik_detay);

        llyDetayEdit = findViewById(R.id.lly_detayedit_tesisozellik_detay);
        llyDetaySpin = findViewById(R.id.lly_detayspin_tesisozellik_detay);

        llyKompanentListesi = findViewById(R.id.lly_kompanentlistesi);

        btnKaydet = findViewById(R.id.btnkaydet_tesisozellik_detay);

        tvKriterAdi.setText(kriterAdi);

        // Must run before the save and back handlers, because they index the ID lists and compare
        // against the fingerprint this call records.
        TesisOzellikDetayBilgisiniAl();

        spMarka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes listmarkaID because MarkaSpinnerDoldur builds both lists in
                // the same order. ModelSpinnerDoldur still preselects the loaded detayModelID if
                // the new MarkaID offers it, and otherwise the blank entry.
                detayMarkaID = listmarkaID.get(i);
                ModelSpinnerDoldur();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnKaydet.setOnClickListener(view -> {
            // Refreshes sonRecDurum; when the form text equals its state right after loading,
            // nothing is written or sent.
            UpdateKontrolu(2);
            if (!ilkRecDurum.equals(sonRecDurum)) {
                ContentValues cv = new ContentValues();

                // DetayID keeps the value read at load time, which is -1 when no row existed.
                cv.put("DetayID", detayID);
                cv.put("TesisID", glo.getTesisID(con));
                cv.put("KriterID", kriterID);
                // Position 0 of either picker stores "0".
                cv.put("ModelID", listmodelID.get(spModel.getSelectedItemPosition()));
                cv.put("MarkaID", listmarkaID.get(spMarka.getSelectedItemPosition()));
                // This is the same non-empty test DetaySpinnerDoldur used to choose between picker
                // and text field, so the value comes from whichever one is visible.
                if (degerlerList != null && degerlerList.length() != 0) {
                    cv.put("Detay", listDegerler.get(spDetay.getSelectedItemPosition()));
                } else {
                    cv.put("Detay", etDetay.getText().toString().trim());
                }
                cv.put("SeriNo", etSeriNo.getText().toString().trim());
                cv.put("SertifikaNo", etSertifikaNo.getText().toString().trim());
                cv.put("IzlemeNo", etIzlemeNo.getText().toString().trim());

                sqlTablo.UpdateOrInsert(cv, "TesisOzellikDetay", "DetayID", "KriterID = " + kriterID);
                Toast.makeText(con, getString(R.string.YapilanDegisikliklerKaydedildiVeGonderildi), Toast.LENGTH_LONG).show();


                // Only when no row existed at load time: takes Detay_ID from the last row the
                // query returns for this KriterID.
                if (detay_ID == -1) {
                    SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
                    Cursor c = sqLiteDatabase.rawQuery(" SELECT *  FROM TesisOzellikDetay  WHERE KriterID = " + kriterID, null);
                    if (c != null) {
                        c.moveToLast();
                        detay_ID = (c.getInt(c.getColumnIndexOrThrow("Detay_ID")));
                    }
                    c.close();
                }

                // sp_param1 prefixes the procedure name rather than being passed as an argument.
                String sp_param1 = glo.getSirket(con);
                String sp_param2 = "64";
                String sp_param3 = String.valueOf(detayID);
                String sp_param4 = String.valueOf(glo.getTesisID(con));
                String sp_param5 = String.valueOf(kriterID);
                // The MarkaID comes from detayMarkaID, last set by the spMarka listener. The
                // ModelID is read back from cv, where it was put as a String; getAsInteger
                // converts it to a number.
                String sp_param6 = detayMarkaID;
                String sp_param7 = String.valueOf(cv.getAsInteger("ModelID"));
                // These values are escaped because each is wrapped in single quotes below.
                String sp_param8 = sqlMetinKacis(cv.getAsString("Detay"));
                String sp_param9 = sqlMetinKacis(cv.getAsString("SeriNo"));
                String sp_param10 = sqlMetinKacis(cv.getAsString("SertifikaNo"));
                String sp_param11 = sqlMetinKacis(cv.getAsString("IzlemeNo"));

                // Every argument, the numeric IDs included, is quoted as a string literal; for
                // example, detayID -1 and kriterID 12 appear as '-1' and '12'.
                String sql = "CALL " + sp_param1 + ".mbl64_gonder_tesis_ozellik_detay(" +
                        "'" + sp_param2 + "'," +
                        "'" + sp_param3 + "'," +
                        "'" + sp_param4 + "'," +
                        "'" + sp_param5 + "'," +
                        "'" + sp_param6 + "'," +
                        "'" + sp_param7 + "'," +
                        "'" + sp_param8 + "'," +
                        "'" + sp_param9 + "'," +
                        "'" + sp_param10 + "'," +
                        "'" + sp_param11 + "');";

                sqlTablo.JsonGonderEkle("J", "-1", "tesis_ozellik_detay", "OK", sql);

                // Closes through finish rather than onBackPressed, so no discard prompt follows a
                // save.
                finish();
            }
        });
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before each quote
     * is not doubled again: a'b becomes a\'b, and a\b becomes a\\b. Null is returned unchanged.
     */
    private static String sqlMetinKacis(String deger) {
        if (deger == null) return null;
        return deger.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Rebuilds spModel for the MarkaID in detayMarkaID. Position 0 is a blank entry with ID "0",
     * followed by the models in query order, and the entry whose ID equals detayModelID is
     * selected. For example, models with IDs 7 and 9 give IDs ["0","7","9"], and detayModelID "9"
     * selects position 2; with no match, position 0 is selected.
     */
    protected void ModelSpinnerDoldur() {
        listmodel = new ArrayList<>();
        listmodelID = new ArrayList<>();
        listmodelID.add("0");
        int selectID = 0, i = 1;
        listmodel.add(0, "");

        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(" SELECT *  FROM TesisOzellikModel  WHERE " +
                "MarkaID = " + detayMarkaID, null);
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndexOrThrow("ModelID"));
            listmodel.add(i, c.getString(c.getColumnIndexOrThrow("ModelAdi")));
            listmodelID.add(id);
            if (detayModelID.contentEquals(listmodelID.get(i))) selectID = i;
            i++;
        }
        sqLiteDatabase.close();
        c.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listmodel);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spModel.setAdapter(dataAdapter);
        spModel.setSelection(selectID);
    }

    /**
     * Follows the same scheme as ModelSpinnerDoldur, listing TesisOzellikMarka rows of grupID and
     * preselecting detayMarkaID. The listmarkaID it builds is what the spMarka listener and the
     * save handler index into.
     */
    private void MarkaSpinnerDoldur() {
        listmarka = new ArrayList<>();
        listmarkaID = new ArrayList<>();
        listmarkaID.add("0");
        int selectID = 0, i = 1;
        listmarka.add(0, "");

        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(" SELECT *  FROM TesisOzellikMarka  WHERE " +
                "GrupID = " + grupID, null);
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndexOrThrow("MarkaID"));
            listmarka.add(i, c.getString(c.getColumnIndexOrThrow("MarkaAdi")));
            listmarkaID.add(id);
            if (detayMarkaID.contentEquals(listmarkaID.get(i))) selectID = i;
            i++;
        }
        sqLiteDatabase.close();
        c.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listmarka);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMarka.setAdapter(dataAdapter);
        spMarka.setSelection(selectID);
    }

    /**
     * Reads DegerlerList of this KriterID and chooses between the spDetay picker and the etDetay
     * text field for the value.
     */
    private void DetaySpinnerDoldur() {
        listDegerler = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(" SELECT tk.[DegerlerList]  " +
                " FROM TesisOzellikKriter tk  " +
                " WHERE tk.[KriterID] = " + kriterID, null);
        // If several rows match, the value of the last one is kept.
        while (c.moveToNext()) {
            degerlerList = c.getString(c.getColumnIndexOrThrow("DegerlerList"));
        }
        c.close();
        sqLiteDatabase.close();

        int selectID = 0, i = 0;

        if (degerlerList != null && degerlerList.length() != 0) {
            llyDetayEdit.setVisibility(View.GONE);
            llyDetaySpin.setVisibility(View.VISIBLE);
            // A leading pipe makes split produce an empty first item, which gives spDetay a blank
            // position 0 that stays selected when detay matches no item. For example, "A|B"
            // becomes "|A|B" and yields ["", "A", "B"]; the pipe is escaped because split takes a
            // regular expression.
            degerlerList = "|" + degerlerList;
            try {
                String[] items = degerlerList.split("\\|");
                for (String item : items) {
                    listDegerler.add(i, item);
                    if (detay.contentEquals(item))
                        selectID = i;
                    i++;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("(TesisTekOzellik>DetaySpinnerDoldur) Split Try/Catch Hata:", "" + e.getMessage());

            }
        } else {
            llyDetaySpin.setVisibility(View.GONE);
            llyDetayEdit.setVisibility(View.VISIBLE);
            // etDetay is filled only in text mode; in picker mode the stored value shows through
            // the selected item.
            etDetay.setText(detay);
        }

        // In text mode the adapter gets an empty list, which leaves the hidden spDetay empty.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listDegerler);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDetay.setAdapter(dataAdapter);
        spDetay.setSelection(selectID);
    }

    /**
     * Loads the row for this KriterID and TesisID into fields and views, then fills the three
     * pickers and records the first fingerprint. The fillers preselect from detayMarkaID,
     * detayModelID and detay set here. UpdateKontrolu(1) comes last so that the fingerprint
     * reflects the filled pickers.
     */
    private void TesisOzellikDetayBilgisiniAl() {
        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();

        listDegerler = new ArrayList<>();

        String sql = " SELECT td.Detay_ID, td.DetayID, td.TesisID, td.MarkaID, td.ModelID, td.Detay, td.[SeriNo], td.[SertifikaNo], td.[IzlemeNo], tk.[Ce], tk.[Sira], td.[KriterID], tk.[DegerlerList] " +
                " FROM TesisOzellikDetay td " +
                " LEFT JOIN TesisOzellikKriter tk ON tk.[KriterID] = td.[KriterID] " +
                " WHERE td.[KriterID] = " + kriterID + " AND td.[TesisID] = " + glo.getTesisID(con);

        Log.w("TesisTeknikOzellikDetay>TesisOzellikDetayBilgisiniAl>sql=", sql);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        int isCe = 0;
        // When no row matches, the loop does not run: the IDs stay -1, MarkaID and ModelID stay
        // "0", and isCe stays 0. With several rows, the values of the last one remain.
        while (c.moveToNext()) {
            detay_ID = (c.getInt(c.getColumnIndexOrThrow("Detay_ID")));
            detayID = (c.getInt(c.getColumnIndexOrThrow("DetayID")));

            detayModelID = c.getString(c.getColumnIndexOrThrow("ModelID"));
            detayMarkaID = c.getString(c.getColumnIndexOrThrow("MarkaID"));
            detay = c.getString(c.getColumnIndexOrThrow("Detay"));
            isCe = (c.getInt(c.getColumnIndexOrThrow("Ce")));

            etSeriNo.setText(c.getString(c.getColumnIndexOrThrow("SeriNo")));
            etSertifikaNo.setText(c.getString(c.getColumnIndexOrThrow("SertifikaNo")));
            etIzlemeNo.setText(c.getString(c.getColumnIndexOrThrow("IzlemeNo")));
        }
        // The Ce value of the joined TesisOzellikKriter row decides whether llyKompanentListesi is
        // shown; zero hides it.
        if (isCe == 0) {
            llyKompanentListesi.setVisibility(View.GONE);
        } else {
            llyKompanentListesi.setVisibility(View.VISIBLE);
        }
        c.close();
        sqLiteDatabase.close();

        MarkaSpinnerDoldur();
        ModelSpinnerDoldur();
        DetaySpinnerDoldur();
        UpdateKontrolu(1);
    }

    /**
     * Joins ModelID, MarkaID, the value and the three trimmed text fields into one string, with no
     * separators. s == 1 stores it as the baseline, and any other s stores it as the current
     * state. It needs the pickers already filled, since it indexes the ID lists by selected
     * position.
     */
    private void UpdateKontrolu(int s) {
        String recDurum;
        recDurum = listmodelID.get(spModel.getSelectedItemPosition());
        recDurum += listmarkaID.get(spMarka.getSelectedItemPosition());
        if (degerlerList != null && degerlerList.length() != 0) {
            recDurum += listDegerler.get(spDetay.getSelectedItemPosition());
        } else {
            recDurum += etDetay.getText().toString().trim();
        }
        recDurum += etSeriNo.getText().toString().trim();
        recDurum += etSertifikaNo.getText().toString().trim();
        recDurum += etIzlemeNo.getText().toString().trim();
        if (s == 1) {
            ilkRecDurum = recDurum.intern();
        } else {
            sonRecDurum = recDurum.intern();
        }
    }

    /**
     * With unsaved changes, asks before leaving: the positive button runs the default back
     * handling, and the negative one only closes the dialog. With no changes, the screen closes at
     * once.
     */
    @Override
    public void onBackPressed() {
        UpdateKontrolu(2);
        if (!ilkRecDurum.equals(sonRecDurum)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.DegisikliklerKaydedilmediCikmakIstediginizeEminMisiniz));
            builder.setPositiveButton(
                    getString(R.string.Evet),
                    (dialog, whichButton) -> super.onBackPressed());
            builder.setNegativeButton(
                    getString(R.string.Hayir),
                    null);
            builder.show();
        } else {
            finish();
        }
    }
}
