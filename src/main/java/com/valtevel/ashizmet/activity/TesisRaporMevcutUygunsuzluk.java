/*
 * Lists the current nonconformities of the facility stored in glo. On every onStart it first calls
 * MySqlAl.TesisUygunsuzluklariAl for that facility; a null return counts as success, after which
 * the local TeknikSorunlar, BakimKriterleri and BakimKriterGrup tables are joined and each row
 * becomes a coloured list entry. A non-null return is logged and shown through Mesaj.BtnHata, and
 * an empty result opens a dialog that closes the screen.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

public class TesisRaporMevcutUygunsuzluk extends AppCompatActivity
{
    Context con=this;
    TextView tvTesisAdi;
    ListView lv;
    int tesisID=-1;
    List<Spanned> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.tesisrapor_mevcutuygunsuzluklar);

        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TesisRaporMevcutUygunsuzluk.class.getName()));

        // The facility id is read only once here, while the name is read again on every onStart.
        tesisID = glo.getTesisID(con);

        tvTesisAdi = findViewById(R.id.tesisAdi_tv_mevcut_uygunsuzluk);
        lv = findViewById(R.id.lv_mevcut_uygunsuzluk);
    }
    @Override
    protected void onStart() {
        tvTesisAdi.setText(glo.getTesisAdi(con));
        UygunsuzluklariMysqlAl();
        super.onStart();
    }
    /**
     * Runs from onStart, so the remote call and the list rebuild repeat each time the screen
     * becomes visible; a new list and adapter replace the old ones.
     */
    private void UygunsuzluklariMysqlAl()
    {
        SqlTablolar tablolar = new SqlTablolar(con);
        MySqlAl gelen = new MySqlAl(con);
        SQLiteDatabase db = tablolar.getReadableDatabase();
        list = new ArrayList<Spanned>();

        //MYSQL DEN VERI ALINIR, HATA OLURSA HATA MESAJI DONER
        String hataMsg = null;
        try {
            // If this call is interrupted, hataMsg stays null and the local read below still runs.
            hataMsg = gelen.TesisUygunsuzluklariAl(String.valueOf(tesisID),0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(hataMsg==null)
        {
            // Only the facility's latest month (MAX(Ay) of its own rows) is listed. Each row reads
            // "GrupAdi-KriterAdi [sebepAckList]".
            String sql = "SELECT bk.[GuvenlikSinifi], bkg.[GrupAdi]||'-'||bk.[KriterAdi]||' ['||ts.sebepAckList||']' AS Uygunsuzluk " +
                    "FROM [TeknikSorunlar] ts " +
                    "LEFT JOIN [BakimKriterleri] bk ON ts.[KriterID] = bk.[KriterID] " +
                    "LEFT JOIN [BakimKriterGrup] bkg ON bkg.[GrupID] = bk.[GrupID] " +
                    "WHERE ts.[TesisID] =" + tesisID + "  " +
                    "AND ts.[Ay] = ( SELECT MAX(Ay) FROM [TeknikSorunlar] WHERE [TesisID] = ts.[TesisID] )";

            Log.v("TesisRaporMevcutUygunsuzluklar>UygunsuzluklariMysqlAl>SQL",sql);
            Cursor c = db.rawQuery(sql, null);
            int guvenlikSinifi ;
            String kriterYorum ;
            while (c.moveToNext()) {
                guvenlikSinifi = c.getInt(c.getColumnIndexOrThrow("GuvenlikSinifi"));
                kriterYorum = String.valueOf(c.getString(c.getColumnIndexOrThrow("Uygunsuzluk")));
                // Rows with GuvenlikSinifi 1 are shown in #FF9999 and all others in white.
                if(guvenlikSinifi==1)
                {
                    // htmlEncode escapes the row text, so characters such as < or & show as they
                    // are instead of being read as markup.
                    list.add(HtmlCompat.fromHtml("<font color='#FF9999'>" + TextUtils.htmlEncode(kriterYorum) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                else {
                    list.add(HtmlCompat.fromHtml("<font color='#ffffff'>" + TextUtils.htmlEncode(kriterYorum) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }
            ArrayAdapter<Spanned> listAdapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, list);
            lv.setAdapter(listAdapter);
            db.close();
            c.close();
            // Zero matching rows leads to the no-record dialog.
            if (c.getCount()==0)
            {
                KayitBulunamadi();
            }

        }
        else {
            db.close();
            Log.e("TesisMevcutUygunsuzlukRapor Hata:", hataMsg);
            Mesaj.BtnHata("TesisMevcutUygunsuzlukRapor Hata:" + hataMsg,con);
        }
    }
    private void KayitBulunamadi()
    {
        // The dialog is posted to this thread's looper, so it is built after the current callback
        // returns; its OK button finishes the activity.
        new Handler().post(() -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(con);
            alert.setTitle(getString(R.string.KayitBulunamadi));
            alert.setMessage(getString(R.string.UygunsuzlukBulunamadi));
            alert.setPositiveButton(getString(R.string.Tamam), (dialog, which) -> finish());
            alert.show();
        });
    }
}
