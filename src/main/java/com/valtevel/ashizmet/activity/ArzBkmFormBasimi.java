/*
 * Lets the user pick a tesis through Sec_CariTesis, fetches that tesis's arıza or bakım forms from
 * MySqlAl as a JSON array, and lists them with alternating row colours. A tap opens
 * ArzBkmFormAyrinti with the row's fields. A long press asks for confirmation and then starts
 * MobilYazdir for that record. The fields tesisID, tesisAdi and list are shared state:
 * onActivityResult sets the tesis, TesisFormlariniAl rebuilds list and binds it, and the click
 * handlers read rows from list by position. The radio buttons set the report type when the query
 * runs and again when a row is opened or printed.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArzBkmFormBasimi extends AppCompatActivity {
    Context con=this;
    TextView tvTesisAdi;
    ImageButton ibtnTesisAra;
    Button btnSorgula;
    RadioButton rdbAriza,rdbBakim;
    /**
     * Request codes let onActivityResult tell the tesis picker's result apart from the print
     * screen's result.
     */
    int tesisSec_REQ=1;
    int formBas_REQ=2;
    /**
     * A value of -1 means no tesis is chosen; it is restored when the picker is cancelled and is
     * still sent to the query in that case.
     */
    int tesisID=-1;
    String tesisAdi;

    /**
     * Rows shown in lv, rebuilt on every fetch; each map holds ArzBkmID, Tarih, FisNo, EmirAck,
     * Sonuc and BakimAy as strings.
     */
    List<HashMap<String, String>> list;
    /**
     * Scratch row reused both while building list and in the click handlers, so it only holds the
     * last row touched.
     */
    HashMap<String, String> hmap;
    ListView lv;

    /**
     * from and to pair by index, so Tarih fills the tarih view, FisNo the form number view and
     * EmirAck the description view; Sonuc, BakimAy and ArzBkmID stay hidden but travel in the
     * intents.
     */
    String[] from ={"Tarih","FisNo","EmirAck"};
    int[] to ={R.id.tarih_tv_arzbkmformbas_grid,R.id.formno_tv_arzbkmformbas_grid,R.id.aciklama_tv_arzbkmformbas_grid};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arzbkm_form_basimi);
        //region hata yakalama------------------------------------------------
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,ArzBkmFormBasimi.class.getName()));
        //endregion--------.
        tvTesisAdi= findViewById(R.id.tesisadi_tv_arzbkmformbas);
        ibtnTesisAra= findViewById(R.id.tesisara_ibtn_arzbkmformbas);
        btnSorgula= findViewById(R.id.sorgula_btn_arzbkmformbas);
        rdbAriza= findViewById(R.id.ariza_rdb_arzbkmformbas);
        rdbBakim= findViewById(R.id.bakim_rdb_arzbkmformbas);
        lv= findViewById(R.id.lv_arzbkmformbas);


        ibtnTesisAra.setOnClickListener((View v)->{
            TesisSec();
        });


        // While the label still shows the AsansorSeciniz placeholder no tesis has been picked, so
        // the button opens the picker instead of querying.
        btnSorgula.setOnClickListener((View v)->{
            //region kod------------------------------------------------
            if(tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))TesisSec();
            else TesisFormlariniAl();
            //endregion--------
        });


        lv.setOnItemClickListener((adapter, view, position, id) ->
        {
            //region kod------------------------------------------------
            Intent it;

            // position indexes list directly, which holds because the adapter on lv is always
            // built from the current list.
            hmap=list.get(position);

            String raportip="";

            // The detail screen gets "2" for arıza and "1" for bakım, a different coding from the
            // 0/1 value TesisFormlariniAl sends to MySqlAl.
            if(rdbAriza.isChecked()) raportip="2";
            else raportip="1";

            it=new Intent(con, ArzBkmFormAyrinti.class);
            it.putExtra("TesisID",tesisID);
            it.putExtra("TesisAdi",tesisAdi);
            it.putExtra("Tarih",hmap.get("Tarih"));
            it.putExtra("FisNo",hmap.get("FisNo"));
            it.putExtra("EmirAck",hmap.get("EmirAck"));
            it.putExtra("Sonuc",hmap.get("Sonuc"));
            it.putExtra("BakimAy",hmap.get("BakimAy"));
            // The record id is read from the ArzBkmID map key and sent under the KayitID extra
            // key.
            it.putExtra("KayitID",hmap.get("ArzBkmID"));
            it.putExtra("RaporTip",raportip);
            startActivity(it);
            //endregion--------
        });//lv.setOnItemClickListener


        // Returning true consumes the long press, so the ordinary item click does not also open
        // the detail screen.
        lv.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            hmap=list.get(position);
            OnayAl(hmap);

            return true;
        });

    }


    /**
     * Shows a confirmation dialog posted through a Handler on the calling thread's looper; on
     * Tamam it starts MobilYazdir with the row's id and report type, and Iptal just closes the
     * dialog.
     */
    private void OnayAl(HashMap<String,String> hm) {
        //region kod------------------------------------------------
        new Handler().post(() ->{
            AlertDialog.Builder dlg = new AlertDialog.Builder(con);
            dlg.setTitle(getString(R.string.OnayVeriniz));
            dlg.setMessage(getString(R.string.YaziciOnay));

            dlg.setPositiveButton(getString(R.string.Tamam), (dialog, which) ->{
                String raportip="";
                if(rdbAriza.isChecked()) raportip="2";
                else raportip="1";
                //region kod------------------------------------------------
                Intent intent=new Intent(con, MobilYazdir.class);
                intent.putExtra("KayitID",hm.get("ArzBkmID"));
                intent.putExtra("RaporTip",raportip);
                // The outcome comes back in onActivityResult under formBas_REQ, where any result
                // other than RESULT_OK shows the FormAlinamadi toast.
                startActivityForResult(intent,formBas_REQ);
                //endregion--------
            });

            dlg.setNegativeButton(getString(R.string.Iptal), null);
            dlg.show();
        });


        //endregion--------
    }


    /**
     * The picker runs in "tesis" mode and returns TesisID as a string extra together with
     * TesisAdi.
     */
    protected void TesisSec(){
        Intent intent = new Intent(con, Sec_CariTesis.class);
        intent.putExtra("IslemTip","tesis");
        startActivityForResult(intent, tesisSec_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //region kod------------------------------------------------
        if(requestCode==tesisSec_REQ){
            if(resultCode== Activity.RESULT_OK) {
                // TesisID arrives as a string and is parsed here; a non-numeric value would throw
                // NumberFormatException.
                tesisID=Integer.valueOf(data.getStringExtra("TesisID"));
                tesisAdi=data.getStringExtra("TesisAdi");
                tvTesisAdi.setText(tesisAdi);
                TesisFormlariniAl();
            }
            else{
                //region metotlar------------------------------------------------
                Toast.makeText(con, getString(R.string.AsansorSecilmedenIslemYapilamaz), Toast.LENGTH_LONG).show();
                //endregion--------
                tvTesisAdi.setText(getString(R.string.AsansorSeciniz));
                // After a cancel the list is still refetched with tesisID -1, so it shows whatever
                // that query returns, or stays empty without a connection.
                tesisID=-1;
                tesisAdi="";
                TesisFormlariniAl();
            }

        }
        // A separate if rather than else-if; the two request codes never overlap, so at most one
        // branch runs.
        if(requestCode==formBas_REQ) {
            if (resultCode!= Activity.RESULT_OK) {
                //region metotlar------------------------------------------------
                Toast.makeText(con, getString(R.string.FormAlinamadi), Toast.LENGTH_LONG).show();
                //endregion--------

            }
        }
        //endregion--------
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new list, calls MySqlAl.TesisFormlariAl on the calling thread and waits for the
     * reply, parses the JSON array into row maps and binds a fresh OzelAdapter, which also clears
     * the old rows.
     */
    private void TesisFormlariniAl() {

        MySqlAl sqlAl;
        sqlAl=new MySqlAl(con);
        list = new ArrayList<>();

        int RaporTip = 0;

        // The query uses 0 for arıza and 1 for bakım.
        if(rdbAriza.isChecked())
            RaporTip=0;
        else
            RaporTip=1;

        boolean InternetVarmi;
        String json = null;

        //region kod------------------------------------------------
        InternetKontrol netKontrol;
        netKontrol=new InternetKontrol(con);

        // Without a connection json stays null, so the early return below binds an empty list.
        InternetVarmi=netKontrol.InternetVarmi(true);

        if(InternetVarmi){
            try {
                json=sqlAl.TesisFormlariAl(tesisID, RaporTip);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //endregion--------

        // no data could be fetched: show an empty list
        if(json==null){
            lv.setAdapter(new OzelAdapter(con, list, R.layout.arzbkm_form_basimi_grid, from, to));
            return;
        }

        //region metotlar------------------------------------------------
        if(json.contentEquals("[]"))
            Toast.makeText(con,  getString(R.string.KayitBulunamadi), Toast.LENGTH_LONG).show();
        //endregion--------
        if(json.trim().startsWith("[") || json.indexOf("Hata")==-1){
            // Parsing runs when the reply starts with "[" or does not contain "Hata"; a "[]" reply
            // shows the KayitBulunamadi toast and then parses to zero rows, and any other reply is
            // shown raw through Mesaj.BtnHata.
            try {
                JSONArray Jarray = new JSONArray(json);
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject obj = Jarray.getJSONObject(i);
                    //region kod------------------------------------------------
                    String ArzBkmId=obj.getString("ArzBkmId");
                    String Tarih=obj.getString("Tarih");
                    String Saat=obj.getString("Saat");
                    String FisNo= obj.getString("FisNo");
                    // A missing key or a non-integer BakimAy throws into the catch below, which
                    // stops the loop; rows already added stay in list and are still bound.
                    int BakimAy=obj.getInt("BakimAy");
                    String Aciklama=obj.getString("EmirAck");
                    String Sonuc=obj.getString("SonucAck");
                    int FisNoCift=0;
                    try {
                        // FisNoCift is optional: an absent or unparsable value stays 0 and raises
                        // no warning.
                        FisNoCift=Integer.parseInt(obj.optString("FisNoCift","0"));
                    } catch (NumberFormatException e) {
                    }
                    // One dialog opens per flagged row, and confirming it closes this screen.
                    if(FisNoCift>0)
                        fisNoDublicateMessage(FisNo);

                    // For BakimAy 3 the description becomes glo.getbakimAyStr(3) + " AYI " + the
                    // original text; 0 or less leaves it unchanged.
                    if(BakimAy>0)
                        Aciklama=glo.getbakimAyStr(BakimAy)+" AYI "+Aciklama;

                    //endregion--------

                    hmap =new HashMap<>();
                    // The JSON key ArzBkmId is stored as ArzBkmID, the key the click handlers
                    // read.
                    hmap.put("ArzBkmID", ArzBkmId);
                    // The shown date joins Tarih and Saat with one space.
                    hmap.put("Tarih", Tarih+" "+Saat);
                    hmap.put("FisNo",FisNo);
                    hmap.put("EmirAck", Aciklama);
                    hmap.put("Sonuc",Sonuc);
                    hmap.put("BakimAy", String.valueOf(BakimAy));
                    list.add(hmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ArzBkmFormBasimi>TesisFormlariAl>OnStart>JSON HATA: ", e.getMessage());
                // The error message shows the exception text appended to the ArzBkmFormAlJSONHata
                // string.
                Mesaj.BtnHata(getString(R.string.ArzBkmFormAlJSONHata)+e.getMessage(),con);
            }
        }
        else
        {
            //region metotlar------------------------------------------------
            Mesaj.BtnHata("Arıza/Bakım Form Basımı : "+json,con);
            //endregion--------
        }

        OzelAdapter adapter;
        // Bound even after a parse error or a server error message, so lv always shows the current
        // list.
        adapter = new OzelAdapter(con, list, R.layout.arzbkm_form_basimi_grid, from, to);
        lv.setAdapter(adapter);




    }

    /**
     * The dialog is cancelable, so Back only dismisses it, while Tamam dismisses it and finishes
     * the activity.
     */
    private void fisNoDublicateMessage(String fisNo) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(con);
        dlg.setTitle(getString(R.string.DublicateFisNo));
        dlg.setMessage(fisNo+" "+getString(R.string.DublicateFisNoMessage));

        dlg.setCancelable(true);

        dlg.setPositiveButton(getString(R.string.Tamam), (dialog , which) ->{
            dialog.dismiss();
            finish();
        });

        dlg.show();
    }


    /**
     * SimpleAdapter that also stores the row position as the view's tag and gives rows alternating
     * background colours.
     */
    private class OzelAdapter extends SimpleAdapter {
        //region kod------------------------------------------------
        public OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setTag(position);

            // Position 3 gives 3 % 2 = 1 and uses GloPreferences.rowColors[1], so even and odd
            // rows swap between the first two colours.
            int colorPos = position % 2;
            v.setBackgroundColor(GloPreferences.rowColors[colorPos]);//satır renklerini belirliyoruz
            // setMinimumHeight takes pixels, so this is 30 px, not 30 dp.
            v.setMinimumHeight(30);
            return v;
        }//override getview
        //endregion--------
    }//OzelAdapter

}//ArzBkmFormBasimi
