/*
 * Lists work orders from the local SQLite view vw_EmirListe and filters them by facility name
 * text, the order type radio choice, the region spinner and, after a barcode lookup, a single
 * facility id. onCreate wires the views and records a "seen" entry for every order whose GidSnc_ID
 * is negative. onStart refills the region spinner and then lists the orders. A tap stores the
 * row's facility in glo and opens either the detail screen or the maintenance list. A scanned
 * barcode goes to a server lookup, whose facility id narrows the list.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.BarcodeScannerGms;
import com.valtevel.ashizmet.clss.BarcodeScannerMLKit;
import com.valtevel.ashizmet.clss.BarcodeScannerZXing;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles all four buttons by checking the clicked view's id.
 */
public class EmirlerList extends AppCompatActivity implements View.OnClickListener {
    Context con= this;
    String TAG="EmirlerList----->";
    EditText etTesisAra;
    Button btnSorgula;
    ImageButton ibtnTesisAra, ibtnTemizle, ibtnBarkodOku;
    ListView lv;
    /**
     * The scanner fields hold the last scanner created by barkodOku; scannerZXing has to stay set
     * because its result arrives through onActivityResult.
     */
    BarcodeScannerZXing scannerZXing=null;
    BarcodeScannerMLKit scannerMLKit=null;
    BarcodeScannerGms scannerGms=null;
    SqlTablolar sqlTablo;

    // XML'de tanımladığımız LinearLayout'u bulmak için değişken
    LinearLayout llyEmirTip;
    RadioGroup rdgEmirTip;
    RadioButton rdbEmirTip;
    Spinner spBolge;
    LinearLayout llyMahalle;
    /**
     * Rebuilt on every onStart; index 0 is always "Hepsi", which the listing turns into an empty
     * region filter.
     */
    List<String> listBolge;

