/*
 * Manages the other staff attached to the current work order, which is identified by the order
 * type and order ID held in glo. On setup it fills a spinner with selectable staff and loads the
 * staff already stored in ArzbkmPersonel for that order into the list view. Saving writes one row
 * keyed by order type, order ID and staff ID, and a confirmed long press deletes the row with that
 * key; both then reload the list. The spinner and the list each use two lists, names and IDs, kept
 * at matching indexes so that a position maps to its ID.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class ArzbkmPersonel extends AppCompatActivity {
    //region Variable
    Context con = this;
    int mDay, mYear, mMonth, mHour, mMinute, mSecond;

    TextView tvIseBaslaTarih, tvIseBaslaSaat;
    ImageButton ibtnIseBaslaTarih, ibtnIseBaslaSaat;
    Button btnKaydet, btnGeri;
    Spinner spPersonel;
    ListView lv;

    /**
     * Parallel to listArzbkmPersonel: the entry at each index is the PerID of the name shown at
     * that list position. Both lists are replaced on every reload.
     */
    List<String> listArzbkmPerID;
    List<String> listArzbkmPersonel;

    /**
     * Spinner data: index 0 holds an empty name with ID "0" as the no-selection entry, and each
     * later index pairs a name with its PerID.
     */
    List<String> listPersonelAdi = new ArrayList<>();
    List<String> listPersonelID = new ArrayList<>();
    //endregion

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arzbkm_personel);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, ArzbkmPersonel.class.getName()));

        btnKaydet = findViewById(R.id.btnekle_arzbkmper);
        btnGeri = findViewById(R.id.btngeri_arzbkmper);
        spPersonel = findViewById(R.id.sppersonel_arzbkmper);
        lv = findViewById(R.id.lv_arzbkmper);

        // The spinner must be filled before any click, since the save handler indexes
        // listPersonelID by the spinner position.
        personelSpinnerDoldur();
        arzbkmPersonelDoldur();

        btnKaydet.setOnClickListener(v -> {
            // The spinner position picks both the ID and the name from the parallel lists.
            // Position 0 gives ID 0, the blank entry, which is rejected below.
            int perID = Integer.parseInt(listPersonelID.get(spPersonel.getSelectedItemPosition()));
            String PerAd = listPersonelAdi.get(spPersonel.getSelectedItemPosition());
            if (perID == 0) {
                Toast.makeText(con, getString(R.string.PersonelSeciniz), Toast.LENGTH_LONG).show();
                return;
            }

            SqlTablolar SqlTablo = new SqlTablolar(con);
            SQLiteDatabase db = SqlTablo.getReadableDatabase();
            ContentValues cv = new ContentValues();
            // Type "A" stores 1, type "B" stores 2, and any other order type keeps -1.
            int kayitTip = -1;
            if (glo.getEmirTip().contentEquals("A")) {
                kayitTip = 1;
            } else if (glo.getEmirTip().contentEquals("B")) {
                kayitTip = 2;
            }
            String b = "", bs = "";
            String show_sql = "SELECT g.BaslamaSaat, g.BitisSaat FROM GidenSonuc g  WHERE g.EmirTip = '" + glo.getEmirTip() + "'  AND g.EmirID = " + glo.getEmirID();
            Cursor c = db.rawQuery(show_sql, null);
            while (c.moveToNext()) {
                b = c.getString(c.getColumnIndexOrThrow("BaslamaSaat"));
                bs = c.getString(c.getColumnIndexOrThrow("BitisSaat"));

            }

            cv.put("KayitTip", kayitTip);
            cv.put("EmirTip", glo.getEmirTip());
            cv.put("EmirID", glo.getEmirID());
            cv.put("PerID", perID);

            // Order type, order ID and staff ID together form the key handed to UpdateOrInsert.
            // The long-press delete uses the same key.
            String updOrInsWhereClause = "EmirTip = '" + glo.getEmirTip() + "' AND EmirID = " + glo.getEmirID() + " AND PerID=" + perID;
            SqlTablo.UpdateOrInsert(cv, "ArzbkmPersonel", "PerID", updOrInsWhereClause);

            listArzbkmPersonel.add(PerAd);
            // Reloading replaces both list fields from the database, so the view shows what was
            // stored.
            arzbkmPersonelDoldur();

            db.close();
            c.close();
        });

        btnGeri.setOnClickListener(v -> finish());

        lv.setOnItemLongClickListener((adapterView, view, position, id) -> {
            // PerID of the pressed row, read from the list kept in step with the displayed names.
            final String BilgiRowId = listArzbkmPerID.get(position);
            Toast.makeText(con, BilgiRowId, Toast.LENGTH_SHORT).show();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);
            alertDialog.setTitle(getString(R.string.OnayVeriniz));
            alertDialog.setMessage(getString(R.string.DigerPersonel) + " " + getString(R.string.silinecekEminMisiniz));
            alertDialog.setPositiveButton(getString(R.string.Evet), (dialog, which) -> {
                try (SqlTablolar SqlTablo = new SqlTablolar(con)) {
                    // Deletes by the same order and staff key that the save handler writes.
                    String Where = "EmirTip = '" + glo.getEmirTip() + "' AND EmirID = " + glo.getEmirID() + " AND PerID = " + BilgiRowId;
                    SqlTablo.TabloKaydiSil("ArzbkmPersonel", Where);
                }
                arzbkmPersonelDoldur();
            });
            alertDialog.show();
            // Returning false leaves the long click unconsumed.
            return false;
        });
    }

    /**
     * Rebuilds both list fields from scratch and binds a new adapter, so each call shows the
     * current table contents for this order. The LEFT JOIN keeps a stored PerID even when no
     * Personel row matches; in that case its name is null.
     */
    private void arzbkmPersonelDoldur() {

        SqlTablolar sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        listArzbkmPersonel = new ArrayList<>();
        listArzbkmPerID = new ArrayList<>();
        String show_sql = "SELECT p.AdiSoyadi, ap.PerID FROM ArzbkmPersonel ap LEFT JOIN Personel p ON p.PerID = ap.PerID WHERE ap.EmirTip = '" + glo.getEmirTip() + "'   AND ap.EmirID = " + glo.getEmirID();
        Cursor c = db.rawQuery(show_sql, null);

        while (c.moveToNext()) {
            String adi = c.getString(c.getColumnIndexOrThrow("AdiSoyadi"));
            String perID = c.getString(c.getColumnIndexOrThrow("PerID"));

            listArzbkmPersonel.add(adi);
            listArzbkmPerID.add(perID);

        }
        c.close();
        sqlTablo.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, listArzbkmPersonel);
        lv.setAdapter(adapter);

    }

    /**
     * Appends to the spinner lists, which start empty when the activity is built, so calling it
     * again would add a second blank entry and repeat every name. The staff member whose ID comes
     * from glo.getPerID is left out, and the rest are sorted by AdiSoyadi.
     */
    private void personelSpinnerDoldur() {
        SqlTablolar sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        listPersonelAdi.add("");
        listPersonelID.add("0");
        String ShowSql = "SELECT *  FROM Personel  WHERE PerId <> " + glo.getPerID(con) + " ORDER BY AdiSoyadi";
        Cursor c = db.rawQuery(ShowSql, null);

        while (c.moveToNext()) {
            String perID = c.getString(c.getColumnIndexOrThrow("PerID"));
            String adiSoyadi = c.getString(c.getColumnIndexOrThrow("AdiSoyadi"));

            listPersonelAdi.add(adiSoyadi);
            listPersonelID.add(perID);
        }

        ArrayAdapter< String > spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listPersonelAdi);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spPersonel.setAdapter(spinnerArrayAdapter);

        db.close();
        c.close();
    }
    //endregion
}
