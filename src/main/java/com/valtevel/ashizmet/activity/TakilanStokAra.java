/*
 * Lets the user pick one record from the local Stok table and hands it back to the calling screen.
 * Three search boxes (code/name, brand, model) each store a LIKE pattern in a field and rerun
 * AramaSonuclariniGoster on every keystroke. That method filters on all three patterns and
 * rebuilds listhmap and a new adapter. Tapping a row looks up that row's map in listhmap, returns
 * its ID, code, name and unit as RESULT_OK extras, and finishes. An optional StokKodu extra
 * pre-fills the code/name box.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TakilanStokAra extends AppCompatActivity {

    Context con = this;
    ListView lvStokList;
    /**
     * Row maps from the latest search. Each AramaSonuclariniGoster call replaces the list, so
     * positions passed to the click listener always index the current results.
     */
    List<HashMap<String, String>> listhmap;

    List<Spanned> lstStokKodAd = null;
    EditText etStokAra, etMarkaAra, etModelAra;
    /**
     * Used to uppercase search text with Turkish rules, so "i" becomes "İ" rather than "I".
     */
    Locale trLocale = new Locale("tr", "TR");

    /**
     * Patterns for the three filters. They start empty, so the first query uses "%%", which
     * matches any non-NULL value.
     */
    String araStokKodAd = "";
    String araMarka = "";
    String araModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takilan_stokara_main);
        // Replaces the process-wide default handler for uncaught exceptions, not just one for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TakilanStokAra.class.getName()));

        Bundle extras = getIntent().getExtras();
        etStokAra = findViewById(R.id.stokara_etara);
        etMarkaAra = findViewById(R.id.etmarka_stokara);
        etModelAra = findViewById(R.id.etmodel_stokara);

        lvStokList = findViewById(R.id.stokara_lvstoklistesi);

        // Fills the list before any watcher is attached, using the empty patterns.
        AramaSonuclariniGoster();

        lvStokList.setOnItemClickListener((parent, view, position, id) -> {
            String stokID, stokKodu, stokAdi, birimKodu;

            // The position matches listhmap because the adapter is built directly on that list.
            HashMap<String, String> hMap = listhmap.get(position);

            stokID = hMap.get("StokID");
            stokKodu = hMap.get("StokKodu");
            stokAdi = hMap.get("StokAdi");
            birimKodu = hMap.get("Birim");

            Intent returnIntent = new Intent();
            returnIntent.putExtra("StokID", stokID);
            returnIntent.putExtra("StokKodu", stokKodu);
            returnIntent.putExtra("StokAdi", stokAdi);
            returnIntent.putExtra("Birim", birimKodu);

            // The caller reads the four values under the same keys the row map uses.
            setResult(RESULT_OK, returnIntent);
            finish();
        });

        etMarkaAra.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is wrapped in % here and again in the query. For example, "abc" becomes
                // "%%ABC%%", which LIKE treats like "%ABC%" because % also matches an empty run.
                araMarka = "%" + etMarkaAra.getText().toString().trim() + "%";
                AramaSonuclariniGoster();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        etModelAra.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                araModel = "%" + etModelAra.getText().toString().trim() + "%";
                AramaSonuclariniGoster();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        etStokAra.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This pattern is tested against "StokKodu StokAdi" joined with a space, so the
                // text can match the code, the name, or a span across the space.
                araStokKodAd = "%" + etStokAra.getText().toString().trim() + "%";
                AramaSonuclariniGoster();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The watchers are already attached, so this setText fires onTextChanged and reruns the
        // search with the passed code.
        if (extras != null) {
            String stokKodu = extras.getString("StokKodu");
            etStokAra.setText(stokKodu);
        }
    }

    protected void AramaSonuclariniGoster() {
        lstStokKodAd = new ArrayList<>();
        listhmap = new ArrayList<>();

        String[] from = {"StokKodu", "StokMarka", "StokAdi"};
        int[] to = {R.id.tvstokkod_stokara_fiyat_mgrid, R.id.tvmarkamodel_stokara_mgrid, R.id.tvstokad_stokara_mgrid};

        SqlTablolar vtYardimcisi = new SqlTablolar(this);
        SQLiteDatabase veritaban = vtYardimcisi.getReadableDatabase();
        // A row whose Marka or Model is NULL makes LIKE yield NULL, so that row is left out even
        // when the matching box is empty.
        Cursor cursor = veritaban.rawQuery(" SELECT StokID, StokKodu, StokAdi, StokKodu||' '||StokAdi AS StokKodAd, Marka, Model, Birim " +
                " FROM Stok " +
                " WHERE StokKodAd LIKE ? " +
                "   AND Marka LIKE ? " +
                "  AND Model LIKE ? " +
                "ORDER BY StokKodAd", new String[]{
                "%" + araStokKodAd.toUpperCase(trLocale) + "%",
                "%" + araMarka.toUpperCase(trLocale) + "%",
                "%" + araModel.toUpperCase(trLocale) + "%"});
        while (cursor.moveToNext()) {
            String hStokID = cursor.getString(cursor.getColumnIndexOrThrow("StokID"));
            String hStokAdi = cursor.getString(cursor.getColumnIndexOrThrow("StokAdi"));
            String hStokKodu = cursor.getString(cursor.getColumnIndexOrThrow("StokKodu"));
            String hMarka = cursor.getString(cursor.getColumnIndexOrThrow("Marka"));
            String hModel = cursor.getString(cursor.getColumnIndexOrThrow("Model"));
            String hBirim = cursor.getString(cursor.getColumnIndexOrThrow("Birim"));

            HashMap<String, String> hMap = new HashMap<>();
            hMap.put("StokID", hStokID);
            hMap.put("StokKodu", hStokKodu);
            hMap.put("StokAdi", hStokAdi);
            // Brand and model share one display column, for example "Marka/Model: X-Y".
            hMap.put("StokMarka", "Marka/Model: " + hMarka + "-" + hModel);
            hMap.put("Birim", hBirim);
            listhmap.add(hMap);

        }

        // from and to bind StokKodu, StokMarka and StokAdi to three TextViews in each row layout.
        // StokID and Birim stay in the map only, for the click handler.
        OzelAdapter adapter = new OzelAdapter(con, listhmap, R.layout.takilan_stokara_mgrid, from, to);
        lvStokList.setAdapter(adapter);
        veritaban.close();
        cursor.close();
    }

    /**
     * Gives rows alternating background colours and stores each row's position as its view tag.
     */
    private static class OzelAdapter extends SimpleAdapter {
        public OzelAdapter(Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setTag(position);
            // Even positions use rowColors[0] and odd positions use rowColors[1], so rowColors
            // needs at least two entries.
            final int selV = position % 2;
            v.setBackgroundColor(GloPreferences.rowColors[selV]);
            // The minimum height is given in pixels, not dp.
            v.setMinimumHeight(65);
            return v;
        }
    }

}