    /**
     * One map per listed row. It is replaced on each loop pass, so each entry of listHmap is a
     * separate map.
     */
    HashMap<String, String> hmapEmirler;
    List<Spanned> listEmirler;
    /**
     * Parallel to listEmirler: both are appended in the same loop pass, so a ListView position
     * indexes both lists.
     */
    List<HashMap<String, String>> listHmap;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emirlerliste);

        // SqlTablolar sınıfını başlatıyoruz.
        sqlTablo = new SqlTablolar(con);
        // Installed on every creation of this screen; it becomes the process-wide default for any
        // thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con,EmirlerList.class.getName()));
        etTesisAra = findViewById(R.id.tesisara_et_emirlerlist);
        lv = findViewById(R.id.lv_emirlerlist);
        btnSorgula = findViewById(R.id.btnsorgula_emirlerlist);
        ibtnTesisAra = findViewById(R.id.ibtn_ara_emirlerlist);
        ibtnTemizle = findViewById(R.id.ibtn_temizle_emirlerlist);
        ibtnBarkodOku = findViewById(R.id.ibtn_barkodoku_emirlerlist);
        spBolge= findViewById(R.id.spbolge_emirlerlist);
        llyMahalle = findViewById(R.id.llymahalle_emirlist);
        llyEmirTip = findViewById(R.id.llyemirtip_emirlerlist);

        // The criteria panels start hidden; btnSorgula toggles them and changes its own label.
        llyMahalle.setVisibility(View.GONE);
        llyEmirTip.setVisibility(View.GONE);

        btnSorgula.setOnClickListener(this);
        ibtnTemizle.setOnClickListener(this);
        ibtnTesisAra.setOnClickListener(this);
        ibtnBarkodOku.setOnClickListener(this);

        // Runs once per creation rather than in onStart, so returning to this screen does not
        // repeat the seen-time check; it runs database work on the main thread.
        GorulenEmirler();
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            // The preference is stored as a string with default "0"; a non-numeric stored value
            // would make parseInt throw. Only the value 1 opens the screen, and returning true
            // consumes the long press so the normal click does not also fire.
            int pyEmirPersonelDegistir = Integer.parseInt( new GloPreferences(con).GetString("EMRPERDEG","0"));
            if (pyEmirPersonelDegistir == 1){
                startActivity(new Intent(con, EmirPersonelDegistirMultiSelection.class));
            }
            return true;
        });
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Listeye eklediğimiz Map nesnesini pozisyona göre alıyoruz.
            HashMap<String, String> selectedItemMap = listHmap.get(position);
            // Map'ten "TesisID" değerini alıyoruz.
            int secilenTesisId = Integer.parseInt(Objects.requireNonNull(selectedItemMap.get("TesisID")));
            String secilenTesisAdi = selectedItemMap.get("TesisAdi");
            // Alınan değeri glo'ya kaydediyoruz.
            glo.setTesisID(secilenTesisId, con);
            glo.setTesisAdi(secilenTesisAdi, con);

            // BirdenFazlaBakimKontrol starts BakimlarList itself and returns true when the
            // facility has more than one maintenance order; only otherwise is the detail screen
            // opened.
            if (!BirdenFazlaBakimKontrol()){
                startActivity(new Intent(con, EmirAyrinti.class));
            }
        });
    }

    @Override
    protected void onStart() {
        // The listing reads spBolge.getSelectedItem(), so the spinner needs its adapter before
        // IsEmirleriniListele runs.
        SpinnerBolgeDoldur();
        // This runs with no facility filter.
        IsEmirleriniListele(-1);
        super.onStart();
    }

    /**
     * Loads the distinct non-empty regions of facilities that have orders in vw_TumEmirler; GROUP
     * BY removes duplicate regions.
     */
    private void SpinnerBolgeDoldur() {
        listBolge = new ArrayList<>();
        // Spinner'ın ilk elemanı "Hepsi" olsun
        listBolge.add("Hepsi");

        // try-catch bloğu eklenerek hata yönetimi sağlanıyor.
        try (SqlTablolar sqlTablo = new SqlTablolar(con);
             SQLiteDatabase db = sqlTablo.getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT t.Bolge AS Bolge  FROM vw_TumEmirler a  LEFT JOIN Tesis t ON t.[TesisID] = a.[TesisID]  WHERE t.Bolge > '' AND t.Bolge NOT NULL  GROUP BY t.Bolge;", null)) {

            // Veritabanından gelen her bir bölge için döngü başlatılıyor.
            while (cursor.moveToNext()) {
                // Bolge sütunundaki değeri alıp listeye ekleyin.
                String bolge = cursor.getString(cursor.getColumnIndexOrThrow("Bolge"));
                listBolge.add(bolge);
            }

        } catch (Exception e) {
            // The error is swallowed so the adapter below is still set, and the spinner then
            // offers only "Hepsi".
            Log.e(TAG, "SpinnerBolgeDoldur metodu sırasında hata oluştu.", e);
            // Kullanıcıyı bilgilendirebiliriz.
            Toast.makeText(con, "Bölge bilgileri yüklenirken bir hata oluştu.", Toast.LENGTH_SHORT).show();
        }

        // Adaptörü oluşturuyoruz ve Spinner'a atıyoruz.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listBolge);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBolge.setAdapter(dataAdapter);
    }

    /**
     * stTesisID -1 disables the facility condition: it becomes "t.[TesisID] = -1 OR -1 = -1",
     * which is true for every row. With 57 it becomes "t.[TesisID] = 57 OR 57 = -1", so only
     * facility 57 matches. The three text filters are LIKE patterns wrapped in %; an empty filter
     * gives "%%", which matches any non-NULL value. TesisAdi and Alan are not wrapped in IFNULL,
     * so rows where they are NULL never match, while a NULL region is compared as ''.
     */
    protected void IsEmirleriniListele(int stTesisID) {
        // Both lists are replaced on each call, so earlier rows are dropped and the two lists stay
        // index-aligned.
        listEmirler = new ArrayList<>();
        listHmap = new ArrayList<>();

        String EtAra, RdbTip,Mahalle;

        EtAra= etTesisAra.getText().toString().trim().toUpperCase();

        rdgEmirTip = findViewById(R.id.rdgemirtip_emirlerlist);
        // A radio button must be checked. getCheckedRadioButtonId returns -1 when none is checked,
        // and findViewById would then give null.
        rdbEmirTip = findViewById(rdgEmirTip.getCheckedRadioButtonId());
        RdbTip= rdbEmirTip.getText().toString();
        Mahalle=spBolge.getSelectedItem().toString();
        // The visible label "Hepsi" is compared literally, so the radio button and spinner labels
        // must match this text for "all" to mean no filter.
        RdbTip = RdbTip.contentEquals("Hepsi") ? "" : RdbTip;
        Mahalle = Mahalle.contentEquals("Hepsi") ? "" : Mahalle;
        // Kullanıcı girdileri sorguya parametre olarak veriliyor.
        String Sql="SELECT e.* FROM vw_EmirListe e " +
                "  LEFT JOIN Tesis t ON t.[TesisID] = e.[TesisID] " +
                "  WHERE (e.[TesisAdi] LIKE ?) " +
                "   AND (e.Alan LIKE ?)" +
                "   AND (IFNULL(t.[Bolge], '') LIKE ?)" +
                "  AND (t.[TesisID] = "+ stTesisID +" OR "+ stTesisID +" = -1)";
        // Example: search text " ab ", type "Hepsi" and region "Hepsi" give the args {"%AB%",
        // "%%", "%%"}.
        String[] sqlArgs = {"%" + EtAra + "%", "%" + RdbTip + "%", "%" + Mahalle + "%"};

        Log.i(TAG, "IsEmirleriniListele>Sql: " + Sql);

        // try bloğu, veritabanı kaynaklarını otomatik olarak kapatmak için kullanılıyor.
        try (SqlTablolar sqlTablo = new SqlTablolar(con);
             Cursor cursor = sqlTablo.getReadableDatabase().rawQuery(Sql, sqlArgs)) {

            // Sorgu sonucunu bir döngü içinde işliyoruz.
            while (cursor.moveToNext()) {
                hmapEmirler = new HashMap<>();

                // Veritabanından gelen sütun değerlerini Cursor üzerinden alıyoruz.
                String stSatirTesisID = cursor.getString(cursor.getColumnIndexOrThrow("TesisID"));
                String stTesisAdi = cursor.getString(cursor.getColumnIndexOrThrow("TesisAdi"));
                String stAlan = cursor.getString(cursor.getColumnIndexOrThrow("Alan"));
                String stPlanTarih = cursor.getString(cursor.getColumnIndexOrThrow("PlanTarih"));
                String stGonderiyor = cursor.getString(cursor.getColumnIndexOrThrow("ServisGonderiyor"));
                // The trailing space separates the status from the next part of the line; a NULL
                // status appears as "null " through string concatenation.
                String stServisDisiDurum = cursor.getString(cursor.getColumnIndexOrThrow("DurumServisDisi")) + " ";
                String stNbKodu = cursor.getString(cursor.getColumnIndexOrThrow("NbKodu"));

                // Nb kodu varsa, gösterimi için özel formatta bir metin oluşturuyoruz.
                String nbKoduText = "";
                // The Nb code tag is added only when the code is non-null and non-empty.
                if (stNbKodu != null && !stNbKodu.isEmpty()) {
                    nbKoduText = "<font color='#ccffff'> [Nb Kodu:" + stNbKodu + "] </font>";
                }

                // Daha sonra kullanılmak üzere HashMap'e verileri ekliyoruz.
                hmapEmirler.put("TesisID",stSatirTesisID);
                hmapEmirler.put("TesisAdi",stTesisAdi);
                // Only TesisID and TesisAdi are kept per row; these are the two keys the item
                // click handler reads.
                listHmap.add(hmapEmirler);

                // Listview'da gösterilecek metni HTML formatında hazırlıyoruz.
                listEmirler.add(Html.fromHtml("(" + stAlan + ") "
                        + "<font color='#F8FF8D'>" + stPlanTarih + " " + stGonderiyor + "</font>"
                        + " <br>" + "<font color='#FF66FF'>" + stServisDisiDurum + "</font>"
                        + nbKoduText
                        + "<font color='#68FFB4'>" + stTesisAdi + "</font>", Html.FROM_HTML_MODE_LEGACY));
            }

            // Eğer sorgu sonucunda hiç kayıt bulunamazsa, kullanıcıyı bilgilendiren bir diyalog göster.
            if (cursor.getCount() == 0) {
                // The dialog is shown after the loop. The adapter is still set below with the
                // empty list, so rows from an earlier listing disappear.
                runOnUiThread(this::KayitBulunamadi);
            }
        }

        // Hazırlanan emir listesini ListView adaptörüne bağlıyoruz.
        ArrayAdapter<Spanned> adapInbox = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, listEmirler);
        // Html.fromHtml gives Spanned items, so the font colors and the <br> line break are kept
        // in each simple_list_item_1 row.
        lv.setAdapter(adapInbox);
    }

    /**
     * Shows a one-button dialog whose button only dismisses it.
     */
    protected void KayitBulunamadi(){
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(getString(R.string.YeniIsEmriYok));
        bld.setPositiveButton(getString(R.string.Tamam), (dialog, which) -> {
            dialog.dismiss();
        });
        bld.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnsorgula_emirlerlist) {
            // The button's current label acts as its state. The criteria label shows the panels
            // and switches the label to Uygula; pressing Uygula hides them, restores the label and
            // relists. Changing the radio button or spinner does not relist by itself.
            String txtBtn = ((Button) v).getText().toString();
            String txtSorgulaKriter=getResources().getString(R.string.emir_liste_kriter);
            String txtUygula=getResources().getString(R.string.Uygula);

            if (txtBtn.equals(txtSorgulaKriter)) {
                LLayoutGoster();
                btnSorgula.setText(txtUygula);
            } else if (txtBtn.equals(txtUygula)) {
                LLayoutGizle();
                btnSorgula.setText(txtSorgulaKriter);
                IsEmirleriniListele(-1);
            }
        } else if (id == R.id.ibtn_temizle_emirlerlist) {
            // Resets all three filters: the radio group to its Hepsi button, the spinner to index
            // 0 ("Hepsi") and the text to empty. It then lists everything.
            rdgEmirTip.check(R.id.rdbtnHepsi_emirlerlist);
            spBolge.setSelection(0);
            etTesisAra.setText("");
            IsEmirleriniListele(-1);

        } else if (id == R.id.ibtn_ara_emirlerlist) {
            IsEmirleriniListele(-1);

        } else if (id == R.id.ibtn_barkodoku_emirlerlist) {
            // Barkod okuma işlemini başlat
            barkodOku();
            // The scan result arrives later through a callback, so this listing uses the current
            // filters; the facility-narrowed listing is done afterwards by BarkodBilgisi.
            IsEmirleriniListele(-1);
        }
    }

    private void barkodOku(){
        // The preference selects the scanner: 0 is ML Kit, 1 is ZXing and 2 is Google Play
        // services. Any other value starts no scan. Each call creates a new scanner and keeps it
        // in its field.
        int barkodOkuyucuTip = new GloPreferences(con).getBarkodOkuyucuTip();
        switch (barkodOkuyucuTip) {
            case 0:
                // ML Kit tarayıcıyı başlat
                scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                        // Barkod başarıyla okunduğunda
                        BarkodBilgisi(barcode);
                        Log.d(TAG + ">ML-KIT", "Okunan Barkod:" + barcode);
                    }

                    @Override
                    public void onScanCancelled() {
                        // Kullanıcı taramayı iptal ettiğinde

                        Log.d(TAG + ">ML-KIT", "Tarama İptal Edildi");
                    }

                    @Override
                    public void onScanFailed(Exception e) {
                        // Tarama başarısız olduğunda
                        Toast.makeText(con, "ML-Kit Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.d(TAG + ">ML-KIT", "ML-Kit Tarama Hata:" + e.getMessage());
                    }
                });

                // ML Kit tarayıcıyı başlat
                scannerMLKit.start();
                break;
            case 1:
                // ZXing returns its result through onActivityResult, which forwards it to this
                // instance.
                scannerZXing= new BarcodeScannerZXing(EmirlerList.this);
                scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                        BarkodBilgisi(barcode);
                        Log.d(TAG+"ZXing Barkod","ZXing Okunan Barkod: "+barcode);
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG+"ZXING Barkod","Zxing Barkod Okuma İptal edildi");
                        Toast.makeText(con, "ML-Kit Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case 2:
                // Google Play Hizmetleri kontrolü
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(EmirlerList.this)
                        != ConnectionResult.SUCCESS) {
                    // Without Play services the method returns before creating the scanner, so no
                    // scan starts.
                    Toast.makeText(EmirlerList.this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
                    return;
                }
                scannerGms = new BarcodeScannerGms(EmirlerList.this,
                        new BarcodeScannerGms.BarcodeScannerGmsListener() {
                            @Override
                            public void onBarcodeScanned(String barcode) {
                                BarkodBilgisi(barcode);
                                Log.d(TAG+">GMS", "Okunan Barkod: " + barcode);
                            }

                            @Override
                            public void onScanCancelled() {
                                Toast.makeText(con, "GMS Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                                Log.d(TAG+">GMS", "GMS (Google API) Barkod Tarama İptal Edildi");
                            }

                            @Override
                            public void onScanFailed(Exception e) {
                                Toast.makeText(con, "GMS Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d(TAG+">GMS", "GMS (Google API) Tarama Hata" + e.getMessage());
                            }
                        });
                scannerGms.start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ZXing Barkod Okuyucu için onActivityResult metodu
        if (scannerZXing != null) {
            // Every activity result is passed on once a ZXing scanner has been created.
            scannerZXing.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the server which facility a barcode belongs to. An interruption turns the reply into
     * "". That empty text passes the check below because it contains no "Hata", then fails as a
     * JSON array and is shown as a JSON error message.
     */
    private void BarkodBilgisi(String sBarkod) {
        Log.i(TAG , "BarkodBlgisi>Okunan Barkod: " + sBarkod);

        MySqlAl mysql=new MySqlAl(con);
        String TesisBarkodSorgulaCevap =null;
        try {
            TesisBarkodSorgulaCevap = mysql.TesisBarkodSorgula(con,sBarkod);
        } catch (InterruptedException e) {
            e.printStackTrace();
            TesisBarkodSorgulaCevap = "";
        }

        // A reply that is not a JSON list and contains "Hata" is treated as an error text and shown as it is.
        if (TesisBarkodSorgulaCevap.trim().startsWith("[") || !TesisBarkodSorgulaCevap.contains("Hata")) {
            try {
                // Any "[]" in the reply is taken as "no matching facility".
                if (!TesisBarkodSorgulaCevap.contains("[]")) {
                    JSONArray jArrayTesisEslesmeSorgulama = new JSONArray(TesisBarkodSorgulaCevap);
                    // An element with TesisId -1 shows the not-found toast and stops the loop.
                    // Otherwise each element relists for its own facility, so with
                    // [{"TesisId":12},{"TesisId":30}] the screen ends up showing facility 30.
                    for (int i = 0; i < jArrayTesisEslesmeSorgulama.length(); i++) {
                        JSONObject jobjTesisEslestirme = jArrayTesisEslesmeSorgulama.getJSONObject(i);
                        // A missing or non-numeric TesisId throws a JSONException, which is
                        // reported below.
                        int iTesisId = jobjTesisEslestirme.getInt("TesisId");

                        if (iTesisId==-1){
                            Toast.makeText(con,"Okutulan Barkod(" + sBarkod + ") HİÇ BİR TESİSE AİT DEĞİL.", Toast.LENGTH_LONG).show();
                            return;
                        } else{
                            IsEmirleriniListele(iTesisId);
                        }
                    }
                } else {
                    Toast.makeText(con, "Okutulan Barkod(" + sBarkod + ") HİÇ BİR TESİSE AİT DEĞİL.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Mesaj.BtnHata("Tesis barkod sorgula JSON Hata= " + e.getMessage(), con);
            }
        } else {
            Log.e(TAG,"TesisSec64>BarkodBilgisi>donenVeri= "+TesisBarkodSorgulaCevap);
            // The error text from the server is shown to the user unchanged.
            Mesaj.BtnHata(TesisBarkodSorgulaCevap, EmirlerList.this);
        }
    }

    //Layoutlari Kontrol ediyoruz
    private void LLayoutGoster() {
        // Both criteria panels are shown and hidden together.
        llyEmirTip.setVisibility(View.VISIBLE);
        llyMahalle.setVisibility(View.VISIBLE);
    }

    private void LLayoutGizle() {
        llyEmirTip.setVisibility(View.GONE);
        llyMahalle.setVisibility(View.GONE);
    }

    /**
     * Records when an order was first seen. If IslemSure has no row with IslemTip 1 for this order
     * type and id, it queues two server procedure calls and inserts that local row. The local row
     * is what makes later calls for the same order do nothing. The id is concatenated as an int,
     * and emirTip is bound as a parameter.
     */
    private void GorulmeZamaniGonder(String emirTip, int id, String tesisId) {
        String Sql = "SELECT i.TesisID, i.EmirID, i.EmirTip, i.IslemTip FROM IslemSure i WHERE i.IslemTip = 1 " +
                "  AND i.EmirTip = ? AND i.EmirID = " + id;

        // try-with-resources bloğu, SqlTablolar kaynağını güvenli bir şekilde kapatır.
        try (SqlTablolar sqlTablo = new SqlTablolar(con)) {
            // Any exception thrown before setTransactionSuccessful makes endTransaction roll back
            // the local insert.
            SQLiteDatabase db = sqlTablo.getWritableDatabase();

            // Atomik işlem için transaction başlat.
            db.beginTransaction();
            try {
                try (Cursor c = db.rawQuery(Sql, new String[]{emirTip})) {
                    if (!c.moveToFirst()) {
                        String stSimdi = TarihFormat.Now("yyyy-MM-dd HH:mm:ss");
                        String sirket = glo.getSirket(con);
                        // Gelen SQL sorgusunu çalıştıracak bir stringa dönüştürüyoruz.
                        String spMbl64ArzBkmIslemSureEkle = "CALL " + sqlAd(sirket) + ".mbl64_gonder_arzbkm_islemsure_ekle('64'," +
                                "'0'," +
                                "'" + sqlMetin(glo.getCihazID(con)) + "'," +
                                "'" + sqlMetin(tesisId) + "'," +
                                "'" + sqlMetin(glo.getPerID(con)) + "'," +
                                "'0'," +
                                "'" + sqlMetin(stSimdi) + "'," +
                                "''," +
                                "''," +
                                "''," +
                                "'1'," +
                                "'" + sqlMetin(emirTip) + "'," +
                                "'" + id + "'," +
                                "'')";

                        // The second queued call passes only the order id and order type.
                        String spMbl64IslemSureSetArzBkmIdKont = "CALL " + sqlAd(sirket) + ".mbl64_islemsure_setarzbkmid_kontrol('64'," +
                                "'" + id + "'," +
                                "'" + sqlMetin(emirTip) + "')";

                        // Yaptığımız işlemleri JSON formatında cihaz'da kaydediyoruz.
                        sqlTablo.JsonGonderEkle("J", "-1", "IslemSure", "OK", spMbl64ArzBkmIslemSureEkle);
                        sqlTablo.JsonGonderEkle("J", "-1", "IslemSure", "OK", spMbl64IslemSureSetArzBkmIdKont);

                        // The local row has IslemTip 1 and the current time as BaslamaSaat; this
                        // is exactly what the SELECT above looks for.
                        ContentValues cv = new ContentValues();
                        cv.put("TesisId", tesisId);
                        cv.put("EmirTip", emirTip);
                        cv.put("EmirID", id);
                        cv.put("BaslamaSaat", stSimdi);
                        cv.put("IslemTip", 1);
                        db.insert("IslemSure", null, cv);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // İşlem başarıyla tamamlansa da başarısız olsa da transaction her zaman bitirilir.
                db.endTransaction();
            }
        }
    }

    /**
     * Doubles backslashes and then single quotes, so a\'b becomes a\\''b. A null value becomes the
     * text "null" through String.valueOf.
     */
    private static String sqlMetin(Object deger) {
        return String.valueOf(deger).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
     */
    private static String sqlAd(String ad) {
        return "`" + String.valueOf(ad).replace("`", "``") + "`";
    }

    private void GorulenEmirler(){
        // try-with-resources bloğu, SQLiteDatabase ve Cursor kaynaklarını güvenli bir şekilde kapatır.
        String stSql = "SELECT a.[EmirTip], a.[EmirID], a.[TesisID] FROM ArzBkmEmr a WHERE a.[GidSnc_ID] < 0;";
        try (SQLiteDatabase db = new SqlTablolar(con).getReadableDatabase();
             Cursor c = db.rawQuery(stSql, null)) {

            // Sorgu sonucunu bir döngü içinde işliyoruz.
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow("EmirID"));
                String emrTip = c.getString(c.getColumnIndexOrThrow("EmirTip"));
                String tesisId = c.getString(c.getColumnIndexOrThrow("TesisID"));

                // Görülme zamanı gönderme metodunu çağırıyoruz.
                GorulmeZamaniGonder(emrTip, id, tesisId);
            }
        }
    }

    /**
     * Collects the ids of maintenance orders (EmirTip 'B') for the facility stored in glo, as
     * comma-separated text such as "4,9,15". When more than one is counted, it opens BakimlarList
     * with that text as the EmirIDler extra and returns true. With zero or one it returns false,
     * and the caller opens the detail screen.
     */
    public Boolean BirdenFazlaBakimKontrol() {
        Boolean bKontrol=false;
        SqlTablolar sqlTablo = new SqlTablolar(con);
        SQLiteDatabase sqLDB = sqlTablo.getReadableDatabase();

        StringBuilder emirIDler = new StringBuilder();
        String sqlSorgu = "SELECT a.[EmirID] AS EmirID FROM vw_TumEmirler a WHERE a.[EmirTip]='B' " +
                "AND a.[TesisID] =" + glo.getTesisID(con);
        Log.w("EmirlerList>BirdenFazlaBakimKontrol()>Sql:", sqlSorgu);

        Cursor cursor = sqLDB.rawQuery(sqlSorgu, null);
        while (cursor.moveToNext()) {
            int emirID = cursor.getInt(cursor.getColumnIndexOrThrow("EmirID"));
            // A comma is added only before the second and later ids.
            if (!emirIDler.toString().equals("")) emirIDler.append(",");
            emirIDler.append(emirID);
        }

        sqLDB.close();
        cursor.close();
        // The same query text is passed to TabloKontrolEtSorgu, and its result is used as the row
        // count that decides between the two screens.
        int iKayitSayisi = sqlTablo.TabloKontrolEtSorgu(sqlSorgu);
        if (iKayitSayisi > 1) {
            Intent intent = new Intent(con, BakimlarList.class);
            // EmirIDleri Intent'e ekle
            intent.putExtra("EmirIDler", emirIDler.toString());

            startActivity(intent);
            bKontrol = true;
        }

        return bKontrol;
    }
}
