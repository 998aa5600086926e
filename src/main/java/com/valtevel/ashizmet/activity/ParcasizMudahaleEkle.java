/*
 * Activity that lists entries from the Sonuc table with Tipi = 1, filtered live by the search box,
 * and saves the one the user taps as a row in GidenParcasizMdhl. ListeyiDoldur rebuilds listhmap
 * and listpm together on every text change, so an index in listhmap matches a ListView position. A
 * tap stores that position in listPosition and calls MudahaleYeriGir, which reads the row and
 * shows a confirmation dialog. When the row's YerBelirt is 1, the dialog asks for a place, and
 * saving it empty routes through YerBelirtilmemis back into MudahaleYeriGir.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ParcasizMudahaleEkle extends AppCompatActivity {
    Context con = this;
    EditText etMudahale;
    ImageButton ibtnTemizle;
    ListView lv;
    HashMap<String, String> hmap;
    /**
     * Holds one map per query row (MudahaleID, Mudahale, YerBelirt), in the same order as the
     * display strings in listpm.
     */
    List<HashMap<String, String>> listhmap;
    List<String> listpm;
    /**
     * Index into listhmap of the last tapped row, set by the item click listener before
     * MudahaleYeriGir reads it.
     */
    int listPosition = 0;
    /**
     * Replaced by a new EditText each time MudahaleYeriGir builds its dialog, so the save handler
     * reads the field of the dialog it belongs to.
     */
    EditText etMudahaleYeri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcasiz_mudahale_ekle);

        /*****************  Uygulamada yakalanamayan hatayi kayit etme  *****************/
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, ParcasizMudahaleEkle.class.getName()));

        /*****************  Ekran degiskenleri   *****************/

        etMudahale = findViewById(R.id.parmud_et_parcasiz_mud_ekle);
        ibtnTemizle = findViewById(R.id.temizle_ibtn_parcasiz_mud_ekle);
        lv = findViewById(R.id.lv_parcasiz_mud_ekle);

        /*****************  Goruntulenmesi  *****************/

        ListeyiDoldur();
        // Each keystroke reruns the query with the current text, rebuilding both lists and the
        // adapter.
        etMudahale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ListeyiDoldur();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the text fires onTextChanged, so the list is refilled with the pattern "%%",
        // which matches every non-null Sonuc.
        ibtnTemizle.setOnClickListener(v -> etMudahale.setText(""));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            listPosition = position;
            MudahaleYeriGir();
        });
    }

    private void ListeyiDoldur() {
        listhmap = new ArrayList<>();
        listpm = new ArrayList<>();
        SqlTablolar db = new SqlTablolar(con);
        SQLiteDatabase database = db.getReadableDatabase();
        String selectQuery = "SELECT" +
                " s.[SonucID]," +
                " s.[Sonuc]," +
                " s.[YerBelirt]" +
                " FROM [Sonuc] s" +
                " WHERE s.[Tipi] = 1   AND s.[Sonuc] LIKE ?" +
                " ORDER BY s.[Sonuc];";
        // The search text is bound as a parameter and wrapped in wildcards, so typing "ab" matches
        // any Sonuc containing "ab", not only those starting with it.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{"%" + etMudahale.getText().toString() + "%"});
        while (cursor.moveToNext()) {
            String sonuc_id = cursor.getString(cursor.getColumnIndexOrThrow("SonucID"));
            String sonuc = cursor.getString(cursor.getColumnIndexOrThrow("Sonuc"));
            String yerbelirt = cursor.getString(cursor.getColumnIndexOrThrow("YerBelirt"));
            // A fresh map per row is needed because each one is stored in listhmap; reusing one
            // map would leave every entry pointing at the last row.
            hmap = new HashMap<>();
            hmap.put("MudahaleID", sonuc_id);
            hmap.put("Mudahale", sonuc);
            hmap.put("YerBelirt", yerbelirt);
            listhmap.add(hmap);
            listpm.add(sonuc);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(con,
                android.R.layout.simple_list_item_1,
                listpm);
        lv.setAdapter(adapter);
        // The cursor has been read to the end by this point, so its rows are already copied into
        // the lists.
        database.close();
        cursor.close();
    }

    private void MudahaleYeriGir() {
        hmap = listhmap.get(listPosition);
        // A NULL YerBelirt or SonucID throws NullPointerException here, and non-numeric text
        // throws NumberFormatException.
        int yerbelirt = Integer.parseInt(Objects.requireNonNull(hmap.get("YerBelirt")));
        int mudahale_id = Integer.parseInt(Objects.requireNonNull(hmap.get("MudahaleID")));
        String v_mudahale = hmap.get("Mudahale");

        final AlertDialog.Builder aD_MudahaleYeri;
        aD_MudahaleYeri = new AlertDialog.Builder(this);
        aD_MudahaleYeri.setTitle(getString(R.string.OnayVeriniz));
        etMudahaleYeri = new EditText(this);
        etMudahaleYeri.setSingleLine();
        etMudahaleYeri.setHint("\n" + getString(R.string.MudahaleninYapildigiYer));
        // The field is always created but only shown when yerbelirt is 1; otherwise it stays empty
        // and TakilanYer is saved as an empty string.
        if (yerbelirt == 1)
            aD_MudahaleYeri.setView(etMudahaleYeri);
        aD_MudahaleYeri.setMessage(v_mudahale + "\n\n" + getString(R.string.KaydetmekIstediginizeEminMisiniz));
        aD_MudahaleYeri.setPositiveButton(getString(R.string.Kaydet), (dialog, which) -> {
            // Only a row with YerBelirt 1 requires a place; any other row saves immediately.
            if (yerbelirt == 1 && etMudahaleYeri.length() == 0)
                YerBelirtilmemis();
            else {
                SqlTablolar yazdb = new SqlTablolar(con);
                SQLiteDatabase datayaz = yazdb.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("GidSnc_ID", glo.getGidSncID(con));
                values.put("TesisID", glo.getTesisID(con));
                values.put("Mudahale", v_mudahale);
                values.put("MudahaleID", mudahale_id);
                values.put("TakilanYer", etMudahaleYeri.getText().toString().trim());

                try {
                    // SQLiteDatabase.insert reports most SQL failures by returning -1 rather than
                    // throwing, and finish runs after the call either way.
                    datayaz.insert("GidenParcasizMdhl", null, values);
                    finish();
                } catch (Exception e) {
                    Log.e("ParcasizMudahaleEkle>INSERT TABLE ", e.getMessage());
                }
                datayaz.close();
            }

        });
        aD_MudahaleYeri.setNegativeButton(getString(R.string.Iptal), null);
        aD_MudahaleYeri.show();
    }

    protected void YerBelirtilmemis() {
        AlertDialog.Builder aD_DevamUyari = new AlertDialog.Builder(this);
        aD_DevamUyari.setTitle(getString(R.string.ZorunluAlan));
        aD_DevamUyari.setMessage(getString(R.string.MudahaleninYapildigiYerinGirilmesiZorunludur));
        aD_DevamUyari.setPositiveButton(getString(com.valtevel.ashizmet.R.string.Tamam),
                (dialog, which) -> MudahaleYeriGir());
        aD_DevamUyari.show();
    }
}
