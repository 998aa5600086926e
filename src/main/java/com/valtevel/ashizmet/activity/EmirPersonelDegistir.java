/*
 * Lets the user reassign the staff member on each work order of the current facility. Orders come
 * from the local vw_TumEmirler view and staff from the local Personel table; both are read in
 * onCreate and shown in a list with one spinner per order. lstEmir (row display state) and
 * listEmir (order data) are filled in the same loop, so index i refers to the same order in both.
 * The spinner position indexes listPersonel and listPerAdi, which are also built together. On
 * confirmation each changed order is sent through MySqlGonder, and a reassignment-time record goes
 * to the local table helper.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class EmirPersonelDegistir extends AppCompatActivity {
    TextView tvTesisAdi;
    Button btnGonder;
    ListView lv;
    Context con=this;
    /**
     * Display rows for the adapter, parallel to listEmir by index.
     */
    ArrayList<ListData>lstEmir=new ArrayList<ListData>();
    /**
     * listEmir holds EmirTip, EmirID, the label and the PerID currently assigned. listPersonel
     * holds PerID and PerAdi in the same order as listPerAdi.
     */
    List<HashMap<String, String>> listEmir,listPersonel;
    List<String>listPerAdi=new ArrayList<String>();
    HashMap<String, String> hmapPersonel;
    SqlTablolar sqlTablo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emir_personel_degistir);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, EmirPersonelDegistir.class.getName()));

        tvTesisAdi=findViewById(R.id.tesisad_tv_emirperdegis);
        btnGonder=findViewById(R.id.gonder_btn_emirperdegis);
        lv=findViewById(R.id.lv_emirperdegis);

        // Both lists are filled before the adapter is set, because getView reads listPerAdi for
        // every spinner.
        EmirListesiniAl(glo.getTesisID(con));
        PersonelListesiniAl();
        lv.setAdapter(new MyBaseAdapter(con,lstEmir));

        btnGonder.setOnClickListener(v -> {
            // Posted to the current thread's handler, so the dialog is built on a later pass of
            // the UI loop rather than inside the click callback.
            new Handler().post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setTitle(getString(R.string.OnayVeriniz));
                builder.setMessage(getString(R.string.PersonelDegisiklikOnay));
                builder.setPositiveButton(getString(R.string.Gonder), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // positive button click
                        boolean hata=false;
                        for (int i = 0; i < lstEmir.size(); i++) {
                            // A row whose spinner never reported a choice falls back to the
                            // logged-in user's position in listPerAdi, or to 0 if that name is
                            // missing. For example, names [A, B, C] with user B give index 1.
                            int PerDegerID=lstEmir.get(i).perSecim>=0 ? lstEmir.get(i).perSecim : Math.max(0, listPerAdi.indexOf(glo.getPerAdi(con)));
                            // requireNonNull throws if a staff row has no PerID.
                            int PerID=Integer.parseInt(Objects.requireNonNull(listPersonel.get(PerDegerID).get("PerID")));
                            HashMap<String, String> mapEmir  = listEmir.get(i);
                            //Personeller değişmiş ise güncelle.
                            if (Integer.parseInt(Objects.requireNonNull(mapEmir.get("PerID")))!=PerID)
                            {
                                String sonuc=null;
                                MySqlGonder mysql=new MySqlGonder(con);
                                try {
                                    sonuc=mysql.EmirPersonelGuncelle(mapEmir.get("EmirTip"),mapEmir.get("EmirID"),PerID);
                                    // A null result from EmirPersonelGuncelle means success, and
                                    // only then is the time record added.
                                    if (sonuc==null) PersonelDegistirmeZamaniGonder(PerID,mapEmir.get("EmirTip"),mapEmir.get("EmirID"));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (sonuc!=null)
                                {
                                    Mesaj.BtnHata(getString(R.string.PersonelDuzenlemesiGecersiz)+sonuc, con);
                                    hata=true;
                                }else{
                                    Toast.makeText(con, getString(R.string.GondermeIslemiBasarili), Toast.LENGTH_LONG).show();
                                    // Storing the new id means a second press of Gonder re-sends
                                    // only the rows that still differ.
                                    mapEmir.put("PerID", String.valueOf(PerID));
                                }
                            }
                        }
                        // A failed row keeps the screen open with its error dialog; otherwise the
                        // screen closes. Cancel also closes it without sending anything.
                        if (!hata) finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.Iptal), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(con, getString(R.string.GondermeIptal), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });

                builder.show();
            });
        });
    }

    private void EmirListesiniAl(int tesisID) {
        sqlTablo=new SqlTablolar(con);
        listEmir = new ArrayList<>();
        String tesisAdi="";
        SQLiteDatabase db=sqlTablo.getReadableDatabase();
        String sql="";
        Cursor c;
        HashMap<String, String> mapEmir;
        sql="SELECT v.[TesisAdi] AS TesisAdi, " +
                "v.[EmirTip] AS EmirTip, " +
                "v.[EmirID] AS EmirID, " +
                "v.[EmirAciklama] AS EmirAciklama " +
                "FROM [vw_TumEmirler] v  WHERE v.[TesisID] = " + tesisID;
        c= db.rawQuery(sql, null);
        while (c.moveToNext())
        {
            // Every row carries the facility name, and the last one read becomes the header; the
            // header stays empty when the facility has no orders.
            tesisAdi=c.getString(c.getColumnIndexOrThrow("TesisAdi"));
            mapEmir=new HashMap<String, String>();
            mapEmir.put("EmirTip",c.getString(c.getColumnIndexOrThrow("EmirTip")));
            mapEmir.put("EmirID",c.getString(c.getColumnIndexOrThrow("EmirID")));
            mapEmir.put("EmirAck","("+c.getString(c.getColumnIndexOrThrow("EmirTip"))+") "+c.getString(c.getColumnIndexOrThrow("EmirAciklama")));
            // The assignee is not read from the view. Each order starts with the logged-in user's
            // id, and the comparison on confirm relies on this.
            mapEmir.put("PerID", String.valueOf(glo.getPerID(con)));
            listEmir.add(mapEmir);

            ListData ld=new ListData();
            ld.setEmirAck("("+c.getString(c.getColumnIndexOrThrow("EmirTip"))+") "+c.getString(c.getColumnIndexOrThrow("EmirAciklama")));
            lstEmir.add(ld);
        }
        db.close();
        c.close();
        tvTesisAdi.setText(tesisAdi);
    }
    private void PersonelListesiniAl() {
        sqlTablo=new SqlTablolar(con);
        listPersonel = new ArrayList<>();
        String sql="";
        SQLiteDatabase db=sqlTablo.getReadableDatabase();
        Cursor c;
        // Sorting by AdiSoyadi fixes the order shared by listPersonel and listPerAdi, so a spinner
        // position is also an index into listPersonel.
        sql="SELECT * FROM Personel ORDER BY AdiSoyadi";
        c=db.rawQuery(sql, null);
        while (c.moveToNext())
        {
            String PerID=c.getString(c.getColumnIndexOrThrow("PerID"));
            String AdiSoyadi=c.getString(c.getColumnIndexOrThrow("AdiSoyadi"));
            hmapPersonel = new HashMap<String, String>();
            hmapPersonel.put("PerID", PerID);
            hmapPersonel.put("PerAdi", AdiSoyadi);
            listPersonel.add(hmapPersonel);
            listPerAdi.add(c.getString(c.getColumnIndexOrThrow("AdiSoyadi")));
        }
        db.close();
        c.close();
    }

    /**
     * Per-row state that outlives recycled views; perSecim is -1 until the row's spinner reports a
     * selection.
     */
    public static class ListData {
        String emirAck;
        int perSecim = -1;

        public String getEmirAck() {
            return emirAck;
        }

        public void setEmirAck(String emirAck) {
            this.emirAck = emirAck;
        }
    }
    public class MyBaseAdapter extends BaseAdapter{
        LayoutInflater inflater;
        Context context;
        ArrayList<ListData> myList;

        public MyBaseAdapter(Context context, ArrayList<ListData> myList){
            this.myList=myList;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public ListData getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MyViewHolder mViewHolder;
            if(view == null){
                view = inflater.inflate(R.layout.emir_personel_degistir_grid,null);
                view.setMinimumHeight(25);
                mViewHolder = new MyViewHolder();
                view.setTag( mViewHolder );
            }else{
                mViewHolder = (MyViewHolder) view.getTag();
            }
            // Rows alternate between the two entries of GloPreferences.rowColors: even positions
            // use index 0 and odd positions use index 1.
            int colorPos = position%2;
            view.setBackgroundColor(GloPreferences.rowColors[colorPos]);

            // Each bind sets a fresh adapter that preselects the logged-in user's name, and a
            // saved perSecim then overrides that choice.
            mViewHolder.sp = spinnerDetails(view,R.id.personel_sp_emirperdegis_grid,myList.get(position).getEmirAck());
            final ListData ld = myList.get(position);
            if (ld.perSecim >= 0) mViewHolder.sp.setSelection(ld.perSecim);
            // The listener writes each selection into the row's ListData, and the confirm handler
            // reads it from there.
            mViewHolder.sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int pos, long id) {
                    ld.perSecim = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            mViewHolder.emirText = nameDetails(view,R.id.emirack_tv_emirperdegis_grid,myList.get(position).getEmirAck());
            return view;
        }

        private TextView nameDetails(View v, int layoutRef, String description){
            TextView tv = v.findViewById(layoutRef);
            tv.setText(description);
            return tv;
        }
        private Spinner spinnerDetails(View v, int layoutRef, String item){
            Spinner sp = v.findViewById(R.id.personel_sp_emirperdegis_grid);
            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item,
                    listPerAdi);
            sp.setAdapter(adapter);
            sp.setSelection(adapter.getPosition(glo.getPerAdi(con)));
            return sp;
        }


        private class MyViewHolder{
            Spinner sp;
            TextView emirText;
        }
    }

    private void PersonelDegistirmeZamaniGonder(int perid,String emirtip,String emirid)  {

        // Positional arguments: the fixed '64' and '0', device id, facility id, logged-in user,
        // new assignee, current timestamp, three empty strings, '6', order type, order id and a
        // trailing empty string.
        final String sql="CALL "+ glo.getSirket(con)+".mbl64_gonder_arzbkm_islemsure_ekle('64','0','"+ glo.getCihazID(con)+"','"+ glo.getTesisID(con)+"','"+glo.getPerID(con)+"','"+perid+"', '"+ TarihFormat.Now("yyyy-MM-dd HH:mm:ss")+"','','','','6', '"+emirtip+"', '"+emirid+"','')";

        Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=",sql);
        // sqlTablo is by now the helper created in PersonelListesiniAl; the arguments "J", "-1",
        // null and "OK" are passed as they stand.
        sqlTablo.JsonGonderEkle("J", "-1", null, "OK", sql);
    }
}
