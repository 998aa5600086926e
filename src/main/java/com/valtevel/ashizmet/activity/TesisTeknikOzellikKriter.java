/*
 * Lists the TesisOzellikKriter rows of the passed GrupID, filtered by a contains match on
 * KriterAdi, and opens TesisTeknikOzellikDetay for the tapped row. The list is rebuilt in onStart
 * and on each press of the search or clear button. Every rebuild replaces listKriterID and
 * listKriterAdi together from one cursor pass, so a tapped position indexes both.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

import java.util.ArrayList;
import java.util.List;

public class TesisTeknikOzellikKriter extends AppCompatActivity {


    Context con = this;
    MySqlAl mysqlal;


    EditText etAra;
    LinearLayout lyAra;

    ImageButton ibtnAra, ibtnTemizle;
    TextView tvGrupAdi;
    String grupAdi = null;
    int grupID = 0;
    ListView lvView;

    List<String> listKriterID, listKriterAdi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesis_ozellik_grup_kriter_listele);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, this.getClass().getName()));

        mysqlal = new MySqlAl(con);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // GrupID must arrive as a numeric String; it is kept as an int because the detail
            // screen reads it with getInt.
            grupID = Integer.parseInt(extras.getString("GrupID"));
            grupAdi = extras.getString("GrupAdi");
        }

        etAra= findViewById(R.id.et_ara_tesisozellik);

        lyAra = findViewById(R.id.ly_ara_tesisozellik);
        tvGrupAdi = findViewById(R.id.tvgrupadi_tesisozellik);

        ibtnAra = findViewById(R.id.ibtn_ara_tesisozellik);
        ibtnTemizle = findViewById(R.id.ibtn_temizle_tesisozellik);

        lvView = findViewById(R.id.lv_tesisozelliks);

        tvGrupAdi.setText(grupAdi);

        lvView.setOnItemClickListener((adapterView, view, i, l) -> {
            String id = listKriterID.get(i);
            String adi = listKriterAdi.get(i);
            Log.w(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "KriterID="+id + " / KriterAdı= "+adi+ " / GrupID = "+grupID);
            Intent intent = new Intent(con, TesisTeknikOzellikDetay.class);
            // KriterID stays a String, which matches the detail screen's getString followed by
            // parseInt.
            intent.putExtra("KriterID", id);
            intent.putExtra("GrupID", grupID);
            intent.putExtra("KriterAdi", adi);
            startActivity(intent);
        });

        // Filtering runs only on this button press, not while the text changes.
        ibtnAra.setOnClickListener(view -> {
            TesisOzellikKriterListele();

        });
        // Clearing the text before the reload turns the pattern into %%, which matches every row
        // of the group with a non-null KriterAdi.
        ibtnTemizle.setOnClickListener(view -> {
            etAra.setText("");
            TesisOzellikKriterListele();
        });

    }

    @Override
    protected void onStart() {
        TesisOzellikKriterListele();
        super.onStart();
    }

    private void TesisOzellikKriterListele() {

        SqlTablolar sqlTablo = new SqlTablolar(con);

        listKriterID = new ArrayList<>();
        listKriterAdi = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
        // The search text is bound as a parameter and wrapped in % for a contains match, so typing
        // ab gives %ab%. SQLite LIKE ignores case only for ASCII letters.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT *  FROM TesisOzellikKriter  WHERE GrupID = " + grupID +" AND KriterAdi LIKE(?)",
                new String[]{"%" + etAra.getText().toString().trim() + "%"});
        while (c.moveToNext()) {
            listKriterID.add(c.getString(c.getColumnIndexOrThrow("KriterID")));
            listKriterAdi.add(c.getString(c.getColumnIndexOrThrow("KriterAdi")));
        }
        c.close();
        sqLiteDatabase.close();

        ArrayAdapter<String> adapt = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, listKriterAdi);
        lvView.setAdapter(adapt);
    }
}
