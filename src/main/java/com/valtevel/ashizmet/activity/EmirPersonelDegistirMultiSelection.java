/*
 * Lets the user pick one staff member from a spinner, tick several work orders read from the local
 * SQLite view `vw_TumEmirler`, and send a staff change for each ticked order to the server.
 * `onCreate` fills the staff spinner first and then the order list. The search and clear buttons
 * rebuild the list from the filter text. The send button checks the input and asks for
 * confirmation before any order is sent. Each order that the server accepts also has a change-time
 * record queued through `SqlTablolar`.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class EmirPersonelDegistirMultiSelection extends AppCompatActivity implements View.OnClickListener {
    Context con = this;
    EditText etAra;
    Button btnGonder;
    ImageButton ibtnAra, ibtnTemizle;
    Spinner spPersonel;
    ListView lv;
    ArrayAdapter<Spanned> adapterEmir;
    List<Spanned> lstEmir;
    /**
     * `listEmir` and `lstEmir` are filled in step, so a checked list position is also the index of
     * that row's key map. In the same way `listPersonel` lines up with the spinner's `listPerAdi`,
     * and index 0 of both is the placeholder entry.
     */
    List<HashMap<String, String>> listEmir,listPersonel;
    List<String> listPerAdi = new ArrayList<>();
    HashMap<String,String> hmapPersonel;
    SqlTablolar sqlTablo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emir_personel_degistir_multi_select);
        // Installs a process-wide default handler for uncaught exceptions, tagged with the
        // `EmirPersonelDegistir` class name.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,EmirPersonelDegistir.class.getName())); //redirect the exception handler

        etAra=findViewById(R.id.et_ara_emirperdegismulti);
        btnGonder = findViewById(R.id.btn_gonder_emirperdegismulti);
        ibtnAra = findViewById(R.id.ibtn_ara_emirperdegismulti);
        ibtnTemizle = findViewById(R.id.ibtn_temizle_emirperdegismulti);
        spPersonel = findViewById(R.id.sp_per_emirperdegismulti);
        lv = findViewById(R.id.lv_emirperdegismulti);

        ibtnAra.setOnClickListener(this);
        ibtnTemizle.setOnClickListener(this);
        btnGonder.setOnClickListener(this);

        // Personel spinner doldur
        PersonelSpDoldur();
        // Emir list doldur
        lvDoldur();

    }

    /**
     * Builds new lists and a new adapter on every call, so the rows shown always match the current
     * filter text.
     */
    private void lvDoldur() {
        sqlTablo =new SqlTablolar(con);
        listEmir = new ArrayList<>();
        lstEmir =new ArrayList<>();

        // The trimmed text is wrapped as a LIKE pattern: "Ank" binds as "%Ank%", and an empty box
        // binds "%%", which matches every non-null `TesisAdi`.
        String ara=etAra.getText().toString().trim();

        final SQLiteDatabase okuVtabani = sqlTablo.getReadableDatabase();
        final Cursor okuKayit = okuVtabani.rawQuery(
                " SELECT v.[TesisID] AS TesisID, v.[TesisAdi] AS TesisAdi, v.[EmirTip] AS EmirTip, v.[EmirID] AS EmirID, v.PlanTarih, " +
                " CASE WHEN v.DurumServisDisi = 3 THEN 'SERV\u0130S DI\u015eI' ELSE '' END DurumServisDisi " +
                " FROM [vw_TumEmirler] v " +
                " WHERE TesisAdi LIKE ? ORDER BY v.[TesisId]", new String[]{"%" + ara + "%"});

        HashMap<String,String> hmapEmir;
        String TesisAdi, EmirTip, PlanTarih;

        // Each cursor row adds exactly one key map and one display line, which keeps the two
        // lists' indexes aligned.
        while (okuKayit.moveToNext()) {
            TesisAdi=okuKayit.getString(okuKayit.getColumnIndexOrThrow("TesisAdi"));
            EmirTip=okuKayit.getString(okuKayit.getColumnIndexOrThrow("EmirTip"));
            PlanTarih=okuKayit.getString(okuKayit.getColumnIndexOrThrow("PlanTarih"));

            hmapEmir = new HashMap<>();
            hmapEmir.put("EmirTip",okuKayit.getString(okuKayit.getColumnIndexOrThrow("EmirTip")));
            hmapEmir.put("EmirID",okuKayit.getString(okuKayit.getColumnIndexOrThrow("EmirID")));
            hmapEmir.put("TesisID",okuKayit.getString(okuKayit.getColumnIndexOrThrow("TesisID")));
            // The `PerID` stored here is the current device user's ID from `glo`, not the ID of
            // the staff member who will get the order.
            hmapEmir.put("PerID", String.valueOf(glo.getPerID(con)));
            listEmir.add(hmapEmir);

            // Shows "(type) date facility", with the date and facility name drawn in their own
            // colours; the values go into the HTML as they are.
            lstEmir.add(
                    Html.fromHtml("(" + EmirTip + ") <font color='#F8FF8D'>" + PlanTarih + "</font> <font color='#68FFB4'>" + TesisAdi + "</font>")
            );
        }
        // close veritabanı
        okuVtabani.close();
        okuKayit.close();

        adapterEmir = new ArrayAdapter<Spanned>(this, android.R.layout.simple_list_item_multiple_choice, lstEmir) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the Item from ListView
                View view = super.getView(position, convertView, parent);

                // The even branch has to clear the background because a recycled `convertView` may
                // still carry the grey set for an odd row.
                if (position % 2 == 1) {
                    // Set the item background color
                    view.setBackgroundColor(getColor(R.color.KoyuGri));
                } else {
                    view.setBackground(null);
                }

                // `LayoutParams` heights are in pixels, so each row is 200 px tall whatever the
                // screen density.
                final int height = 200;
                final ViewGroup.LayoutParams abslistviewParams = view.getLayoutParams();
                abslistviewParams.height = height;
                view.setLayoutParams(abslistviewParams);
                return view;
            }
        };

        // Multiple-choice mode is what lets `getCheckedItemCount` and `getCheckedItemPositions`
        // report the ticked rows later.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(adapterEmir);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id==R.id.ibtn_ara_emirperdegismulti) {
            lvDoldur();

        } else if (id==R.id.ibtn_temizle_emirperdegismulti) {
            // Clearing the filter before rebuilding makes the list show all orders again.
            etAra.setText("");
            lvDoldur();

        } else if (id==R.id.btn_gonder_emirperdegismulti) {
            // Önce seçimleri doğrula
            GonderButtonClick();
        }
    }

