/*
 * Settings screen for the server address, server type, printer name and address, and a staff
 * checkbox; it also shows the device id. On save the URL is checked and stored with the prefix
 * first. Then, if there is a connection, MySqlAl.CihazYetkileriAl runs on an I/O worker through
 * HelperExecutor. A null result stores the other settings, calls two MySqlGonder methods and
 * closes the screen; any other result is shown as an error. The static serverUrl and onEk fields
 * carry the last values across instances and refill the fields in onResume.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

/**
 * Both buttons share the onClick below, which tells them apart by reference.
 */
public class Mn_PrgAyar extends AppCompatActivity implements   View.OnClickListener {

    Context con=this;
    GloPreferences glopre;
    Button btnKaydet ,btnPairDevice;
    String yaziciBtAd, yaziciBtAdres;
    EditText etServerUrl,etOnEk, etYaziciAd, etYaziciIp,etServisSure;
    /**
     * Static, so the value outlives this instance and is seen by the next one in the same process.
     */
    public static String onEk;
    public static String serverUrl="";
    Spinner spServerTip;
    TextView tvCihazId;
    CheckBox chkMesaiPersonel;
    /**
     * Read in onCreate and written back unchanged on a successful save; no view on this screen
     * edits it.
     */
    int servisSuresi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_prg_ayar);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, Mn_PrgAyar.class.getName()));

        glopre=new GloPreferences(con);
        // Read before spinnerServerTip, which uses serverUrl to infer a server type when none is
        // stored.
        serverUrl= glopre.GetString("ServerUrl","");
        onEk= glopre.GetString("OnEk","");
        servisSuresi=glo.getServisSure(con);

        yaziciBtAd= glopre.GetString("YaziciBtAd","");
        yaziciBtAdres= glopre.GetString("YaziciBtAdres","");

        spServerTip=findViewById(R.id.prgayar_spserver_tip);
                etServerUrl=findViewById(R.id.prgayar_etserverurl);
        etOnEk=findViewById(R.id.prgayar_etonek);
        etYaziciAd=findViewById(R.id.prgayar_etyzcadi);
        etYaziciIp=findViewById(R.id.prgayar_etyzcip);
        btnPairDevice=findViewById(R.id.pairsdevice_bt_prgayar);
        btnKaydet=findViewById(R.id.prgayar_btn_kaydet);
        tvCihazId=findViewById(R.id.cihazid);
        chkMesaiPersonel=findViewById(R.id.chmesaipersonel_main);

        // Filled from glo here; onResume later replaces it with serverUrl whenever that is
        // non-empty.
        etServerUrl.setText(glo.getServerUrl(con));
        // These keys differ from the YaziciBtAd/YaziciBtAdres keys used on save, and onResume,
        // which runs after onCreate, overwrites both fields from the latter.
        etYaziciAd.setText(glopre.GetString("YaziciAdi",""));
        etYaziciIp.setText(glopre.GetString("YaziciIp",""));
        // The prefix field is hidden, but it is still filled in onResume and read on save.
        etOnEk.setVisibility(View.GONE);
        btnKaydet.setOnClickListener(this);
        btnPairDevice.setOnClickListener(this);
        tvCihazId.setText(Html.fromHtml("Imei No: <font color='white'>"+glo.getCihazID(con)+"</font>", Html.FROM_HTML_MODE_LEGACY));
        // Stores 1 or 0 right away on each click, independent of the save button.
        chkMesaiPersonel.setOnClickListener(v -> {
            if (chkMesaiPersonel.isChecked()) {
                glopre.SetInt("MesaiPersonel",1);
            }else{
                glopre.SetInt("MesaiPersonel",0);
            }
        });
        spinnerServerTip();
    }

    private void spinnerServerTip() {
        String[] ServerTip=getResources().getStringArray(R.array.ServerTip);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                con, android.R.layout.simple_spinner_item, ServerTip);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServerTip.setAdapter(spinnerArrayAdapter);

        int ServerTipGLO = glopre.GetInt("ServerTip",-99);
        if (ServerTipGLO==-99) {
            //IP VARSA AYNI TPYE=MODEM
            if (!serverUrl.isEmpty()) {
                boolean ipVar = serverUrl.contains(":");
                if (ipVar){
                    glopre.SetInt("ServerTip",0);
                }else{
                    glopre.SetInt("ServerTip",1);
                }
            }
        }
        spServerTip.setSelection(glopre.GetInt("ServerTip",0));
        spServerTip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored on every selection, before and independent of saving.
                glopre.SetInt("ServerTip",position);
                if (position==0) {
                    //MERKEZ MODEM
                    if (serverUrl.isEmpty()) {
                        etServerUrl.requestFocus();
                        etServerUrl.setHint("Merkez Modem Ip Adresi");
                        serverUrl = etServerUrl.getText().toString().trim().replaceAll(" ", "");
                    }else{
                        boolean ipVar = serverUrl.contains(":");
                        // Type 0 expects a value containing ':', so a saved URL without one is
                        // cleared from the field.
                        if (!ipVar){
                            etServerUrl.setText("");
                            etServerUrl.setHint("Merkez Modem Ip Adresi");
                            etServerUrl.requestFocus();
                        }
                    }
                }else if (position==1) {
                    //AS MOBİL
                    if (serverUrl.isEmpty()) {
                        etServerUrl.requestFocus();
                        etServerUrl.setHint("AsMobil Sunucu Adı");
                    }else{
                        boolean ipVar = serverUrl.contains(":");
                        // Type 1 expects no ':', so an address-like value is cleared from the
                        // field.
                        if (ipVar){
                            etServerUrl.setText("");
                            etServerUrl.setHint("AsMobil Sunucu Adı");
                            etServerUrl.requestFocus();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v==btnPairDevice){
            Intent intent =new Intent(this,BTDeviceList.class);
            startActivity(intent);
        }
        if(v==btnKaydet){
            // trim drops leading and trailing whitespace, and replaceAll then removes every inner
            // space as well.
            serverUrl=etServerUrl.getText().toString().trim().replaceAll(" ","");
            onEk=etOnEk.getText().toString().trim().replaceAll(" ","");
            // The underscore is added only to a non-empty prefix, for example "ab" becomes "ab_";
            // onResume strips it again for display.
            if (!onEk.isEmpty()) {
                onEk=onEk+"_";
            }
            // An empty URL stops the save before anything is stored.
            if (serverUrl.isEmpty()){
                etServerUrl.requestFocus();
                Toast.makeText(this,getString(R.string.ServerBilgileriniziGirin),Toast.LENGTH_SHORT).show();
                return;
            }else{
                glo.setOnEk(onEk,con);
                glo.setServerUrl(serverUrl,con);
            }
            MySqlAl mySqlAl =new MySqlAl(con);
            InternetKontrol internetKontrol =new InternetKontrol(this);
            // Without a connection nothing more happens, and the prefix and URL stay saved.
            if (internetKontrol.InternetVarmi(true)){
                HelperExecutor.runOnIo(() -> {
                    String sonuc;
                    try {
                        // Runs on a worker; the result is handled back on the UI thread. A null
                        // result means success, and any other string is shown as an error while
                        // the screen stays open. The prefix and URL were already saved above, so
                        // they are kept even on failure.
                        sonuc=mySqlAl.CihazYetkileriAl();
                    } catch (InterruptedException e) {
                        // Rethrown unchecked on the worker thread, so no result reaches the UI
                        // callback.
                        throw new RuntimeException(e);
                    }
                    HelperExecutor.runOnUi(() -> {
                        if (sonuc==null) {

                            // Read on the UI thread inside the callback, so it is the selection at
                            // the time the result arrives.
                            int spServerTipos =spServerTip.getSelectedItemPosition();

                            glo.setOnEk(onEk, con);
                            glo.setServisSure(servisSuresi, con);
                            glopre.SetInt("ServerTip",spServerTipos);
                            // Saved under the keys that onResume reads back.
                            glopre.SetString("YaziciBtAd", etYaziciAd.getText().toString().trim());
                            glopre.SetString("YaziciBtAdres", etYaziciIp.getText().toString().trim());

                            try {
                                // Both calls run here on the UI thread; an interrupt is rethrown
                                // unchecked and skips the toast and finish.
                                MySqlGonder.MobilVersiyon(con);
                                MySqlGonder.KonumErisim(con);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }

                            Toast.makeText(this,getString(R.string.BilgilerKaydedildi),Toast.LENGTH_SHORT).show();

                            finish();
                        }else {
                            // The screen stays open so the user can correct the address and try
                            // again.
                            Mesaj.BtnHata(sonuc,this);
                        }
                    });
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // Refills from the static values, so a URL typed in an earlier instance reappears.
        if (!serverUrl.contentEquals("")) {
            etServerUrl.setText(serverUrl);
        }

        if (!onEk.contentEquals("")) {
            if (onEk!=null && !onEk.isEmpty()) {
                char lastChar = onEk.charAt(onEk.length() - 1);
                // Only a prefix ending in '_' is shown, without it: "ab_" shows as "ab". Any other
                // value leaves the field unchanged.
                if (lastChar=='_') {
                    this.etOnEk.setText(onEk.substring(0, onEk.length()-1));
                }
            }
        }
        // Re-read on every resume, so values stored while another screen was open show up here.
        yaziciBtAdres = glopre.GetString("YaziciBtAdres", "");
        yaziciBtAd = glopre.GetString("YaziciBtAd", "");
        etYaziciIp.setText(yaziciBtAdres);
        etYaziciAd.setText(yaziciBtAd);

        super.onResume();
    }
}
