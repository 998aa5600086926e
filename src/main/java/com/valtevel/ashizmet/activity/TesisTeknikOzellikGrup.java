/*
 * Lists the rows of the local view vw_TesisOzellikGrup by GrupAdi and opens
 * TesisTeknikOzellikKriter for the tapped row, passing its GrupID and GrupAdi. The list is rebuilt
 * in every onStart, so returning from the next screen reloads it. The click handler reads
 * listGrupID and listGrupAdi by the tapped position, which lines up because both lists and the
 * adapter are filled in one cursor pass.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class TesisTeknikOzellikGrup extends AppCompatActivity {

    Context con = this;
    MySqlAl mysqlal;

    LinearLayout lyAra;
    TextView tvGrupAdi;

    ListView lvView;

    List<String> listGrupID, listGrupAdi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesis_ozellik_grup_kriter_listele);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, this.getClass().getName()));

        mysqlal = new MySqlAl(con);

        lyAra = findViewById(R.id.ly_ara_tesisozellik);
        lvView = findViewById(R.id.lv_tesisozelliks);
        tvGrupAdi = findViewById(R.id.tvgrupadi_tesisozellik);

        // This layout is shared with TesisTeknikOzellikKriter; here the search row is hidden, so
        // the groups are never filtered.
        lyAra.setVisibility(View.GONE);

        lvView.setOnItemClickListener((adapterView, view, i, l) -> {
            String id = listGrupID.get(i);
            String adi = listGrupAdi.get(i);

            Intent intent = new Intent(con, TesisTeknikOzellikKriter.class);
            // GrupID is passed as a String, which TesisTeknikOzellikKriter reads with getString
            // and parses.
            intent.putExtra("GrupID", id);
            intent.putExtra("GrupAdi", adi);
            startActivity(intent);
        });
    }

    @Override
    protected void onStart() {
        TesisOzellikGrupListele();
        super.onStart();
    }

    private void TesisOzellikGrupListele() {

        SqlTablolar sqlTablo = new SqlTablolar(con);

        listGrupID = new ArrayList<>();
        listGrupAdi = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = sqlTablo.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * FROM vw_TesisOzellikGrup ", null);
        while (c.moveToNext()) {
            listGrupID.add(c.getString(c.getColumnIndexOrThrow("GrupID")));
            listGrupAdi.add(c.getString(c.getColumnIndexOrThrow("GrupAdi")));
        }
        c.close();
        sqLiteDatabase.close();

        // Rows show GrupAdi in cursor order, so row i corresponds to index i of listGrupID.
        ArrayAdapter<String> adapt = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, listGrupAdi);
        lvView.setAdapter(adapt);
    }
}
