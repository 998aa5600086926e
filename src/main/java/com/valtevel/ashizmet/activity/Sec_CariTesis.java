/*
 * Lets the user pick a cari or tesis record, either by typing a search term or by scanning a
 * barcode, and hands the chosen row back to the calling activity as string extras. The IslemTip
 * extra, one of "cari", "tesis" or "koordinat", sets the search hint and which layout block is
 * hidden. It also picks which asynchronous MySqlAl query runs and which local records are
 * refreshed when a row is picked. Search callbacks turn the JSON array reply into maps in listhmap
 * and show them through OzelAdapter. A row tap or a barcode hit then refreshes records through
 * MySqlAl, calls returnIntentData and finishes the activity.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.BarcodeScannerGms;
import com.valtevel.ashizmet.clss.BarcodeScannerMLKit;
import com.valtevel.ashizmet.clss.BarcodeScannerZXing;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker activity whose result is set by returnIntentData and delivered when the activity
 * finishes.
 */
public class Sec_CariTesis extends AppCompatActivity {

    Context con = this;
    String TAG = "Sec_CariTesis";
    InternetKontrol ik;
    LinearLayout lyTesis,lyCari;
    MySqlAl mySqlAl;
    ImageButton ibtnBarkodOku;
    BarcodeScannerZXing scannerZXing = null;
    BarcodeScannerMLKit scannerMLKit = null;
    BarcodeScannerGms scannerGms = null;
    /**
     * Read from the IslemTip extra; every later branch compares against "cari", "tesis" or
     * "koordinat", and a value outside these matches no branch.
     */
    String islemTip = null;
    /**
     * Requests the camera permission and routes the answer to barcodeScanner or to
     * showPermissionDeniedDialog.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    Button btAra;
    EditText etTesisAra;
    /**
     * Search term after spaces are turned into "%"; set on each search tap and read by the three
     * search methods.
     */
    String tesisAra = "";
    ListView lvTesis;