private void GonderButtonClick() {
    // Position 0 is the "select staff" placeholder, so a real staff member must be chosen before
    // the checked orders are even counted.
    if (spPersonel.getSelectedItemPosition()==0){
        Mesaj.BtnHata(getString(R.string.GonderilecekPersonelSecilmelidir),con);
        return;
    }

    int mSelected = lv.getCheckedItemCount();
    if (mSelected == 0) {
        Mesaj.BtnHata(getString(R.string.GonderilecekEmirBulunamadi),con);
        return;
    }

    // Onay dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(con);
    builder.setTitle(getString(R.string.OnayVeriniz));
    builder.setMessage(getString(R.string.PersonelDegisiklikOnay));

    // Nothing is sent unless the positive button is pressed; the negative button just closes the
    // dialog.
    builder.setPositiveButton(getString(R.string.Gonder), (dialog, which) -> gonderSecilenEmirleri());

    builder.setNegativeButton(getString(R.string.Iptal), null);
    builder.show();
 }

    private void gonderSecilenEmirleri() {
        // İşaretlenen tüm itemları gez ve sırayla gönder
        SparseBooleanArray positionChecker = lv.getCheckedItemPositions();

        // The array can hold false entries for rows that were ticked and then unticked, so each
        // value is tested rather than trusting the key.
        for (int i = 0; i < positionChecker.size(); i++) {
            int pos = positionChecker.keyAt(i);
            boolean checked = positionChecker.valueAt(i);
            if (!checked) continue;
            gonderEmir(pos);
        }
    }

    private void gonderEmir(int position) {

            // `ArrayAdapter` returns the position as the item ID, so picking the third entry gives
            // ID 2 and reads `listPersonel.get(2)`. A missing `PerID` makes `requireNonNull`
            // throw, and a non-numeric one makes `parseInt` throw.
            Integer perId = Integer.parseInt(Objects.requireNonNull(listPersonel.get((int) spPersonel.getSelectedItemId()).get("PerID")));
            HashMap<String, String> item = listEmir.get(position);

            String EmirTip = item.get("EmirTip");
            String EmirID = item.get("EmirID");

                MySqlGonder gonder = new MySqlGonder(con);
                String r;

                // The interrupt flag is restored and only this order is skipped; a null result
                // counts as success, and any other string is added to the error message.
                try {
                    r = gonder.EmirPersonelGuncelle(EmirTip, EmirID, perId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }

                if (r != null) {
                    Mesaj.BtnHata(getString(R.string.PersonelDuzenlemesiGecersiz) + r, con);
                } else {
                    // The change-time record is queued only when the server made the change.
                    PersonelDegistirmeZamaniGonder(perId, EmirTip, EmirID, item.get("TesisID"));
                    Toast.makeText(con, getString(R.string.GondermeIslemiBasarili),Toast.LENGTH_LONG).show();
                    // `finish()` does not return from the caller, so the loop in
                    // `gonderSecilenEmirleri` carries on with the remaining checked positions.
                    finish();
                }
    }
    /**
     * Writes the values straight into a `CALL` statement for the procedure in the schema named by
     * `glo.getSirket`. The text fields pass through `sqlMetin`, and the statement records both the
     * device user and the new staff ID (`perid`) with the current timestamp.
     */
    private void PersonelDegistirmeZamaniGonder(int perid, String emirtip, String emirid, String tesisid) {

        String sSqlBilgi;
        sSqlBilgi = "CALL " + glo.getSirket(con) +".mbl64_gonder_arzbkm_islemsure_ekle('64','0','" + sqlMetin(glo.getCihazID(con)) + "','" + sqlMetin(tesisid) + "','" + glo.getPerID(con) + "','" + perid + "', " +
                "'" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','','','','6', '" + sqlMetin(emirtip) + "', '" + sqlMetin(emirid) + "','')";
        Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=", sSqlBilgi);

        sqlTablo.JsonGonderEkle("J","-1", null,"OK", sSqlBilgi);
    }

    /**
     * A null value becomes the text "null". Backslashes are doubled and single quotes are doubled,
     * so O'Ne\ becomes O''Ne\\.
     */
    private static String sqlMetin(String deger) {
        return String.valueOf(deger).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Called once from `onCreate`; the lists it appends to would grow on any further call.
     */
    private void PersonelSpDoldur(){

        sqlTablo =new SqlTablolar(con);
        listPersonel = new ArrayList<>();
        final SQLiteDatabase okuVtabani = sqlTablo.getReadableDatabase();
        // `getColumnIndexOrThrow` throws if the table has no `PerID` or `AdiSoyadi` column, and
        // names appear in alphabetical order after the placeholder.
        final Cursor okuKayit = okuVtabani.rawQuery("SELECT * FROM Personel ORDER BY AdiSoyadi",null);
        String PerID, AdiSoyadi;

        hmapPersonel = new HashMap<>();
        hmapPersonel.put("PerID","0");
        hmapPersonel.put("PerAdi",getString(R.string.PersonelSeciniz));
        listPersonel.add(hmapPersonel);
        listPerAdi.add(getString(R.string.PersonelSeciniz));

        while (okuKayit.moveToNext()) {
            PerID=okuKayit.getString(okuKayit.getColumnIndexOrThrow("PerID"));
            AdiSoyadi=okuKayit.getString(okuKayit.getColumnIndexOrThrow("AdiSoyadi"));

            hmapPersonel = new HashMap<>();
            hmapPersonel.put("PerID",PerID);
            hmapPersonel.put("PerAdi",AdiSoyadi);
            listPersonel.add(hmapPersonel);
            listPerAdi.add(okuKayit.getString(okuKayit.getColumnIndexOrThrow("AdiSoyadi")));
        }
        // close veritabanı
        okuVtabani.close();
        okuKayit.close();

        // add data to spinner
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, listPerAdi);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        spPersonel.setAdapter(dataAdapter);
        spPersonel.setAutofillHints("Personel");
    }
}
