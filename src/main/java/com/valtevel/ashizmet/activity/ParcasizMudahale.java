/*
 * Shows the parts-free interventions recorded for the current visit, read from GidenParcasizMdhl
 * by the GidSnc_ID in glo. listeyiDoldur rebuilds the list on every start, so entries added on the
 * ParcasizMudahaleEkle screen appear on return. A long press asks for confirmation, deletes the
 * row by its GidMud_ID and reloads the list. The ID and text lists are filled in the same order so
 * a list position maps to its row ID.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

public class ParcasizMudahale extends AppCompatActivity {
    Context con = this;
    Button btnEkle;

    List<String> listYerBelirt = null;
    List<Integer> listId = null;
    List<String> listParcasizMud = null;
    List<Integer> listmudID = null;
    boolean yerBelirt = false;
    boolean kontrol = false;
    ListView lvParcasizMud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcasiz_mudahale);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,
                ParcasizMudahale.class.getName()));

        lvParcasizMud = findViewById(R.id.parcasiz_mudahale_list);
        btnEkle = findViewById(R.id.parcasiz_mudahale_btn_ekle);

        btnEkle.setOnClickListener(v -> {
            Intent av = new Intent(con, ParcasizMudahaleEkle.class);
            startActivity(av);
        });

        lvParcasizMud.setOnItemLongClickListener((parent, v, position, id) ->
        {
            // Values are captured before the dialog opens; they index the lists built by the
            // latest listeyiDoldur call.
            final int secilenMudID = listId.get(position);
            final String secilenMudahale = listParcasizMud.get(position);

            AlertDialog.Builder bld = new AlertDialog.Builder(ParcasizMudahale.this);
            bld.setTitle(getString(R.string.OnayVeriniz));
            bld.setMessage(secilenMudahale + getString(R.string.mudahalesiniSilmekIstediginizeEminMisiniz));
            bld.setPositiveButton(getString(R.string.Evet) + "(" + getString(R.string.Sil) + ")", (dialog, which) ->
            {
                SqlTablolar sqlTablo = new SqlTablolar(ParcasizMudahale.this);
                SQLiteDatabase db = sqlTablo.getWritableDatabase();
                db.delete("GidenParcasizMdhl", "GidMud_ID= "
                        + secilenMudID, null);
                // Reloads from the database so the removed row disappears; the dialog's own
                // connection is closed afterwards.
                listeyiDoldur();
                db.close();
            });
            bld.setNegativeButton(getString(R.string.Hayir), null);
            bld.show();
            // Returning true consumes the long press so no regular item click follows it.
            return true;
        });
    }

    @Override
    protected void onStart() {
        listeyiDoldur();
        super.onStart();
    }

    private void listeyiDoldur() {
        listParcasizMud = new ArrayList<String>();
        listId = new ArrayList<Integer>();

        SqlTablolar sqlTablo = new SqlTablolar(con);
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        // Filters by the visit ID read from glo at each reload.
        String sql = "SELECT * FROM GidenParcasizMdhl WHERE GidSnc_ID= "
                + glo.getGidSncID(con);
        Cursor cr = db.rawQuery(sql, null);


        while (cr.moveToNext()) {

            String parcasizMdhl = cr.getString(cr.getColumnIndexOrThrow("Mudahale"));
            String parcasizTkln = cr.getString(cr.getColumnIndexOrThrow("TakilanYer"));
            int id = cr.getInt(cr.getColumnIndexOrThrow("GidMud_ID"));
            listId.add(id);

            // An empty TakilanYer shows the intervention alone; otherwise the place is appended in
            // parentheses, so "X" and "Y" become "X (Y)".
            if (parcasizTkln.contentEquals("")) {
                listParcasizMud.add(parcasizMdhl);
            } else {
                listParcasizMud.add(parcasizMdhl + " (" + parcasizTkln + ")");
            }
        }

        // A fresh adapter is attached on each reload rather than updating the old one.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ParcasizMudahale.this,
                android.R.layout.simple_list_item_1, listParcasizMud);
        lvParcasizMud.setAdapter(adapter);
        db.close();
        cr.close();
    }
}