    /**
     * Shared row map reused by tesisSec, koordinatTesisSec and BarkodBilgisi; after
     * BarkodBilgisi's loop it holds the row that is returned.
     */
    HashMap<String, String> hmap;
    /**
     * Rows of the current search. The item click listener reads the row from the current adapter
     * by position, so it always matches the rows on screen.
     */
    List<HashMap<String, String>> listhmap;
    /**
     * Column keys and target view ids shared by tesisSec and koordinatTesisSec; cariSec uses its
     * own local pair instead.
     */
    String[] from;
    int[] to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesis_sec_main);
        // The handler is process-wide, so from here on uncaught exceptions on any thread go to
        // YakalanamayanHata with this class name.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,this.getClass().getName()));

        // Kamera izni için launcher
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> {
                    // The launcher is registered in onCreate because activity result callbacks
                    // must be registered before the activity is started; a denial does not retry
                    // but shows the settings dialog.
                    if (isGranted) {
                        barcodeScanner();
                    } else {
                        showPermissionDeniedDialog();
                    }
                });

        mySqlAl = new MySqlAl(con);
        ik = new InternetKontrol(con);

        Bundle bl = this.getIntent().getExtras();
        if (bl!=null) {
            // Only the IslemTip string is read from the extras; the later comparisons call
            // contentEquals on it.
            islemTip = bl.getString("IslemTip");
        }

        etTesisAra = findViewById(R.id.etcariara_tesissec);
        ibtnBarkodOku = findViewById(R.id.ibtnbarkodoku_tesissec);
        btAra = findViewById(R.id.tesissec_btara);
        lyTesis = findViewById(R.id.lnly_tesis_tesissec);
        lyCari = findViewById(R.id.lnly_cari_tesissec);
        lvTesis = findViewById(R.id.tesissec_lvtesis);

        // Focus goes to the search field at once; onWindowFocusChanged later opens the soft
        // keyboard for it.
        etTesisAra.requestFocus();
        // The cari mode hides the tesis block, while tesis and koordinat both hide the cari block
        // and share the same hint.
        if (islemTip.contentEquals("cari")){
            etTesisAra.setHint(getResources().getString(R.string.CariGiriniz));
            lyTesis.setVisibility(View.GONE);
        }
        else if (islemTip.contentEquals("tesis")) {
            etTesisAra.setHint(getResources().getString(R.string.AsansorAdNoGiriniz));
            lyCari.setVisibility(View.GONE);
        }
        else if (islemTip.contentEquals("koordinat")) {
            etTesisAra.setHint(getResources().getString(R.string.AsansorAdNoGiriniz));
            lyCari.setVisibility(View.GONE);
        }

        // With the permission already granted the scanner starts directly; otherwise the launcher
        // asks first and its callback starts it.
        ibtnBarkodOku.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                barcodeScanner();
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA); // Yeni izin istme yöntemi
            }
        });

        // The row map comes from the current adapter, so it holds the keys the active search put
        // there.
        lvTesis.setOnItemClickListener((parent, view, position, id) -> {
            @SuppressWarnings("unchecked")
            HashMap<String, String> o = (HashMap<String, String>) parent.getItemAtPosition(position);
            // Before returning, the local records for the picked row are refreshed: tesis mode
            // loads both the tesis and its cari, cari mode only the cari, koordinat mode only the
            // tesis.
            if (islemTip.contentEquals("tesis")) {
                mySqlAl.TesisVeriAl_v64(o.get("TesisID"));
                mySqlAl.CariVeriAl(o.get("CariID"));
                returnIntentData(o);
            } else if (islemTip.contentEquals("cari")) {
                mySqlAl.CariVeriAl(o.get("CariID"));
                returnIntentData(o);
            }
            else if (islemTip.contentEquals("koordinat")){
                mySqlAl.TesisVeriAl_v64(o.get("TesisID"));
                returnIntentData(o);

            }
            // Runs for any mode, so the activity closes after a tap even when no branch matched
            // and no result was set.
            finish();
        });

        btAra.setOnClickListener(v -> {
            // Inner spaces become "%" for the query, so "abc def" is sent as "abc%def"; leading
            // and trailing spaces are trimmed first.
            tesisAra = etTesisAra.getText().toString().trim().replace(" ", "%");

            // The length check is made after the replacement, so "ab" shows the warning while "a
            // b" becomes "a%b" with three characters and is searched.
            if (tesisAra.trim().isEmpty() || tesisAra.trim().length() < 3){
                //mesaj ver. En az 3 karakter giriniz
                AlertDialog.Builder aldb = new AlertDialog.Builder(con);
                aldb.setTitle(getString(R.string.Uyari));
                aldb.setMessage(getString(R.string.EnAzUcHarfGirerekAramaYapiniz));
                aldb.setPositiveButton(getString(R.string.Tamam),(dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                AlertDialog al = aldb.create();
                al.show();
            }
            else {
                // The same field feeds all three searches; only the mode decides which query runs.
                if (islemTip.contentEquals("cari")){
                    cariSec();
                }
                else  if (islemTip.contentEquals("tesis")) {
                    tesisSec();
                }
                else if (islemTip.contentEquals("koordinat")){
                    koordinatTesisSec();
                }
            }
        });

    }

    /**
     * Picks the scanner engine from the stored preference: 0 is ML Kit, 1 is ZXing and 2 is the
     * Play services scanner; any other value starts nothing. Each engine hands a scanned value to
     * BarkodBilgisi.
     */
    private void barcodeScanner() {
        int tip = new GloPreferences(con).getBarkodOkuyucuTip();
        switch (tip){
            case 0:
                // ML-KIT ile tarama
                scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                        BarkodBilgisi(barcode);
                        Log.d(TAG + ">ML-KIT","Okunan Barkod:" + barcode);
                    }

                    @Override
                    public void onScanCancelled() {
                        Log.d(TAG + ">ML-KIT","Tarama İptal Edildi");
                    }

                    @Override
                    public void onScanFailed(Exception e) {
                        Toast.makeText(con, "ML-Kit Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.d(TAG + ">ML-KIT","ML-Kit Tarama Hata:" + e.getMessage() );
                    }
                });
                // The listener is passed to the constructor, so start only begins the scan and the
                // result arrives through the callbacks above.
                scannerMLKit.start();
                break;
            case 1:
                // ZXING ile tarama
                scannerZXing = new BarcodeScannerZXing(this); // Initialize scanner
                // The ZXing result comes back through onActivityResult, which forwards it to this
                // scanner instance through handleResult.
                scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                        BarkodBilgisi(barcode);
                        Log.d(TAG + "ZXing Barkod", "ZXing Okunan Barkod: " + barcode);
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG + "ZXING Barkod", "Zxing Barkod Okuma İptal edildi");
                        Toast.makeText(con, "ZXing Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 2:
                //Google API - GMS Core Barcode Scanner
                int googlePlayServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                // Any status other than SUCCESS only shows a toast, and no scanner is created.
                if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
                    // Google Play Hizmetleri yüklü değil; kullanıcıya bildirin
                    Toast.makeText(this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
                } else {
                    //gms core yüklü ise başlat
                    scannerGms = new BarcodeScannerGms(this, new BarcodeScannerGms.BarcodeScannerGmsListener() {
                        @Override
                        public void onBarcodeScanned(String barcode) {
                            BarkodBilgisi(barcode);
                            Log.d(TAG + ">GMS", "Okunan Barkod: " + barcode);
                        }

                        @Override
                        public void onScanCancelled() {
                            Toast.makeText(con, "GMS Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                            Log.d(TAG + ">GMS","GMS (Google API) Barkod Tarama İptal Edildi");
                        }

                        @Override
                        public void onScanFailed(Exception e) {
                            Toast.makeText(con, "GMS Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d(TAG + ">GMS","GMS (Google API) Tarama Hata" + e.getMessage() );
                        }
                    });
                    scannerGms.start();
                }

                break;
        }
    }

    /**
     * Copies nine known keys into the result; a key the row does not have is sent as "-1". A cari
     * search row, for example, has only CariID and CariAdi, so TesisID, Bakiye1 and the rest
     * arrive as "-1". It only sets the result; callers call finish to deliver it.
     */
    private void returnIntentData(HashMap<String,String> _hmap){
        Intent intent = new Intent();
        intent.putExtra("TesisID", _hmap.getOrDefault("TesisID","-1"));
        intent.putExtra("TesisAdi", _hmap.getOrDefault("TesisAdi","-1"));
        intent.putExtra("ServisDisi", _hmap.getOrDefault("ServisDisi","-1"));
        intent.putExtra("CariID", _hmap.getOrDefault("CariID","-1"));
        intent.putExtra("CariAdi", _hmap.getOrDefault("CariAdi","-1"));
        intent.putExtra("RiskLimit1", _hmap.getOrDefault("RiskLimit1","-1"));
        intent.putExtra("RiskLimit2", _hmap.getOrDefault("RiskLimit2","-1"));
        intent.putExtra("Bakiye1", _hmap.getOrDefault("Bakiye1","-1"));
        intent.putExtra("Bakiye2", _hmap.getOrDefault("Bakiye2","-1"));
        // All extras are strings, including the numeric ids, limits and balances.
        setResult(RESULT_OK, intent);
    }

    /**
     * Searches tesis records by coordinate query and lists them; rows carry TesisID, TesisAdi,
     * Bolge and Adres but no CariID, so a pick returns CariID as "-1".
     */
    private void koordinatTesisSec() {
        listhmap = new ArrayList<>();
        from = new String[]{"Adi", "Bolge", "Adres"};
        to = new int[]{R.id.tvtesisad_sec_mgrid_tesis,R.id.tvbolge_sec_mgrid_tesis,R.id.tvadres_sec_mgrid_tesis};

        // The reply arrives in the callback as a JSON array string; the list and adapter are built
        // inside it.
        mySqlAl.TesisKoordinatAsync(con,tesisAra,sonuc ->{
            String hataInfo = null;

            // On an empty array the method returns before setting an adapter, so the rows of the
            // previous search stay on screen.
            if (sonuc.contentEquals("[]")) {
                Toast.makeText(con, "Aranılan Tesis Bulunamadı veyaTesisin Koordinat bilgileri var.", Toast.LENGTH_SHORT).show();
                return;
            }else
            {
                try {
                    JSONArray array = new JSONArray(sonuc);
                    for (int _i=0; _i<array.length(); _i++){
                        JSONObject jsonObject = array.getJSONObject(_i);
                        String tesisID = String.valueOf(mySqlAl.intGetir(jsonObject.getString("TesisID")));
                        String adi = jsonObject.getString("TesisAdi").trim();
                        hmap = new HashMap<>();
                        hmap.put("TesisID",tesisID);
                        hmap.put("TesisAdi",adi);
                        hmap.put("Bolge",jsonObject.getString("Bolge"));
                        // The Adres cell shows the name, a blank line, then the address, as
                        // "Name\n\nAdres: Street".
                        hmap.put("Adres", jsonObject.getString("TesisAdi").trim() + "\n\nAdres: " + jsonObject.getString("Adres"));
                        listhmap.add(hmap);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hataInfo = e.getMessage();
                }
            }
            // The adapter is set even after a JSON error, showing whatever rows were parsed before
            // the failure.
            OzelAdapter adapter = new OzelAdapter(con, listhmap, R.layout.tesis_sec_mgrid_tesis, from,to);
            lvTesis.setAdapter(adapter);

            if (hataInfo != null && !hataInfo.isEmpty()){
                Mesaj.BtnHata("Tesis Ad Sorgula Hata= " + hataInfo,con);
            }
        });

    }

    /**
     * Searches tesis records by name or number and lists them with their cari id, fault state and
     * the limit and balance fields that returnIntentData passes on.
     */
    private void tesisSec() {
        listhmap = new ArrayList<>();
        from = new String[]{"TesisAdi", "Bolge", "Adres"};
        to = new int[]{R.id.tvtesisad_sec_mgrid_tesis,R.id.tvbolge_sec_mgrid_tesis,R.id.tvadres_sec_mgrid_tesis};

        mySqlAl.TesisSorgulaAsync(tesisAra,sonuc ->{
            String hataInfo = null;
            // An empty array only shows a toast and returns, leaving the earlier list in place.
            if (sonuc.contentEquals("[]")) {
                Toast.makeText(con, "Aranılan Tesis Bulunamadı.", Toast.LENGTH_SHORT).show();
                return;
            }else
            {
                try {
                    JSONArray array = new JSONArray(sonuc);
                    // Clears the list inside the callback, so rows are only replaced once a
                    // non-empty reply has arrived.
                    listhmap.clear();
                    for (int _i=0; _i<array.length(); _i++){
                        JSONObject jsonObject = array.getJSONObject(_i);
                        String cariID = String.valueOf(mySqlAl.intGetir(jsonObject.getString("CariID")));
                        String tesisID = String.valueOf(mySqlAl.intGetir(jsonObject.getString("TesisID")));
                        String adi = jsonObject.getString("TesisAdi").trim();
                        String durumAriza = String.valueOf(mySqlAl.intGetir(jsonObject.getString("DurumAriza")));
                        String durumArizaAck = jsonObject.getString("DurumArizaAck");
                        String servisdisi = jsonObject.getString("DurumServisDisi");
                        String riskLimit1 = jsonObject.getString("RiskLimit1");
                        String riskLimit2 = jsonObject.getString("RiskLimit2");
                        String bakiye1 = jsonObject.getString("Bakiye1");
                        String bakiye2 = jsonObject.getString("Bakiye2");

                        hmap = new HashMap<>();
                        hmap.put("TesisID",tesisID);
                        hmap.put("TesisAdi",adi);
                        hmap.put("CariID",cariID);
                        hmap.put("DurumAriza",durumAriza);
                        hmap.put("DurumArizaAciklama",durumArizaAck);
                        hmap.put("Bolge",  "Bölge: " + jsonObject.getString("Bolge"));
                        hmap.put("Adres", "Adres: " + jsonObject.getString("Adres"));
                        // Empty service and money fields are stored as "0", so the caller gets "0"
                        // rather than "" for them.
                        hmap.put("ServisDisi", servisdisi.isEmpty() ? "0" : servisdisi);
                        hmap.put("RiskLimit1", riskLimit1.isEmpty() ? "0" : riskLimit1);
                        hmap.put("RiskLimit2", riskLimit2.isEmpty() ? "0" : riskLimit2);
                        hmap.put("Bakiye1", bakiye1.isEmpty() ? "0" : bakiye1);
                        hmap.put("Bakiye2", bakiye2.isEmpty() ? "0" : bakiye2);
                        listhmap.add(hmap);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hataInfo = e.getMessage();
                }
            }
            // Rows parsed before a JSON error are still shown, and the error message is shown
            // after the adapter is set.
            OzelAdapter adapter = new OzelAdapter(con, listhmap, R.layout.tesis_sec_mgrid_tesis, from,to);
            lvTesis.setAdapter(adapter);

            if (hataInfo != null && !hataInfo.isEmpty()){
                Mesaj.BtnHata("Tesis Ad Sorgula Hata= " + hataInfo,con);
            }
        });

    }

    /**
     * SimpleAdapter that also colours rows in alternating stripes and sets a minimum row height.
     */
    private static class OzelAdapter extends SimpleAdapter {

        @SuppressLint("DefaultLocale")
        OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The tag holds the row's position in the current list.
            v.setTag(position);
            // Even rows take rowColors[0] and odd rows rowColors[1], so position 5 gets index 1.
            int colorPos = position % 2;
            v.setBackgroundColor(GloPreferences.rowColors[colorPos]);
            // setMinimumHeight takes pixels, so rows are at least 150 px high whatever the screen
            // density.
            v.setMinimumHeight(150);
            return v;
        }
    }

    /**
     * Searches cari records and lists only their titles; each row holds CariID and CariAdi.
     */
    private void cariSec() {
        listhmap = new ArrayList<>();
        // Local column arrays are used here because the cari layout has one text view, unlike the
        // shared from and to of the tesis searches.
        String[] _from = new String[]{"CariAdi"};
        int[] _to = new int[]{R.id.tvcariad_sec_cari};

        mySqlAl.CariSorgulaAsync(con,tesisAra,sonuc ->{
            String hataInfo = null;
            if (sonuc.contentEquals("[]")) {
                Toast.makeText(con, "Aranılan Cari Bulunamadı.", Toast.LENGTH_SHORT).show();
                return;
            }else
            {
                try {
                    JSONArray array = new JSONArray(sonuc);
                    listhmap.clear();
                    for (int _i=0; _i<array.length(); _i++){
                        JSONObject jsonObject = array.getJSONObject(_i);
                        String cariID = String.valueOf(mySqlAl.intGetir(jsonObject.getString("CariID")));
                        String adi = jsonObject.getString("CariUnvan").trim();
                        // This local map shadows the hmap field, so a cari search leaves the field
                        // unchanged.
                        HashMap<String,String> hmap = new HashMap<>();
                        hmap.put("CariID",cariID);
                        hmap.put("CariAdi",adi);
                        listhmap.add(hmap);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hataInfo = e.getMessage();
                }
            }
            // Uses the cari row layout, unlike the two tesis searches.
            OzelAdapter adapter = new OzelAdapter(con, listhmap, R.layout.tesis_sec_mgrid_cari, _from,_to);
            lvTesis.setAdapter(adapter);

            if (hataInfo != null && !hataInfo.isEmpty()){
                Mesaj.BtnHata("Cari Ad Sorgula (MySqlAl) Hata= " + hataInfo,con);
            }
        });

    }

    /**
     * Looks up a scanned barcode synchronously and, on a hit, returns the matching row exactly as
     * a list tap would. A reply that contains Hata and is not a JSON list is shown as an error,
     * and a reply with no rows shows the no-barcode toast.
     */
    private void BarkodBilgisi(String barcode){
        Log.i("BarkodBlgisi>Okunan Barkod: ",barcode);
        String _tesisId = "";
        // IslemTip is read again from the launching intent, but the result built here does not
        // depend on it.
        Bundle gelenBundle = this.getIntent().getExtras();
        listhmap = new ArrayList<>();

        if (gelenBundle!=null) {
            islemTip = gelenBundle.getString("IslemTip");
        }

        String donenVeri = "";
        try {
            // Unlike the searches this call blocks and returns the reply directly; an interruption
            // leaves donenVeri as "".
            donenVeri = mySqlAl.TesisBarkodSorgula(con, barcode);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A response that is not a JSON list and contains "Hata" is treated as an error text and
        // shown as it is, without parsing.
        if (donenVeri.trim().startsWith("[") || !donenVeri.contains("Hata")){
            try {
                JSONArray array = new JSONArray(donenVeri);
                // Every row overwrites _tesisId and hmap, so when several rows come back the last
                // one is returned.
                for (int _i=0; _i<array.length(); _i++){
                    JSONObject jsonObject = array.getJSONObject(_i);
                    _tesisId = jsonObject.getString("TesisId");
                    String tesisAdi = jsonObject.getString("TesisAdi");
                    String cariID = String.valueOf(mySqlAl.intGetir(jsonObject.getString("CariID")));
                    String cariUnvan = jsonObject.getString("CariUnvan");
                    String durumAriza = String.valueOf(mySqlAl.intGetir(jsonObject.getString("DurumAriza")));
                    String durumArizaAck = jsonObject.getString("DurumArizaAck");
                    String servisdisi = jsonObject.getString("DurumServisDisi");
                    String riskLimit1 = jsonObject.getString("RiskLimit1");
                    String riskLimit2 = jsonObject.getString("RiskLimit2");
                    String bakiye1 = jsonObject.getString("Bakiye1");
                    String bakiye2 = jsonObject.getString("Bakiye2");

                    hmap = new HashMap<>();
                    hmap.put("TesisID",_tesisId);
                    // TesisAdi here joins the cari title and the tesis name on two lines, so the
                    // caller gets "Cari\nTesis" as TesisAdi.
                    hmap.put("TesisAdi",cariUnvan + "\n" + tesisAdi);
                    hmap.put("CariID",cariID);
                    hmap.put("CariAdi",cariUnvan);
                    hmap.put("DurumAriza",durumAriza);
                    hmap.put("DurumArizaAciklama",durumArizaAck);
                    hmap.put("ServisDisi", servisdisi.isEmpty() ? "0" : servisdisi);
                    hmap.put("RiskLimit1", riskLimit1.isEmpty() ? "0" : riskLimit1);
                    hmap.put("RiskLimit2", riskLimit2.isEmpty() ? "0" : riskLimit2);
                    hmap.put("Bakiye1", bakiye1.isEmpty() ? "0" : bakiye1);
                    hmap.put("Bakiye2", bakiye2.isEmpty() ? "0" : bakiye2);

                    listhmap.add(hmap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Mesaj.BtnHata("Tesis barkod sorgula JSON Hata= "+ e.getMessage(),con);
            }
            // An empty _tesisId means no row was parsed, either an empty array or a JSON error
            // before the first row.
            if (_tesisId.isEmpty()){
                Toast.makeText(con,getString(R.string.TesiseAitBarkodBilgisiBulunmamaktadir),Toast.LENGTH_LONG).show();
            }
            else
            {
                // Like a tap on a listed row, the local records are refreshed first.
                mySqlAl.TesisVeriAl_v64(_tesisId);
                // hmap is the last parsed row, the same one whose TesisID was just used.
                mySqlAl.CariVeriAl(hmap.get("CariID"));
                returnIntentData(hmap);
                finish();
            }
        }
        else {
            Log.e("TesisSec64>BarkodBilgisi>donenVeri= ",donenVeri);
            Mesaj.BtnHata(donenVeri,con);
        }

    }

    /**
     * Shown when the camera permission is refused; it cannot be dismissed without choosing a
     * button.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Kamera İzni Gerekli")
                .setMessage("Barkod okuma işlemi için kamera izni gereklidir. Lütfen Ayarlar'dan izin verin.")
                .setCancelable(false)
                .setPositiveButton("İzine Git", (dialog, which) -> {
                    // Opens this app's system details page so the user can grant the camera
                    // permission there.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("İptal", (dialog, which) -> {
                    dialog.dismiss();
                    Toast.makeText(this, "Kamera izni verilmediği için barkod okutulamaz.", Toast.LENGTH_SHORT).show();
                    // Finishing here sets no result, so the caller receives RESULT_CANCELED.
                    finish();
                })
                .show();
    }


    /**
     * Only the ZXing scanner is fed from here; the other engines report through their own
     * listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is created only when the ZXing engine was chosen, so with the other engines
        // nothing is forwarded.
        if (scannerZXing != null) {
            scannerZXing.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Posting defers the work until the field is laid out, so the checks below see its current
        // window state.
        etTesisAra.post(() -> {
            // Sadece Activity gerçekten görünürse ve attach edildiyse
            if (!isFinishing() && etTesisAra.isAttachedToWindow() && etTesisAra.getWindowToken() != null) {
                // The keyboard is only requested while the field's window has focus, so it is not
                // opened when focus is lost.
                if (etTesisAra.hasWindowFocus()) {
                    etTesisAra.requestFocus();

                    // The controller is bound to the search field and asks the system to show the
                    // soft keyboard for it.
                    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), etTesisAra);
                    controller.show(WindowInsetsCompat.Type.ime());
                }
            }
        });
    }

}
