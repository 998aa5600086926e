/*
 * Lists the personnel that the local SQLite table ArzbkmPersonel links to the current emir, taken
 * from glo.getEmirTip and glo.getEmirID, each shown with a name and a formatted end time. Tapping
 * a row copies that person's end time into the date and time labels, and both labels can also be
 * set through the picker dialogs. Kaydet requires a time when a date is set, then rebuilds the
 * labels into a yyyy-mm-dd HH:MM string and prints it. listArzbkmPerID runs parallel to the
 * adapter's rows, so a tapped position finds the PerID.
 */
package com.valtevel.ashizmet.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public  class ArzBkmPersonelMesai extends AppCompatActivity implements View.OnClickListener {
    Context con=this;
    TextView tvTarih,tvSaat;
    /**
     * Used by arzbkmPersonelDoldur; the item click opens its own SqlTablolar instead.
     */
    SqlTablolar sqlTablo = new SqlTablolar(con) ;
    List<String> listPersonelAdi = new ArrayList<>();
    List<String> listPersonelID = new ArrayList<>();
    ListView lv;
    /**
     * Parallel lists: index i of each describes the same list row.
     */
    List<String> listArzbkmPersonel;
    List<String> listArzbkmPerID;

    Button btnKaydet,btnGeri;
    ImageButton ibtnTarih,ibtnSaat;

    int mYear, mMonth, mDay, mHour, mMinute,mSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.arzbkm_personel_mesai);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, ArzBkmPersonelMesai.class.getName()));
        tvTarih=findViewById(R.id.tvtarih_arzbkmpersaat);
        tvSaat = findViewById(R.id.tvSaat_arzbkmpersaat);
        btnKaydet = findViewById(R.id.btnkaydet_arzbkmpersaat);
        btnGeri = findViewById(R.id.btngeri_arzbkmpersaat);
        ibtnTarih = findViewById(R.id.ibtntarih_arzbkmpersaat);
        ibtnSaat = findViewById(R.id.ibtnsaat_arzbkmpersaat);
        lv = findViewById(R.id.lv_arzbkmpersaat);

        ibtnTarih.setOnClickListener(this);
        ibtnSaat.setOnClickListener(this);

        arzbkmPersonelDoldur();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into listArzbkmPerID because both lists were filled in
                // the same cursor loop.
                String id_=listArzbkmPerID.get(position);

                // The values from glo and the PerID are joined into the SQL text, and strftime
                // formats the end time as dd-mm-yyyy HH:MM.
                String sql = "SELECT strftime('%d-%m-%Y %H:%M', ap.BitisSaat) AS BitisSaat " +
                        " FROM ArzbkmPersonel ap "
                        + "WHERE ap.EmirTip = '" + glo.getEmirTip() + "' AND EmirID = " + glo.getEmirID() + " " +
                        "  AND PerID = " + id_;

                SQLiteDatabase srDb = new SqlTablolar(con).getReadableDatabase();

                Cursor crsr = srDb.rawQuery(sql,null);


                // If several rows match, the labels end up holding the last non-null end time.
                while (crsr.moveToNext()){
                    String BitisSaat =  crsr.getString(crsr.getColumnIndexOrThrow("BitisSaat"));
                    // A null end time leaves both labels with their current values.
                    if (BitisSaat == null) continue;

                    String[] SaatVeTarih = BitisSaat.split(" ");

                    // BitisSaat comes as "dd-mm-yyyy HH:MM", so this gives [dd, mm, yyyy] and the
                    // label is set in dd-mm-yyyy order.
                    String[] tarihStr = SaatVeTarih[0].split("-");

                    // Index 1 is the HH:MM time part produced by the strftime format.
                    String saatStr = SaatVeTarih[1];

                    tvTarih.setText(tarihStr[0]+"-"+tarihStr[1]+"-"+tarihStr[2]);
                    tvSaat.setText(saatStr);

                }

                // The cursor is closed before its database.
                crsr.close();
                srDb.close();
            }
        });


        btnKaydet.setOnClickListener((View v)->{
            // The time is required only when the date label no longer shows the 00-00-0000
            // placeholder.
            if(!tvTarih.getText().equals("00-00-0000")){
                if(tvSaat.getText().equals("00:00")){
                    Toast.makeText(con,"İşi Bitirme Saati Girilmelidir!",Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // A label of dd-mm-yyyy splits into [dd, mm, yyyy].
            String[] SaatVeTarih = tvTarih.getText().toString().split("-");

            String saatStr = tvSaat.getText().toString();

            // The parts are reversed and the time appended, so dd-mm-yyyy with HH:MM becomes
            // "yyyy-mm-dd HH:MM".
            String tarih = SaatVeTarih[2]+"-"+SaatVeTarih[1]+"-"+SaatVeTarih[0]+" "+saatStr;

            System.out.println(tarih);
        });

        btnGeri.setOnClickListener((View v)->{
            finish();
        });
    }

    /**
     * Fills the list from ArzbkmPersonel for the current emir; the LEFT JOIN keeps people with no
     * Personel row, whose name then shows as "null", and each label is the name, a line break and
     * the end time.
     */
    private void arzbkmPersonelDoldur() {
        //region arzbkm Personel doldur---------------------------
        //region açıklama----------------
        //Tablodaki Ad Soyad bilgileri alınacak
        //endregion-----------------------

        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        //region kod-------------------
        listArzbkmPersonel = new ArrayList<>();
        listArzbkmPerID = new ArrayList<>();

        Cursor crsr = db.rawQuery("SELECT p.AdiSoyadi, ap.PerID, strftime('%d-%m-%Y %H:%M', ap.BitisSaat) AS BitisSaat " +
                " FROM ArzbkmPersonel ap "
                + "LEFT JOIN Personel p ON p.PerID = ap.PerID "
                + "WHERE ap.EmirTip = '" + glo.getEmirTip() + "' " +
                "  AND ap.EmirID = "+glo.getEmirID(),null);
        while (crsr.moveToNext()) {
            listArzbkmPersonel.add(crsr.getString(crsr.getColumnIndexOrThrow("AdiSoyadi")) + "\n" + crsr.getString(crsr.getColumnIndexOrThrow("BitisSaat")));
            listArzbkmPerID.add(crsr.getString(crsr.getColumnIndexOrThrow("PerID")));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1,listArzbkmPersonel);
        lv.setAdapter(adapter);
        db.close();
        crsr.close();
        //endregion----------------------
        //endregion-----------------
    }

    @Override
    public void onClick(View v) {
        // Both image buttons share this listener, so the view id decides which picker opens.
        if(v.getId()==R.id.ibtntarih_arzbkmpersaat){
            showDatePicker();
        }
        else if(v.getId()==R.id.ibtnsaat_arzbkmpersaat){
            showTimePicker();
        }
    }

    private void showDatePicker() {
        //region kod------------------------------------------------
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, selectedYear, monthOfYear, dayOfMonth) -> {
                    // DatePicker months count from 0, hence monthOfYear + 1; the day-month-year
                    // text is passed to TarihFormat with the dd-MM-yyyy pattern.
                    String formattedDate = TarihFormat.FormatStrToStr(dayOfMonth + "-"
                            + (monthOfYear + 1) + "-" + selectedYear,"dd-MM-yyyy");

                    tvTarih.setText(formattedDate);
                }, year, month, day);
        //endregion--------
        datePickerDialog.show();
    }

    private void showTimePicker(){
        //region kod------------------------------------------------
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The false argument shows a 12-hour picker, but hourOfDay still arrives as 0–23, so the
        // label keeps the HH:mm 24-hour form.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (view, hourOfDay, selectedMinute) -> {
                    // Unpadded values such as 9 and 5 give "9:5" before TarihFormat applies the
                    // HH:mm pattern.
                    String strSaat = TarihFormat.FormatStrToStr(hourOfDay + ":" + selectedMinute, "HH:mm");
                    tvSaat.setText(strSaat);
                }, hour, minute,false);
        //endregion--------
        timePickerDialog.show();
    }
}
