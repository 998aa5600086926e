/*
 * Runs the detail screen for one facility's open orders of types A, B and I, from picking an order
 * through starting, finishing and queuing the result for upload. onStart fills the panels from
 * vw_TumEmirler, restores any unsent GidenSonuc row and labels the start button. The checkbox
 * handlers then store the chosen type and ID through glo and link the GidenSonuc and ArzBkmEmr
 * rows. Start and finish may each need a barcode scan, optionally limited by a location radius. On
 * confirmation, ServisBaslat stamps local times and JSONGonder packs server SQL statements into
 * one GidenJSON row.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.BarcodeScannerGms;
import com.valtevel.ashizmet.clss.BarcodeScannerMLKit;
import com.valtevel.ashizmet.clss.BarcodeScannerZXing;
import com.valtevel.ashizmet.clss.CheckLocationBarcodeScan;
import com.valtevel.ashizmet.clss.GetCurrentLocation;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes both listener roles itself, so the four buttons go through onClick and the three order
 * checkboxes go through onCheckedChanged, which dispatches by view ID to one handler per order
 * type.
 */
public class EmirAyrinti extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Ekran elemanları
    LinearLayout llyAriza, llyBakim, llyIsEmri;
    TextView tvTesisAdi, tvArzTarih, tvArzEmir, tvArzKaydiAlan, tvArzArayan,
            tvBkmTarih, tvBkmEmir, tvIsEmriTarih, tvIsEmriEmir, tvNot;
    CheckBox chkAriza, chkBakim, chkIsEmri;
    Button btnIslemeBasla, btnIslemiSonlandir;
    ImageButton ibtnTelAra, ibtnTesisBilgi;

    /**
     * The activity itself, used as the Context for every database helper, dialog and toast in this
     * class.
     */
    Context con = this;
    SqlTablolar sqlTablo;
    String TAG = "EmirAyrinti>-----";
    /**
     * tesisID is read once in onCreate from glo. pyBarkodOku is the BRKD_OKU preference parsed to
     * int, and the value 1 makes starting and finishing go through a barcode scan. A non-numeric
     * preference value makes onCreate throw.
     */
    int tesisID, pyBarkodOku;
    GloPreferences glopre;

    // Okuyucular
    BarcodeScannerZXing scannerZXing = null;
    BarcodeScannerMLKit scannerMLKit = null;
    /**
     * The scanner objects are kept in fields, not locals, so onActivityResult can hand the ZXing
     * result back to the instance that started the scan.
     */
    BarcodeScannerGms scannerGms = null;

    // Sabitler ve değişkenler
    String cihazID = null, arayanTelefonu = null, sirket = null, gorulmeTarih = "",
            bitisSaati = "", barkodNolar = "", extraPlanTarih = "", extraEmirAciklama = "",
            nbKodu = "", pyKnmYariCap = "0";
    /**
     * Start time copied by ServisBaslat from the IslemTip 2 row of the current order and read by
     * ArizaJSON. It stays null until ServisBaslat runs, and it is also null when no such row
     * exists.
     */
    String gonderBaslamaSaati;
    /**
     * Request code passed with every launch of Operasyon through startActivityForResult.
     */
    int operasyon_REQ = 1;
    /**
     * The three order IDs are filled by LayoutAktifEt and stay 0 when the facility has no order of
     * that type. gidSnc_ID is the GidenSonuc row that every local write and outgoing statement is
     * tied to.
     */
    int arzEmirID = 0, bkmEmirID = 0, isEmirID = 0, isEmirTip = 0, gidSnc_ID = 0;
    /**
     * durumServisDisi stays -1 until LayoutAktifEt reads it, and the value 3 adds the service
     * question on finish. kapatanBarkodID stays 0 until a closing scan succeeds. serviseAl takes 0
     * or 1 from ServiseAlOnay and is written to GidenSonuc.
     */
    int durumServisDisi = -1, kapatanBarkodID = 0, serviseAl = 0, bakimAyInt = 0;
    /**
     * Maintenance order ID and month from the launching intent. A positive extraBkmEmirID makes
     * LayoutAktifEt use these values instead of the view's row.
     */
    int extraBkmEmirID = 0, extraBakimAyInt = 0;
    /**
     * islemiSonlandir becomes true on the first press of the finish button and is never reset, so
     * every later successful scan counts as a closing scan. btnSonlandirDurum becomes true once a
     * saved result exists and moves the checkbox handlers into their restricted branch.
     */
    boolean islemiSonlandir = false, btnSonlandirDurum = false;



    // Kamera izni isteği başlatıcısı
    private ActivityResultLauncher<String> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emir_ayrinti);
        // Sets the default handler for every thread in the process that has no handler of its own,
        // and sets it again each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, EmirAyrinti.class.getName()));

        // One shared helper used by most read paths. Several methods open their own SqlTablolar
        // instead.
        sqlTablo = new SqlTablolar(con);
        glopre = new GloPreferences(con);
        pyBarkodOku = Integer.parseInt(glopre.GetString("BRKD_OKU", "0"));
        tesisID = glo.getTesisID(con);
        cihazID = glo.getCihazID(con);
        sirket = glo.getSirket(con);
        gorulmeTarih = TarihFormat.Now("yyyy-MM-dd HH:mm:ss");

        // Görsel bileşenleri bağla
        llyAriza = findViewById(R.id.llyAriza_emirayrinti);
        llyBakim = findViewById(R.id.llyBakim_emirayrinti);
        llyIsEmri = findViewById(R.id.llyIsEmirleri_emirayrinti);

        tvTesisAdi = findViewById(R.id.tvtesisadi_emirayrinti);
        tvArzTarih = findViewById(R.id.tvarztarih_emirayrinti);
        tvArzEmir = findViewById(R.id.tvarzemir_emirayrinti);
        tvArzKaydiAlan = findViewById(R.id.tvarzkaydialan_emirayrinti);
        tvArzArayan = findViewById(R.id.tvarzarayan_emirayrinti);
        tvBkmTarih = findViewById(R.id.tvbkmtarih_emirayrinti);
        tvBkmEmir = findViewById(R.id.tvbkmemir_emirayrinti);
        tvIsEmriTarih = findViewById(R.id.tvisemirtarih_emirayrinti);
        tvIsEmriEmir = findViewById(R.id.tvisemirack_emirayrinti);
        tvNot = findViewById(R.id.tvnot_emirayrinti);

        chkAriza = findViewById(R.id.chkAriza_emirayrinti);
        chkBakim = findViewById(R.id.chkbakim_emirayrinti);
        chkIsEmri = findViewById(R.id.chkisemir_emirayrinti);

        btnIslemeBasla = findViewById(R.id.btnislemebasla_emirayrinti);
        btnIslemiSonlandir = findViewById(R.id.btnislemisonlandir_emirayrinti);
        ibtnTelAra = findViewById(R.id.ibtntelara_emirayrinti);
        ibtnTesisBilgi = findViewById(R.id.ibtntesisbilgi_emirayrinti);


        // Olay dinleyiciler
        btnIslemeBasla.setOnClickListener(this);
        btnIslemiSonlandir.setOnClickListener(this);
        ibtnTelAra.setOnClickListener(this);
        ibtnTesisBilgi.setOnClickListener(this);
        chkAriza.setOnCheckedChangeListener(this);
        chkBakim.setOnCheckedChangeListener(this);
        chkIsEmri.setOnCheckedChangeListener(this);

        // Bazı alanları gizle / pasif yap
        llyAriza.setVisibility(View.GONE);
        llyBakim.setVisibility(View.GONE);
        llyIsEmri.setVisibility(View.GONE);
        ibtnTelAra.setVisibility(View.GONE);
        btnIslemeBasla.setEnabled(false);
        // btnSonlandirDurum is still false here, so the finish button starts disabled until
        // GidenSonucTabloKontrol finds a saved result.
        btnIslemiSonlandir.setEnabled(btnSonlandirDurum);


        tvTesisAdi.setText(glo.getTesisAdi(con));

        // Intent’ten gelen değerleri al
        Bundle bundle = getIntent().getExtras();
        // Extras are optional. When they are present, Ay and EmirID must be numeric strings: a
        // missing key throws NullPointerException through requireNonNull, and non-numeric text
        // throws NumberFormatException.
        if (bundle != null) {
            extraEmirAciklama = bundle.getString("EmirAciklama");
            extraPlanTarih = bundle.getString("PlanTarih");
            extraBakimAyInt = Integer.parseInt(Objects.requireNonNull(bundle.getString("Ay")));
            extraBkmEmirID = Integer.parseInt(Objects.requireNonNull(bundle.getString("EmirID")));
        }

        // Kamera izni sonucu
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // The launcher is registered in onCreate because the Activity Result API
                    // requires registration before the activity is started. A grant continues the
                    // same way as a press when permission was already held.
                    if (isGranted) {
                        IslemeBaslaKontrolu();
                    } else {

                        // Kullanıcı reddetti, Ayarlara yönlendiren diyalog aç
                        showPermissionDeniedDialog();
                    }
                }
        );
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. The positive button opens
     * this app's system details page, and the negative button shows a toast and finishes the
     * activity.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Kamera İzni Gerekli")
                .setMessage("Barkod okuma işlemi için kamera izni gereklidir. Lütfen Ayarlar'dan izin verin.")
                .setCancelable(false)
                .setPositiveButton("İzine Git", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("İptal", (dialog, which) -> {
                    dialog.dismiss();
                    Toast.makeText(this, "Kamera izni verilmediği için barkod okutulamaz.", Toast.LENGTH_SHORT).show();
                    finish(); // EmirAyrinti sayfasından geri dön

                })
                .show();
    }



    @Override
    protected void onStart() {
        // The order is needed: LayoutAktifEt fills arzEmirID, bkmEmirID and isEmirID first,
        // because GidenSonucTabloKontrol may tick a box whose handler stores that ID in glo.
        // MudahaleBekletKontrol then reads the ID through glo.
        LayoutAktifEt();
        GidenSonucTabloKontrol();
        MudahaleBekletKontrol();
        super.onStart();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The camera permission is checked on every press. Without it the request is launched, and
        // the launcher callback continues into IslemeBaslaKontrolu only if the user grants it.
        if (viewId == R.id.btnislemebasla_emirayrinti) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                IslemeBaslaKontrolu();
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
        else if (viewId == R.id.btnislemisonlandir_emirayrinti) {
            // Set before any scan starts, so BarcodScan treats the next successful scan as the
            // closing scan and not as a start.
            islemiSonlandir = true;
            // A facility marked 3 first gets the service question. That dialog sets serviseAl and
            // then follows the same barcode rule as the branches below.
            if (durumServisDisi == 3) {
                ServiseAlOnay();
            } else if (pyBarkodOku == 1) {  // Barkod okutma ayarına göre işlem yaptık.
                // When kapatBarkodKontrol finds a closing barcode already stored for this
                // GidenSonuc row, no second scan is needed and the confirmation opens directly.
                if (!kapatBarkodKontrol()) {
                    BarkodScannerStart();
                } else {
                    IslemiSonlandirOnayi();
                }
            } else {
                IslemiSonlandirOnayi();
            }
        }
        else if (viewId == R.id.ibtntelara_emirayrinti) {
            // ACTION_DIAL only fills in the number and places no call. This button is shown only
            // when LayoutAktifEt found a non-empty phone number for the type A order.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + arayanTelefonu));
            startActivity(intent);
        }
        else if (viewId == R.id.ibtntesisbilgi_emirayrinti) {
            Intent intent = new Intent(con, AdresBilgisi.class);
            intent.putExtra("Tip", "tesis");
            startActivity(intent);
        }
    }

    private void IslemiSonlandirOnayi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.OnayVeriniz));
        builder.setMessage(getString(R.string.IsemriTamamlansinmi));
        // The order is needed: ServisBaslat writes end times, ServiseAl and the IslemTip 5 rows
        // before JSONGonder reads GidenSonuc and IslemSure to build the statements. BilgiMesaji
        // then finishes the screen when the user acknowledges it.
        builder.setPositiveButton(getString(R.string.BilgileriGonder), (dialogInterface, i) -> {
            // 1. İşlemi sonlandır
            ServisBaslat();
            // 2. JSON gönder
            JSONGonder();
            // 3. Bilgilendirme mesajı göster
            BilgiMesaji();
        });
        builder.setNegativeButton(getString(R.string.Hayir), null);
        builder.show();
    }

    /**
     * Closes the work locally. For each ticked type it links the ArzBkmEmr row to gidSnc_ID and
     * adds an IslemTip 5 row. It then copies the recorded start time into GidenSonuc and into
     * every ArzbkmPersonel row of the current order, with the current time as the end time.
     */
    protected void ServisBaslat() {
        SQLiteDatabase db               = null;
        SQLiteDatabase dbRead           = null;
        ContentValues contentValues     = null;
        String baslamaSaat              = null;
        Cursor cursor                   = null;  // Başlama saatini çekmek için
        Cursor cursorKontrol            = null;  // PerID çekmek için

        db = sqlTablo.getWritableDatabase();

        // Arıza kontrolü
        if (chkAriza.isChecked()) {
            contentValues = new ContentValues();
            contentValues.put("GidSnc_ID", gidSnc_ID);
            // The row is matched on type and the ID held in arzEmirID. IslemSureTamamlama then
            // inserts the type 5 record through a separate connection.
            db.update("ArzBkmEmr", contentValues, "EmirTip= 'A' AND EmirID= " + arzEmirID, null);

            IslemSureTamamlama("A", arzEmirID);
        }

        // Bakım kontrolü
        if (chkBakim.isChecked()) {
            contentValues = new ContentValues();
            contentValues.put("GidSnc_ID", gidSnc_ID);
            db.update("ArzBkmEmr", contentValues, "EmirTip= 'B' AND EmirID= " + bkmEmirID, null);

            IslemSureTamamlama("B", bkmEmirID);
        }

        // Etk. emir kontrolü
        if (chkIsEmri.isChecked()) {
            contentValues = new ContentValues();
            contentValues.put("GidSnc_ID", gidSnc_ID);
            db.update("ArzBkmEmr", contentValues, "EmirTip= 'I' AND EmirID= " + isEmirID, null);

            IslemSureTamamlama("I", isEmirID);
        }

        // Başlama saatini al, GidenSonuc kaydını güncelle, sonra ArzbkmPersonel kayıtlarının saatlerini ayarla.
        dbRead = sqlTablo.getReadableDatabase();
        try {
            // Looks for the start record (IslemTip 2) written by IslemSureBaslamaEkle. If several
            // rows match, the loop keeps the last one. If none match, baslamaSaat stays null and
            // null is written below.
            String sql = " SELECT a.[BaslamaSaat]  FROM IslemSure a WHERE a.EmirTip = '" + glo.getEmirTip() + "' AND a.EmirID = " + glo.getEmirID()+ " AND a.IslemTip = 2";
            cursor = dbRead.rawQuery(sql, null);

            // baslamaSaat değişkeninin alımı
            while(cursor.moveToNext())
                baslamaSaat     = cursor.getString(cursor.getColumnIndexOrThrow("BaslamaSaat"));

            // Kept in a field because ArizaJSON, called later from JSONGonder, sends this value as
            // the start time.
            gonderBaslamaSaati = baslamaSaat;
            // GidenSonuc tablosundaki başlama/bitiş saatlerini ve ServiseAl alanını güncelle.
            {
                contentValues = new ContentValues();
                contentValues.put("BaslamaSaat", baslamaSaat);
                contentValues.put("BitisSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
                contentValues.put("ServiseAl", serviseAl);
                // The GidenSonuc row gets the same start time, a fresh end time and the service
                // choice from ServiseAlOnay (0 when that dialog never ran).
                db.update("GidenSonuc", contentValues, "GidSnc_ID = " + gidSnc_ID, null);

                String kontrolSQL = "SELECT PerID FROM ArzbkmPersonel WHERE EmirTip = '" + glo.getEmirTip() + "' AND EmirID = " + glo.getEmirID();
                cursorKontrol = db.rawQuery(kontrolSQL, null);

                String perID = "";
                while (cursorKontrol.moveToNext()) {
                    perID = cursorKontrol.getString(cursorKontrol.getColumnIndexOrThrow("PerID"));

                    // Each technician row on the order gets the same start time and its own call
                    // to Now for the end time, so the seconds can differ slightly from the
                    // GidenSonuc end time.
                    contentValues = new ContentValues();
                    contentValues.put("BaslamaSaat", baslamaSaat);
                    contentValues.put("BitisSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));

                    // Var olan kaydı güncelle
                    db.update("ArzbkmPersonel", contentValues, "EmirTip = '" + glo.getEmirTip() +  "'  AND EmirId  =  " + glo.getEmirID() + " AND PerId = " + perID, null);

                }
            }

        } catch (Exception e) {
            // Exceptions are only printed. The confirmation handler still goes on to JSONGonder
            // and BilgiMesaji.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (cursorKontrol != null) cursorKontrol.close();
            if (db != null) db.close();
            if (dbRead != null) dbRead.close();
        }

    }

    /**
     * Inserts an IslemTip 5 row for the given order, stamped with the current time and this
     * facility. Any failure is rethrown unchecked, and the connection is closed in both cases.
     */
    private void IslemSureTamamlama(String emirTipKodu, int emirID) {
        SQLiteDatabase db = new SqlTablolar(con).getWritableDatabase();
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("TesisId", tesisID);
            contentValues.put("EmirTip", emirTipKodu);
            contentValues.put("EmirID", emirID);
            contentValues.put("BaslamaSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
            contentValues.put("IslemTip", 5);

            db.insert("IslemSure", null, contentValues);

        }catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if(db != null && db.isOpen()) db.close();
        }
    }


    /**
     * Builds one JSONObject for the current order. Each key maps to an array of ready SQL
     * statement strings, and many statements hold the literal text '#arzbkmid#' in place of an ID.
     * The object goes into a one-element array stored in GidenJSON, and the GidenSonuc row is
     * marked as sent.
     */
    protected void JSONGonder() {
        JSONObject jsonObject   = new JSONObject();
        JSONArray jsonArray     = new JSONArray();
        JSONArray JArray = null;
        String tablo = "";

        try {
            if (glo.getEmirTip().contentEquals("B") || glo.getEmirTip().contentEquals("I")) {
                tablo = "ikazemir";
            }
            // Arıza
            if (glo.getEmirTip().contentEquals("A")) {
                tablo = "arzbkm";
            }


            jsonObject.put("EmirID", glo.getEmirID());
            jsonObject.put("EmirTip", glo.getEmirTip());
            jsonObject.put("Tablo", tablo);

            // Tesise işlem açıklamasını gönderiyoruz. (!!!)
            jsonObject.put("HataMsg",glo.getTesisAdi(con) + "#hataMudahale#");

            // Keys combine a fixed number, a table label and the order type and ID. For example, a
            // ticked maintenance box with bkmEmirID 42 gives "01-ikazemir-B-42" and
            // "02-bakimkriter_kontrol OLUSTUR-B-42".
            if (chkBakim.isChecked()) {
                JArray = BakimJSON();
                jsonObject.put("01-ikazemir-B-" + bkmEmirID, JArray);

                // [!] BKM_KRITER_OLUSTUR
                JArray = BakimKriterOlustur();
                jsonObject.put("02-bakimkriter_kontrol OLUSTUR-B-" + bkmEmirID, JArray);
            }

            if (chkAriza.isChecked()) {
                JArray = ArizaJSON();
                jsonObject.put("03-ArzBkm-A-" + arzEmirID, JArray);
            }

            if (chkIsEmri.isChecked()) {
                JArray = IsEmirJSON();
                jsonObject.put("04-ikazemir-I-" + isEmirID, JArray);
            }
            /** 05) TAKILAN MALZEMELER TABLOSU */
            JArray = TakilanMalzemeJSON();
            // org.json's isNull(0) is true for an empty array, so a section whose query found no
            // rows adds no key. For example, with no installed materials there is no 05 entry.
            if(!JArray.isNull(0))
                jsonObject.put("05-arzbkm_detay-TakilanMalzeme-" + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);


            /** 06) PAR.MDHL TABLOSU */
            JArray = ParcasizMudahaleJSON();
            if(!JArray.isNull(0))
                jsonObject.put("06-arzbkm_detay-ParcasizMudahale-"  + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);


            // [!] Bakım kriter kontrol sonuçları
            JArray = BakimKontrolKriterSonucJSON();
            if(!JArray.isNull(0))
                jsonObject.put("07-bakimkriter_kontrol-BakimKriterKontrol-" + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);


            // [!] IslemSure
            JArray = IslemSureJSON();
            // This method always returns exactly one statement, so the 08 key is always present.
            // The same holds for 09 below.
            if(!JArray.isNull(0))
                jsonObject.put("08-arzbkm_islemsure-IslemSure" + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);


            // [!] SETARZBKMID
            JArray = SetArzBkmIdJSON();
            if(!JArray.isNull(0))
                jsonObject.put("09-arzbkm_islemsure-SetArzBkmId"  + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);

            // [!] ArzbkmPersonel
            JArray = arzbkmPersonelJSON();
            if(!JArray.isNull(0))
                jsonObject.put("10-arzbkm_personel" + glo.getEmirTip() + "-" + glo.getEmirID() , JArray);

            // JSON nesnesini JSONArray'e ekle
            jsonArray.put(jsonObject);

            /* *** GİDEN JSON *** */
            SqlTablolar dbHelper = new SqlTablolar(EmirAyrinti.this);
            // The object is wrapped in a one-element array and stored with Ok false. Setting
            // BilgileriGonder to 1 drops the row from GidenSonucTabloKontrol's query on later
            // visits.
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("JsonText", jsonArray.toString());
            values.put("Ok", false);
            dbWrite.insert("GidenJSON", null, values);

            ContentValues cvGidenSonuc = new ContentValues();
            cvGidenSonuc.put("BilgileriGonder", 1);
            dbWrite.update("GidenSonuc", cvGidenSonuc, "GidSnc_ID = " + gidSnc_ID, null);

            dbWrite.close();
            /* *** GİDEN JSON *** */

        }catch (JSONException e){
            // Only JSONException is caught. A database exception from the helpers propagates to
            // the dialog handler.
            e.printStackTrace();
        }
    }


    // Metni sunucu SQL ifadesinde tek tırnaklı dize olarak kullanılabilecek şekilde kaçışlar.
    private static String sqlMetin(String metin) {
        if (metin == null) return null;
        // Backslashes are doubled first and quotes escaped second. In that order, a'b\c becomes
        // a\'b\\c. Done the other way round, the backslash added before the quote would be doubled
        // as well.
        return metin.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Emits one mbl716 statement per GidenSonuc row of the current GidSncID. The summary text
     * comes from sonucAckToparla, the start time from gonderBaslamaSaati and the end time from the
     * current clock.
     */
    private JSONArray ArizaJSON() {
        JSONArray jArray    = new JSONArray();
        SQLiteDatabase db   = null;
        String sql          = null;
        StringBuilder emirIDleri = new StringBuilder("EmirID: ");

        String SonucAck = sonucAckToparla();
        SonucAck = sqlMetin(SonucAck);

        // When the FISNO preference is missing or equals "Ana Makina", the slip number is forced
        // to "-1" for every row.
        String BakimFIS = glopre.GetString("FISNO", "Ana Makina");

        // EmirID comes from the type A ArzBkmEmr row linked to this GidenSonuc row. The LEFT JOIN
        // leaves it null when no such link exists.
        sql = " SELECT gs.[GidSnc_ID] AS GidSnc_ID, ab.[EmirID] AS EmirID, gs.FisNo AS FisNo,  gs.[BaslamaSaat] AS BaslamaSaat, gs.[BitisSaat] AS BitisSaat, gs.[SonucID] AS SonucID,  " +
                "gs.[PersonelGorus] AS PersonelGorus, gs.[TeslimAlan] AS TeslimAlan, gs.[ServiseAl] AS ServiseAl  " +
                "FROM GidenSonuc gs   " +
                "INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + glo.getEmirTip() + "' AND vt.[EmirID] = " + glo.getEmirID()+ " )  " +
                "LEFT JOIN ArzBkmEmr ab ON (ab.[GidSnc_ID] = gs.[GidSnc_ID]  AND ab.[EmirTip]='A')  " +
                "WHERE gs.GidSnc_ID = " + glo.getGidSncID(con);
        SqlTablolar dbHelper = new SqlTablolar(this);
        db = dbHelper.getReadableDatabase();
        Cursor sql_Cursor     = db.rawQuery(sql, null);

        while(sql_Cursor.moveToNext()) {
            String sonucID          = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("SonucID"));
            String TeslimAlan       = sqlMetin(sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("TeslimAlan")));
            String PersonelGorusu   = sqlMetin(sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("PersonelGorus")));
            int ServiseAl           = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("ServiseAl"));
            String EmirId           = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("EmirID"));
            String FisNo           = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("FisNo"));


            if (BakimFIS.contentEquals("Ana Makina")) FisNo = "-1";
            emirIDleri.append(EmirId);
            // When the maintenance box is also ticked, the remark gets a fixed resource text
            // prepended. The remark was already escaped; the prefix was not.
            if (chkBakim.isChecked()) PersonelGorusu = getString(R.string.arizabakimilegiderildi) + PersonelGorusu;

                // The first argument is the literal '64'. Every value is wrapped in single quotes,
                // and only the free-text fields went through sqlMetin.
                sql = "SELECT " + sirket + ".mbl716_gonder_arzbkm('64','" + EmirId + "','" + FisNo + "','" + gonderBaslamaSaati + "','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','" + sonucID + "','" + SonucAck + "','" + PersonelGorusu + "','" + TeslimAlan + "','" + ServiseAl + "') AS id";
                jArray.put(sql);

        }

        db.close();
        sql_Cursor.close();
        return jArray;
    }

    /**
     * Emits one arzbkm_bakim_iu statement per GidenSonuc row of the current GidSncID. Month, year
     * and facility come from the view row of the current type and ID, and the personnel ID from
     * glo.getPerID.
     */
    private JSONArray BakimJSON() {


        String BakimFIS = glopre.GetString("FISNO", "Ana Makina");

        JSONArray jArray = new JSONArray();
        String sql = null;
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        sql = " SELECT vt.[GidSnc_ID] AS GidSnc_ID, vt.[TesisID] AS TesisID, vt.[TesisAdi] AS TesisAdi, gs.FisNo AS FisNo, vt.[Ay] AS BakimAy, vt.[Yil] AS BakimYil,  " +
                "  gs.[BaslamaSaat] AS BaslamaSaat, gs.[BitisSaat] AS BitisSaat, gs.[SonucID] AS SonucID,  " +
                "  s.[Sonuc] AS Sonuc, gs.[PersonelGorus] AS PersonelGorus, gs.[TeslimAlan] AS TeslimAlan, gs.[ServiseAl] AS ServiseAl  " +
                "FROM GidenSonuc gs  INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + glo.getEmirTip() + "' AND vt.[EmirID] = " + glo.getEmirID() + " " +
                ")  LEFT JOIN Sonuc s ON s.[SonucID] = gs.[SonucID]  WHERE gs.GidSnc_ID =" + glo.getGidSncID(con);
        Log.w("EmirAyrinti>BakimJSON>sql = ", sql);
        Cursor sql_Cursor = db.rawQuery(sql, null);
        while (sql_Cursor.moveToNext()) {
            String sTesisID         = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("TesisID"));
            String sKimlik          = String.valueOf(glo.getPerID(con));
            String sBaslamaSaat     = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("BaslamaSaat"));
            String sBitisSaat       = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("BitisSaat"));
            String sSonucID         = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("SonucID"));
            String sSonuc           = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("Sonuc"));
            String sBakimAy         = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("BakimAy"));
            // The month text is parsed to int for glo.getbakimAyStr, so a null or non-numeric Ay
            // in the view throws NumberFormatException.
            String sBakimAyStr      = glo.getbakimAyStr(Integer.parseInt(sBakimAy));
            String PersonelGorusu   = sqlMetin(sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("PersonelGorus")));
            String TeslimAlan       = sqlMetin(sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("TeslimAlan")));
            String ServiseAl        = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("ServiseAl"));
            String FisNo            = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("FisNo"));
            if (BakimFIS.contentEquals("Ana Makina")) FisNo = "-1";

            // The start time is sent twice, once where the slip date is passed and once as the
            // start time. The literal values 1, 3, BKM and 20 are fixed for every row.
            sql = "SELECT " + glo.getSirket(con) + ".arzbkm_bakim_iu('0','" + FisNo + "','" + sBaslamaSaat + "','" + sTesisID + "','" + sKimlik + "','" + sBaslamaSaat + "','" + sBitisSaat + "','" + sSonucID + "','" + sSonuc + "','" + sBakimAy + "','" + PersonelGorusu + "','" + TeslimAlan + "','" + "1" + "','" + "3" + "','" + "BKM" + "','" + sBakimAyStr + "','20','" + ServiseAl + "') as id";
            jArray.put(sql);
        }

        db.close();
        sql_Cursor.close();
        return jArray;
    }

    /**
     * Turns each recorded criterion check of the current GidenSonuc row into an mbl64
     * bakimkriter_kontrol statement, with the reason IDs and texts passed as the stored lists.
     */
    private JSONArray BakimKontrolKriterSonucJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;
        SQLiteDatabase db = null;
        SqlTablolar dbHelper = new SqlTablolar(this);
        db = dbHelper.getReadableDatabase();

        // Only results 1 and 2 are sent. Criteria with any other Sonuc value, such as 0, produce
        // no statement.
        sql = " SELECT kk.*  FROM BakimKriterKontrol kk  LEFT JOIN GidenSonuc gs ON gs.[GidSnc_ID] = kk.[GidSnc_ID]  WHERE ( kk.[Sonuc] = 1 OR kk.[Sonuc] = 2 )  AND gs.[GidSnc_ID] = " + glo.getGidSncID(con);

        Cursor sql_Cursor = db.rawQuery(sql, null);

        while (sql_Cursor.moveToNext()) {
            int TesisID         = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("TesisID"));
            int KriterID        = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("KriterID"));
            int Kat             = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("Kat"));
            int Yil             = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("Yil"));
            int Ay              = sql_Cursor.getInt(sql_Cursor.getColumnIndexOrThrow("Ay"));
            String Sonuc        = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("Sonuc"));
            String tempDiger    = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("Diger"));
            // The stored placeholder "--" in Diger is sent as an empty string.
            if (tempDiger.contentEquals("--")) tempDiger = "";

            String IlkArzBkmID  = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("IlkArzBkmID"));
            String SebepAckList = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("SebepAckList"));
            String SebepIdList  = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("SebepIdList"));

            SebepAckList = sqlMetin(SebepAckList);
            tempDiger = sqlMetin(tempDiger);

            // A first ID of "0" or an empty string is replaced by the '#arzbkmid#' token, so it
            // matches the token that is always passed as the second argument.
            if (IlkArzBkmID.contentEquals("0") || IlkArzBkmID.isEmpty()) IlkArzBkmID = "#arzbkmid#";

            // Kriter No Ekle
            sql = "SELECT " + sirket + ".mbl64_gonder_bakimkriter_kontrol('64','#arzbkmid#','" + TesisID + "','" + KriterID + "','" + Kat + "','" + Yil + "','" + Ay + "','" + Sonuc + "','" + tempDiger + "','" + IlkArzBkmID + "','" + SebepIdList + "','" + SebepAckList + "') AS id";
            Log.v("--------EmirAyrinti>BakimKontrolKriterSonucJSON>SQL:", sql);

            jArray.put(sql);
        }
        db.close();
        sql_Cursor.close();
        return jArray;

    }

    private JSONArray IsEmirJSON() {
        JSONArray jArray = new JSONArray();

        String sql = null;
        // TakilanParcaKontrolu returns the last TklMlz_ID found for this GidenSonuc row, or 0 when
        // none exists, so a value above 0 means materials were recorded.
        int iIsemriTakilanMalzemeID = TakilanParcaKontrolu();
        SQLiteDatabase db = new SqlTablolar(this).getReadableDatabase();

        sql = " SELECT vt.[GidSnc_ID] AS GidSnc_ID, vt.[TesisID] AS TesisID, vt.[TesisAdi] AS TesisAdi, vt.[EmirAciklama] AS EmirAciklama,  " +
                "  gs.[BaslamaSaat] AS BaslamaSaat, gs.[BitisSaat] AS BitisSaat, gs.[SonucID] AS SonucID,  " +
                "  s.[Sonuc] AS Sonuc, gs.[PersonelGorus] AS PersonelGorusu, gs.[TeslimAlan] AS TeslimAlan, gs.[ServiseAl] AS ServiseAl  " +
                "FROM GidenSonuc gs  INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + glo.getEmirTip() + "' AND vt.[EmirID] = " + glo.getEmirID() + " " +
                ")  LEFT JOIN Sonuc s ON s.[SonucID] = gs.[SonucID]  WHERE gs.GidSnc_ID =" + glo.getGidSncID(con);

        Log.w("EmirAyrinti>IsEmirJSON>sql = ", sql);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String TesisID          = cursor.getString(cursor.getColumnIndexOrThrow("TesisID"));
            int PerID               = glo.getPerID(con);
            String BaslamaSaat      = cursor.getString(cursor.getColumnIndexOrThrow("BaslamaSaat"));
            String BitisSaat        = cursor.getString(cursor.getColumnIndexOrThrow("BitisSaat"));
            String SonucID          = cursor.getString(cursor.getColumnIndexOrThrow("SonucID"));
            String Sonuc            = cursor.getString(cursor.getColumnIndexOrThrow("Sonuc"));
            String EmirAciklama     = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("EmirAciklama")));
            String PersonelGorusu   = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("PersonelGorusu")));
            int ServiseAl           = cursor.getInt(cursor.getColumnIndexOrThrow("ServiseAl"));
            String TblID            = "";

            // İŞ EMRİ TAMAMLA
            if (glo.getEmirTip().contentEquals("I"))   {
                // Integer.MAX_VALUE, 2147483647, goes in the table ID slot for type I, and types A
                // and B send the token. Only the short form below uses TblID; the long form sends
                // '0' there.
                TblID = "2147483647";// max int değeri
            }else{
                TblID = "#arzbkmid#";
            }


            // Long form: flag '1', the fixed completion text with the escaped order description in
            // brackets, and the start and end times. isEmirID from LayoutAktifEt is sent as the
            // order ID in both forms.
            if (iIsemriTakilanMalzemeID > 0 && glo.getEmirTip().contentEquals("I")) {
                sql = "SELECT " + sirket + ".mbl64_gonder_ikazemir('64','1','" + isEmirID + "','" + TesisID + "','" + BitisSaat + "','0','VERILEN IS EMRINI TAMAMLA+(" + EmirAciklama + ")','" + PerID + "','0000-00-00','" + BaslamaSaat + "','" + BitisSaat + "','" + SonucID + "','" + Sonuc + "','" + PersonelGorusu + "','" + ServiseAl + "') as id";
            }else {
                sql = "SELECT " + sirket + ".mbl64_gonder_ikazemir('64','0','" + isEmirID + "','" + TesisID + "','" + BitisSaat + "','" + TblID + "','','" + PerID + "','','','','" + SonucID + "','" + Sonuc + "','','" + ServiseAl + "') as id";
            }

            Log.w("EmirAyrinti>IsEmirJSON>SQL", sql);
            jArray.put(sql);
        }
        db.close();
        cursor.close();
        return jArray;

    }

    /**
     * Emits one stock statement per installed material of the current GidenSonuc row. The date is
     * that row's end time, and currency, unit, VAT and price type come from the joined Stok and
     * vw_Tesis rows.
     */
    private JSONArray TakilanMalzemeJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;
        SQLiteDatabase db = null;
        db = new SqlTablolar(this).getReadableDatabase();

        sql = " SELECT gm.*, gs.[BitisSaat] AS Tarih, st.[DovizTipi] AS DovizTipi, st.[Birim] AS StokBirim, st.[Kdv] AS StokKdv, t.[FiyatTipi] AS FiyatTipi  " +
                "FROM GidenTakilanMlz gm  " +
                "LEFT JOIN [GidenSonuc] gs ON gs.[GidSnc_ID] = gm.[GidSnc_ID]  " +
                "LEFT JOIN [vw_Tesis] t ON t.[TesisID] = gm.[TesisID]  " +
                "LEFT JOIN [Stok] st ON st.[StokID] = gm.[StokID]" +
                " WHERE gm.[GidSnc_ID] = " + glo.getGidSncID(con);

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String Tarih        = cursor.getString(cursor.getColumnIndexOrThrow("Tarih"));
            String StokID       = cursor.getString(cursor.getColumnIndexOrThrow("StokID"));
            String StokKod      = cursor.getString(cursor.getColumnIndexOrThrow("StokKod"));
            String StokAd       = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("StokAd")));
            String Birim        = cursor.getString(cursor.getColumnIndexOrThrow("StokBirim"));
            String StokKdv      = cursor.getString(cursor.getColumnIndexOrThrow("StokKdv"));
            String DovizTipi    = cursor.getString(cursor.getColumnIndexOrThrow("DovizTipi"));
            String SeriNo       = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("SeriNo")));
            String TakilanYer   = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("TakilanYer")));
            String FiyatTipi    = cursor.getString(cursor.getColumnIndexOrThrow("FiyatTipi"));
            String BirimFiyat   = cursor.getString(cursor.getColumnIndexOrThrow("BirimFiyat"));
            String Adet         = cursor.getString(cursor.getColumnIndexOrThrow("Adet"));
            String TesisID      = cursor.getString(cursor.getColumnIndexOrThrow("TesisID"));
            String Garanti      = cursor.getString(cursor.getColumnIndexOrThrow("Garanti"));

            // Stock name, serial number and location are escaped. The ninth argument is always an
            // empty string.
            sql = "SELECT " + sirket + ".mbl64_gonder_arzbkm_detay_stok('64','#arzbkmid#','" + TesisID + "','" + Tarih + "','" + StokID + "','" + StokKod + "','" + StokAd + "','" + Birim + "','','" + SeriNo + "','" + TakilanYer + "','" + FiyatTipi + "','" + Garanti + "','" + BirimFiyat + "','" + DovizTipi + "','" + Adet + "','" + StokKdv + "') as id";
            jArray.put(sql);

            Log.w("EmirAyrinti>TakilanMalzemeJSON>jarray=", jArray.toString());
        }
        db.close();
        cursor.close();
        return jArray;
    }

    /**
     * Emits one statement per partless intervention of the current GidenSonuc row. The facility
     * argument is the activity's tesisID field, not the TesisID column of the row.
     */
    private JSONArray ParcasizMudahaleJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;

        sql = " SELECT pm.[TesisID], pm.[Mudahale], pm.[MudahaleID], pm.[TakilanYer]  FROM GidenParcasizMdhl pm  WHERE pm.[GidSnc_ID] = " + glo.getGidSncID(con);

        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            int MudahaleNo      = cursor.getInt(cursor.getColumnIndexOrThrow("MudahaleID"));
            String MudahaleAck  = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("Mudahale")));
            String TakilanYer   = sqlMetin(cursor.getString(cursor.getColumnIndexOrThrow("TakilanYer")));

            // The intervention number and escaped text come from the row, and the ArzBkm ID is
            // sent as the shared token.
            sql = "SELECT " + sirket + ".mbl64_gonder_arzbkm_detay_parcasizmudahale('64','" + tesisID + "','#arzbkmid#','" + MudahaleNo + "','" + MudahaleAck + "','" + TakilanYer + "') as id";

            jArray.put(sql);
        }
        db.close();
        cursor.close();
        return jArray;
    }

    private JSONArray SetArzBkmIdJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;

        // Always exactly one CALL with the current order ID and type. The ArzBkm ID is left as the
        // token.
        sql = "CALL " + sirket + ".mbl64_islemsure_setarzbkmid('64', '" + glo.getEmirID()+"', '"+glo.getEmirTip()+"', '#arzbkmid#')";
        jArray.put(sql);
        Log.i("EmirAyrinti>SetArzBkmIdJSON>jarray=", jArray.toString());

        return jArray;
    }

    private JSONArray IslemSureJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;

        // Always exactly one type 5 timing record: start and end are both the current time, and
        // the closing barcode is kapatanBarkodID, which is 0 when no closing scan took place.
        sql = "CALL " + sirket + ".mbl64_gonder_arzbkm_islemsure_ekle('64','#arzbkmid#','" + glo.getCihazID(con) + "','" + tesisID + "','" + glo.getPerID(con) + "','0','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','','" + kapatanBarkodID + "','5','" + glo.getEmirTip() + "','" + glo.getEmirID() + "','')";

        jArray.put(sql);
        return jArray;
    }

    /**
     * Emits one mbl7020 personnel CALL for each ArzbkmPersonel row of the current order, reusing
     * the times ServisBaslat wrote to those rows.
     */
    private JSONArray arzbkmPersonelJSON() {
        JSONArray jArray = new JSONArray();
        String sql = null;
        SqlTablolar dbHelper = new SqlTablolar(EmirAyrinti.this);
        SQLiteDatabase dbRead = dbHelper.getReadableDatabase();

        // The order type is mapped to a number: A→1, B→2, I→3, R→4, M→5. Any other type is sent as
        // -1.
        int emirTipID = -1;
        if (glo.getEmirTip().contentEquals("A")) emirTipID = 1; //ARIZA
        if (glo.getEmirTip().contentEquals("B")) emirTipID = 2; //BAKIM
        if (glo.getEmirTip().contentEquals("I")) emirTipID = 3; //İŞ EMRİ
        if (glo.getEmirTip().contentEquals("R")) emirTipID = 4;
        if (glo.getEmirTip().contentEquals("M")) emirTipID = 5;

        sql = "SELECT ap.* FROM ArzbkmPersonel ap WHERE ap.EmirTip = '" + glo.getEmirTip() + "'  AND ap.EmirId = " + glo.getEmirID();
        Cursor cursor = dbRead.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String PerID = cursor.getString(cursor.getColumnIndexOrThrow("PerID"));
            String BaslamaSaat = cursor.getString(cursor.getColumnIndexOrThrow("BaslamaSaat"));
            String BitisSaat = cursor.getString(cursor.getColumnIndexOrThrow("BitisSaat"));

            // NOT: Başlama - bitiş saatini kayıttaki gibi alıyoruz, burada yeniden tarih almıyoruz.
            sql = "CALL " + sirket + ".mbl7020_gonder_arzbkm_personel('7020','" + emirTipID + "','#arzbkmid#','" + PerID + "','" + BaslamaSaat + "','" + BitisSaat + "')";
            jArray.put(sql);
            System.out.println(sql);
        }

        dbRead.close();
        cursor.close();
        return jArray;
    }

    /**
     * Asks whether the facility should go back into service. Both buttons set serviseAl (1 or 0)
     * and then take the same route: a fixed device ID goes straight to the confirmation, and other
     * devices need a closing scan when pyBarkodOku is 1 and none is recorded.
     */
    private void ServiseAlOnay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.OnayVeriniz));
        builder.setMessage(getString(R.string.ServisDisiDevreyeAlSor));
        builder.setPositiveButton(getString(R.string.ServiseAl), (dialogInterface, i) -> {
            serviseAl = 1;
            // The comparison is exact, so only a device whose glo.getCihazID equals this literal
            // skips the barcode step.
            if (!glo.getCihazID(con).contentEquals("358240051111110")) {
                if (pyBarkodOku == 1) {  // Barkod parametre ayarları
                    if (!kapatBarkodKontrol()) {
                        BarkodScannerStart();   // Barkod okuyucu başlat

                    } else {
                        IslemiSonlandirOnayi();
                    }
                } else {
                    IslemiSonlandirOnayi();
                }
            } else {
                IslemiSonlandirOnayi();

            }

        });
        builder.setNegativeButton(getString(R.string.ServiseAlma), (dialogInterface, i) -> {
            serviseAl = 0;
            if (!glo.getCihazID(con).contentEquals("358240051111110")) {
                if (pyBarkodOku == 1) {  // Barkod parametre ayarları
                    if (!kapatBarkodKontrol()) {
                        BarkodScannerStart();
                    } else {
                        IslemiSonlandirOnayi();
                    }
                } else {
                    IslemiSonlandirOnayi();
                }
            } else {
                IslemiSonlandirOnayi();

            }
        });
        builder.show();
    }

    /**
     * Built on con, which is this activity. Pressing OK finishes the activity and returns to the
     * previous screen.
     */
    private void BilgiMesaji() {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("Başarılı..");
        builder.setMessage(getString(R.string.BilgiGonderildi));
        builder.setPositiveButton(getString(R.string.Tamam),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                finish();
            }
        });
        builder.show();
    }

    /**
     * Builds a one-line summary of the work from installed materials and partless interventions.
     * Each group becomes name, quantity with unit and locations, and groups are joined with " + ".
     */
    private String sonucAckToparla() {
        String StokAd = "", Birim = "", TakilanYer = "";
        String sql = null;

        SqlTablolar dbHelper = new SqlTablolar(this);
        SQLiteDatabase dbRead = dbHelper.getReadableDatabase();

        // Materials are grouped by name, with quantities summed and non-empty locations joined by
        // '-' in brackets. For example, two rows of a filter with Adet 1 and 2, unit AD, at X and
        // Y give "Filter (3 AD) [X-Y]". Interventions add rows with an empty unit.
        sql = "SELECT m.StokAd, " +
                "CASE \tWHEN m.TakilanYer > '' THEN '[' || GROUP_CONCAT(m.TakilanYer, '-') || ']' \tELSE '' " +
                "END AS TakilanYer, '(' || SUM(m.Adet) || ' '  || s.Birim || ')' AS Birim " +
                "FROM GidenTakilanMlz m LEFT JOIN Stok s ON s.StokID = m.StokID WHERE m.GidSnc_ID = " + glo.getGidSncID(con) +
                " GROUP BY m.StokAd UNION ALL SELECT p.Mudahale AS StokAd, " +
                "CASE WHEN p.TakilanYer > '' THEN '[' || GROUP_CONCAT(p.TakilanYer, '-') || ']' ELSE '' END AS TakilanYer, '' AS Birim" +
                " FROM GidenParcasizMdhl p WHERE p.GidSnc_ID = " + glo.getGidSncID(con) +
                " GROUP BY p.Mudahale";

        StringBuilder sonucAck = new StringBuilder();
        Cursor cursor = dbRead.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            StokAd          = cursor.getString(cursor.getColumnIndexOrThrow("StokAd"));
            TakilanYer      = cursor.getString(cursor.getColumnIndexOrThrow("TakilanYer"));
            Birim           = cursor.getString(cursor.getColumnIndexOrThrow("Birim"));

            // The first row starts the text and later rows are appended with " + ". Trailing
            // spaces left by empty unit or location parts are trimmed on return; no rows gives "".
            if (sonucAck.toString().isEmpty()) {
                sonucAck = new StringBuilder(StokAd + " " + Birim + " " + TakilanYer);
            } else {
                sonucAck.append(" + ").append(StokAd).append(" ").append(Birim).append(" ").append(TakilanYer);
            }
        }
        cursor.close();
        dbRead.close();
        return sonucAck.toString().trim();
    }

    /**
     * Emits one mbl64_bakimkriter_olustur statement per view row joined to the current GidenSonuc
     * row by GidSnc_ID. It carries the facility, maintenance year and month, with the token as the
     * ArzBkm ID.
     */
    private JSONArray BakimKriterOlustur() {
        JSONArray jArray = new JSONArray();
        String sql = null;
        SQLiteDatabase db = null;
        db = sqlTablo.getReadableDatabase();

        sql = " SELECT gs.[TesisID] AS TesisID, vt.[Ay] AS BakimAy, vt.[Yil] AS BakimYil  FROM GidenSonuc gs  INNER JOIN vw_TumEmirler vt ON gs.[GidSnc_ID] = vt.[GidSnc_ID]  WHERE gs.GidSnc_ID = " + glo.getGidSncID(con);

        Log.w("EmirAyrinti>BakimKriterOluştur>sql = ", sql);
        Cursor sql_Cursor = db.rawQuery(sql, null);

        while (sql_Cursor.moveToNext()) {
            String sBakimAy     = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("BakimAy"));
            String sBakimYil    = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("BakimYil"));
            String sTesisID     = sql_Cursor.getString(sql_Cursor.getColumnIndexOrThrow("TesisID"));

            sql = " SELECT " + glo.getSirket(con) + ".mbl64_bakimkriter_olustur('64','#arzbkmid#','" + sTesisID + "','" + sBakimYil + "','" + sBakimAy + "') as id";

            jArray.put(sql);
        }

        db.close();
        sql_Cursor.close();

        return jArray;
    }

    /**
     * The loop keeps only the last row's TklMlz_ID, so the result is a marker that materials
     * exist, not a count. It is 0 when there are none.
     */
    private int TakilanParcaKontrolu() {
        SQLiteDatabase db = new SqlTablolar(this).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM GidenTakilanMlz a WHERE a.GidSnc_ID = " + glo.getGidSncID(con), null);
        int TklMlz_ID = 0;
        while (cursor.moveToNext()) {
            TklMlz_ID = cursor.getInt(cursor.getColumnIndexOrThrow("TklMlz_ID"));
        }
        db.close();
        cursor.close();
        return TklMlz_ID;
    }

    /**
     * Reports whether IslemSureKapat has stored a closing barcode for the current GidenSonuc row,
     * so the finish flow can skip a second scan.
     */
    private boolean kapatBarkodKontrol() {
        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        String sql = "SELECT a.[KapatBarkodID]  FROM IslemSure a  WHERE a.[GidSnc_ID] = " + glo.getGidSncID(con)+ " AND a.[KapatBarkodID] > 0";
        Log.i(TAG, ">kapatBarkodKontrol>sql=" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        boolean result = cursor.getCount() > 0;
        db.close();
        cursor.close();
        return result;
    }

    private void IslemSureKapat(int kapaBarkodID) {
        ContentValues cv = new ContentValues();
        cv.put("KapatBarkodID", kapaBarkodID);
        try (SqlTablolar dbGenel = new SqlTablolar(con); SQLiteDatabase db = dbGenel.getWritableDatabase()) {
            // Sets the closing barcode on every IslemSure row of the current GidenSonuc row. The
            // try-with-resources block closes both the helper and the database.
            db.update("IslemSure", cv, "GidSnc_ID = ?", new String[]{String.valueOf(glo.getGidSncID(con))});
        }
    }

    /**
     * Counts the start records (IslemTip 2) of the current order. The count picks the start button
     * label, "start" for 0 and "continue" otherwise, and IslemeBasla uses it to choose between a
     * scan and reopening Operasyon.
     */
    private int MudahaleBekletKontrol() {
        SQLiteDatabase db = sqlTablo.getReadableDatabase();

        String sql = "SELECT * FROM IslemSure s WHERE s.EmirID= " + glo.getEmirID() + " AND s.EmirTip= '" + glo.getEmirTip() + "' AND s.[IslemTip] = 2 ";
        Log.i("EmirAyrinti>MudahaleBekletKontrol>sql= ", sql);
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() == 0)
            btnIslemeBasla.setText(getResources().getString(R.string.IslemeBasla));
        else
            btnIslemeBasla.setText(getResources().getString(R.string.IslemeDevamEt));

        cursor.close();
        db.close();

        return cursor.getCount();
    }

    /**
     * Queues a start SMS call only when the current GidenSonuc row has no IslemSure row with a
     * real start time yet. It is called from BarkodKontrol before IslemSureBaslamaEkle inserts the
     * start row, so the first successful scan qualifies.
     */
    private void SmsGonderKontrol() {
        // Times are stored as yyyy-MM-dd HH:mm:ss text, so any real timestamp sorts after the
        // all-zero string in this text comparison.
        String sql = "SELECT * FROM IslemSure s WHERE s.GidSnc_ID = ? AND s.[BaslamaSaat] > '0000-00-00 00:00:00'";
        Log.w("EmirAyrinti>SmsGonderKontrol>sql=", sql.replace("?", String.valueOf(gidSnc_ID)));

        try (SqlTablolar dbGenel = new SqlTablolar(con)) {
            try (SQLiteDatabase db = dbGenel.getReadableDatabase();
                 Cursor sql_Cursor = db.rawQuery(sql, new String[]{String.valueOf(gidSnc_ID)})) {

                if (sql_Cursor.getCount() == 0) {
                    int emirTip = -9;
                    int emirId = -9;

                    if ("A".equals(glo.getEmirTip())) {
                        emirTip = 1;
                        emirId = arzEmirID;
                    } else if ("B".equals(glo.getEmirTip())) {
                        emirTip = 2;
                        emirId = glo.getTesisID(con);
                    }

                    if (emirTip != -9) {
                        String sqlSms = "CALL " + glo.getSirket(con) + ".arzbkm_baslama_sms('" + emirTip + "', '" + emirId + "', '" + bakimAyInt + "')";
                        System.out.println("EmirAyrinti>EmirBaslamaSmsGonder>SQL:" + sqlSms);
                        // Queued through JsonGonderEkle and not run on the device. Any exception
                        // on this path is logged and swallowed.
                        dbGenel.JsonGonderEkle("J", "-1", null, "OK", sqlSms);
                    }

                }
            }

        } catch (Exception e) {
            Log.e(TAG, "SmsGonderKontrol>Hata: " + e.getMessage(), e);
        }
    }

    /**
     * Restores unsent work: it finds GidenSonuc rows of this facility that are not yet marked
     * sent, ticks the matching boxes, fixes the current gidSnc_ID and stores it in glo. When a
     * result was already saved, it locks the screen into finish mode.
     */
    private void GidenSonucTabloKontrol() {
        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        String sql = "SELECT gs.[EmirTip], gs.[SonucID], gs.[GidSnc_ID] FROM GidenSonuc gs WHERE gs.[TesisID] = " + tesisID + " AND gs.[BilgileriGonder] = 0";
        Log.w("EmirAyrinti>GidenSonucTabloKontrol>sql= ", sql);

        String EmirTip = null;
        int sonucID = 0;

        Cursor cursor = db.rawQuery(sql, null);
        // When several unsent rows exist, the last row's ID, type and result win. setChecked fires
        // onCheckedChanged only when the state changes, and that handler writes through glo and
        // GidenSonucGuncelle.
        while (cursor.moveToNext()) {
            sonucID = cursor.getInt(cursor.getColumnIndexOrThrow("SonucID"));
            EmirTip = cursor.getString(cursor.getColumnIndexOrThrow("EmirTip"));
            gidSnc_ID = cursor.getInt(cursor.getColumnIndexOrThrow("GidSnc_ID"));

            if (EmirTip != null && EmirTip.contentEquals("A")) chkAriza.setChecked(true);
            if (EmirTip != null && EmirTip.contentEquals("B")) chkBakim.setChecked(true);
            if (EmirTip != null && EmirTip.contentEquals("I")) chkIsEmri.setChecked(true);


        }

        // With no unsent row but a ticked box, a new GidenSonuc row is inserted for the type and
        // ID in glo. Its row ID, or -1 if the insert failed, becomes the current gidSnc_ID.
        if (cursor.getCount() <= 0 && (chkAriza.isChecked() || chkBakim.isChecked() || chkIsEmri.isChecked())) {
            long result = GidenSonucEkle(glo.getEmirTip(), glo.getEmirID()); // yeni eklenen kaydın id'si
            gidSnc_ID = (int) result; // tekrar güncelle
        }


        // Stored even when still 0, so the query methods that read glo.getGidSncID use the same
        // row as this activity.
        glo.setGidSncID(gidSnc_ID, con);
        cursor.close();
        db.close();

        // A result ID above 0 means the result was already entered. Finishing is enabled, the note
        // blinks, and only the box of the active type is disabled while the other two stay
        // enabled.
        if (sonucID > 0) {
            btnSonlandirDurum = true;
            btnIslemiSonlandir.setEnabled(true);
            tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari03));
            tvNot.setAnimation(BlinkAnimation());

            if (EmirTip.contentEquals("A")) {
                chkAriza.setEnabled(false);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(true);
                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
            }
            if (EmirTip.contentEquals("B")) {
                chkAriza.setEnabled(true);
                chkBakim.setEnabled(false);
                chkIsEmri.setEnabled(true);
                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
            }
            if (EmirTip.contentEquals("I")) {
                chkAriza.setEnabled(true);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(false);
                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj04));
            }

        }
    }

    /**
     * Reads every order of this facility from vw_TumEmirler, shows the panel of each type present
     * and records its ID. durumServisDisi ends up with the value from the last row read.
     */
    private void LayoutAktifEt() {
        SQLiteDatabase db = sqlTablo.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM vw_TumEmirler WHERE TesisID = " + tesisID, null);

        while (cursor.moveToNext()) {
            String emirTip = cursor.getString(cursor.getColumnIndexOrThrow("EmirTip"));

            durumServisDisi = cursor.getInt(cursor.getColumnIndexOrThrow("DurumServisDisi"));

            if (emirTip.contentEquals("A")) {
                arayanTelefonu = cursor.getString(cursor.getColumnIndexOrThrow("Telefon"));
                llyAriza.setVisibility(View.VISIBLE);
                tvArzTarih.setText(cursor.getString(cursor.getColumnIndexOrThrow("PlanTarih")));
                tvArzArayan.setText(cursor.getString(cursor.getColumnIndexOrThrow("Arayan")) + "\n" + cursor.getString(cursor.getColumnIndexOrThrow("Telefon")));
                tvArzKaydiAlan.setText(cursor.getString(cursor.getColumnIndexOrThrow("KayitAlanAdi")));
                tvArzEmir.setText(cursor.getString(cursor.getColumnIndexOrThrow("EmirAciklama")));

                arzEmirID = cursor.getInt(cursor.getColumnIndexOrThrow("EmirID"));
                // The call button appears only for a non-empty phone. Its number is the last type
                // A row's phone, and it stays hidden when that is null.
                if (arayanTelefonu != null && !arayanTelefonu.isEmpty()) ibtnTelAra.setVisibility(View.VISIBLE);
            }
            if (emirTip.contentEquals("B")) {
                llyBakim.setVisibility(View.VISIBLE);

                // A positive maintenance ID from the intent overrides the view row, so the screen
                // shows the plan date, text, ID and month passed by the launching screen.
                if (extraBkmEmirID > 0) {
                    tvBkmTarih.setText(extraPlanTarih);
                    tvBkmEmir.setText(extraEmirAciklama);
                    bkmEmirID = extraBkmEmirID;
                    bakimAyInt = extraBakimAyInt;
                } else {
                    tvBkmTarih.setText(cursor.getString(cursor.getColumnIndexOrThrow("PlanTarih")));
                    tvBkmEmir.setText(cursor.getString(cursor.getColumnIndexOrThrow("EmirAciklama")));
                    bkmEmirID = cursor.getInt(cursor.getColumnIndexOrThrow("EmirID"));
                    bakimAyInt = cursor.getInt(cursor.getColumnIndexOrThrow("Ay"));
                }
            }
            // EtkEmir için
            if (emirTip.contentEquals("I")) {
                llyIsEmri.setVisibility(View.VISIBLE);
                tvIsEmriTarih.setText(cursor.getString(cursor.getColumnIndexOrThrow("PlanTarih")));
                tvIsEmriEmir.setText(cursor.getString(cursor.getColumnIndexOrThrow("EmirAciklama")));
                isEmirID = cursor.getInt(cursor.getColumnIndexOrThrow("EmirID"));
                isEmirTip = cursor.getInt(cursor.getColumnIndexOrThrow("IsEmirTip"));
                nbKodu = cursor.getString(cursor.getColumnIndexOrThrow("NbKodu"));
            }

        }

        cursor.close();
        db.close();
    }

    /**
     * Points the ArzBkmEmr row of the given type and ID at a GidenSonuc row. The handlers pass -1
     * to unlink when a box is cleared.
     */
    private void ArzBkmEmrGuncelle(long gidSnc_ID, String emirTip, int emirId) {
        ContentValues cv = new ContentValues();
        SqlTablolar dbHelper = new SqlTablolar(con);
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();

        cv.put("GidSnc_ID", gidSnc_ID);

        String whereClause = "EmirTip = '" + emirTip + "' AND EmirID = " + emirId;

        dbWrite.update("ArzBkmEmr", cv, whereClause, null);

        dbWrite.close();
    }

    /**
     * Inserts a GidenSonuc row with type, ID and this facility, and returns its row ID.
     * SQLiteDatabase.insert returns -1 on failure.
     */
    private long GidenSonucEkle(String emirTip, int emirID) {
        SQLiteDatabase db = new SqlTablolar(con).getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("EmirTip", emirTip);
        cv.put("EmirID", emirID);
        cv.put("TesisID", tesisID);

        long yeniID = db.insert("GidenSonuc", null, cv);
        db.close();
        return yeniID;
    }

    /**
     * Rewrites the current GidenSonuc row's type and ID; the handlers pass "" and 0 to clear them.
     * When no row matches gidSnc_ID, a new row is inserted and becomes current.
     */
    private void GidenSonucGuncelle(String emirTip, int emirID) {
        SQLiteDatabase db = new SqlTablolar(con).getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("EmirTip", emirTip);
        cv.put("EmirID", emirID);

        int updatedRows = db.update("GidenSonuc", cv, "GidSnc_ID = " + gidSnc_ID, null);

        // Eğer güncelleme başarısızsa yeni bir kayıt ekle
        if (updatedRows == 0) {
            // gidSnc_ID takes the new ID even when it is -1, but glo is updated only when the
            // insert succeeded.
            long yeniID = GidenSonucEkle(emirTip, emirID);
            gidSnc_ID = (int) yeniID;
            if (yeniID != -1) {
                glo.setGidSncID(gidSnc_ID, con);
            }
        }

        db.close();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The start button is enabled while at least one box is ticked, checked after the state
        // change. The type handler then runs for the box that changed.
        boolean aktif = chkAriza.isChecked() || chkBakim.isChecked() || chkIsEmri.isChecked();
        btnIslemeBasla.setEnabled(aktif);

        int id = compoundButton.getId();
        if (id == R.id.chkAriza_emirayrinti) {
            handleArizaCheckedChanged(isChecked);
        } else if (id == R.id.chkbakim_emirayrinti) {
            handleBakimCheckedChanged(isChecked);
        } else if (id == R.id.chkisemir_emirayrinti) {
            handleIsEmriCheckedChanged(isChecked);
        }
    }

    // Arıza CheckBox işlemesi
    private void handleArizaCheckedChanged(boolean isChecked) {
        // In normal mode, ticking A with its panel shown selects the fault order and locks the
        // other boxes. Any other change clears the link and selection and unlocks all three.
        if (!btnSonlandirDurum) {
            if (llyAriza.getVisibility() == View.VISIBLE && isChecked) {
                // The maintenance warning is shown only before finishing starts, and only when
                // both fault and maintenance panels are visible.
                if (!islemiSonlandir && llyBakim.getVisibility() == View.VISIBLE && llyAriza.getVisibility() == View.VISIBLE) {
                    BkmUyariMesaj();
                }

                glo.setEmirTip("A");
                glo.setEmirID(arzEmirID);

                chkAriza.setEnabled(true);
                chkBakim.setEnabled(false);
                chkIsEmri.setEnabled(false);

                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj03));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj05));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj02));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari02));

                // GidenSonucGuncelle may replace gidSnc_ID with a new row, so ArzBkmEmrGuncelle
                // must run after it to link the fault order to the current row.
                GidenSonucGuncelle(glo.getEmirTip(), glo.getEmirID());
                ArzBkmEmrGuncelle(gidSnc_ID, glo.getEmirTip(), glo.getEmirID());

            } else {
                // These calls run before glo is reset, so the unlink goes to the type and ID that
                // were selected before.
                GidenSonucGuncelle("", 0);
                ArzBkmEmrGuncelle(-1, glo.getEmirTip(), glo.getEmirID());

                glo.setEmirTip(null);
                glo.setEmirID(-1);

                chkAriza.setEnabled(true);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(true);

                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari01));
            }

        } else {
            if (isChecked && chkIsEmri.isChecked() && llyIsEmri.getVisibility() == View.VISIBLE) {
                ArzUyariMesaj();
                chkAriza.setChecked(false);
            }
        }
    }

    // Bakım CheckBox işlemesi
    private void handleBakimCheckedChanged(boolean isChecked) {
        if (!btnSonlandirDurum) {
            // Unlike the other two handlers, this one also requires that finishing has not begun.
            // After the finish button is pressed, any change to this box takes the reset branch.
            if (!islemiSonlandir && llyBakim.getVisibility() == View.VISIBLE && isChecked) {
                glo.setEmirTip("B");
                glo.setEmirID(bkmEmirID);

                chkAriza.setEnabled(false);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(false);

                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj02));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj03));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj02));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari02));

                GidenSonucGuncelle(glo.getEmirTip(), glo.getEmirID());
                ArzBkmEmrGuncelle(gidSnc_ID, glo.getEmirTip(), glo.getEmirID());

            } else {
                GidenSonucGuncelle("", 0);
                ArzBkmEmrGuncelle(-1, glo.getEmirTip(), glo.getEmirID());

                glo.setEmirTip(null);
                glo.setEmirID(-1);

                chkAriza.setEnabled(true);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(true);

                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari01));
            }

        } else {
            // In finish mode, ticking B is undone whenever the fault or order panel is visible,
            // with a warning.
            if (isChecked && (llyAriza.getVisibility() == View.VISIBLE || llyIsEmri.getVisibility() == View.VISIBLE)) {
                BkmUyariMesaj();
                chkBakim.setChecked(false);
            }
        }
    }

    // İş Emri CheckBox işlemesi
    private void handleIsEmriCheckedChanged(boolean isChecked) {
        if (!btnSonlandirDurum) {
            if (llyIsEmri.getVisibility() == View.VISIBLE && isChecked) {
                // The warning is shown before finishing starts when a maintenance or fault panel
                // is also visible. The order is still selected afterwards.
                if (!islemiSonlandir && (llyBakim.getVisibility() == View.VISIBLE || llyAriza.getVisibility() == View.VISIBLE)) {
                    IsEmriUyariMesaj();
                }

                glo.setEmirTip("I");
                glo.setEmirID(isEmirID);

                chkAriza.setEnabled(false);
                chkBakim.setEnabled(false);
                chkIsEmri.setEnabled(true);

                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj05));
                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj05));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj03));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari02));

                GidenSonucGuncelle(glo.getEmirTip(), glo.getEmirID());
                ArzBkmEmrGuncelle(gidSnc_ID, glo.getEmirTip(), glo.getEmirID());

            } else {
                GidenSonucGuncelle("", 0);
                ArzBkmEmrGuncelle(-1, glo.getEmirTip(), glo.getEmirID());

                glo.setEmirTip(null);
                glo.setEmirID(-1);

                chkAriza.setEnabled(true);
                chkBakim.setEnabled(true);
                chkIsEmri.setEnabled(true);

                chkAriza.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkBakim.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                chkIsEmri.setText(getResources().getString(R.string.EmirAyrintiChk_Mesaj01));
                tvNot.setText(getResources().getString(R.string.EmirAyrinti_Uyari01));
            }

        }
    }

    private void BarkodScannerStart() {
        // KNM_YRC is read again on every scan request, and the value "0" (also the default) turns
        // off the location check.
        pyKnmYariCap = glopre.GetString("KNM_YRC", "0");

        // Eğer pyKnmYariCap değeri "0" değilse konum kontrolü yapılır.
        if (!pyKnmYariCap.contentEquals("0")) {

            SqlTablolar dbHelper        = new SqlTablolar(con);
            SQLiteDatabase dbRead       = dbHelper.getReadableDatabase();
            String sql                  = "SELECT [Latitude], [Longitude] FROM [Tesis] WHERE [TesisID] = " + tesisID;
            Cursor cursor               = dbRead.rawQuery(sql, null);

            double lat = 0.0, log = 0.0;

            // When several Tesis rows match, the last one wins. When none match, both coordinates
            // stay 0.0.
            while (cursor.moveToNext()) {
                log         = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
                lat         = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
            }

            cursor.close();
            dbRead.close();

            // Coordinates of exactly 0.0/0.0 are treated as unknown, and the scan is refused with
            // a toast.
            if (lat == 0.0 && log == 0.0) {
                Toast.makeText(con, con.getString(R.string.TesisLokasyonBulunamadi), Toast.LENGTH_LONG).show();
                return;
            }

            // The check runs asynchronously and the scanner opens only from the callback, when the
            // device lies inside the configured radius.
            konumKontrol(pyKnmYariCap, con, lat, log, sonuc -> {
                if (sonuc) {
                    barcodeScanner();
                } else {
                    Toast.makeText(con, con.getString(R.string.YetkisizLokasyon), Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // Eğer konum kontrolüne gerek yoksa doğrudan barkod tarayıcı çağrılır.
            barcodeScanner();
        }
    }

    /**
     * Gets the device location once and reports through the callback whether
     * CheckLocationBarcodeScan places it within the radius around the reference point. A null
     * location is reported as outside, with a toast.
     */
    private void konumKontrol(String pyKnmYariCap, Context cont, double finalReferansLat, double finalReferansLog, KonumKontrolCallback callback) {
        GetCurrentLocation.getCurrentLocation(cont, new GetCurrentLocation.MyLocationCallback() {
            @Override
            public void onLocationReady(Location userLocation) {
                if (userLocation != null) {
                    boolean isInside = CheckLocationBarcodeScan.isInsideArea(
                            finalReferansLat,
                            finalReferansLog,
                            userLocation,
                            pyKnmYariCap);
                    if (isInside) {
                        callback.onKontrolSonucu(true);
                    } else {
                        callback.onKontrolSonucu(false);
                    }
                } else {
                    Log.e("KONUM", "Konum alınamadı veya Lokasyon izinleri yok");
                    Toast.makeText(cont, "Konum alınamadı veya Lokasyon (Konum) izinleri bulunamadı..", Toast.LENGTH_LONG).show();
                    callback.onKontrolSonucu(false);
                }
            }
        });
    }

    public interface KonumKontrolCallback {
        void onKontrolSonucu(boolean sonuc);
    }

    /**
     * Starts the scanner chosen by the reader-type preference. Every successful read goes to
     * BarcodScan. A type other than 0, 1 or 2 does nothing.
     */
    private void barcodeScanner() {
        int barkodTipi = glopre.getBarkodOkuyucuTip(); // 0: ML Kit, 1: ZXing, 2: GMS


        switch (barkodTipi) {
            case 0: // ML Kit Barkod Okuyucu
                scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
                    @Override
                    public void onBarcodeScanned(String barcode) {

                        BarcodScan(barcode);
                        Log.d(TAG + ">ML-KIT", "Okunan Barkod:" + barcode);
                    }

                    @Override
                    public void onScanCancelled() {
                        Log.d(TAG + ">ML-KIT", "Tarama İptal Edildi");
                    }

                    @Override
                    public void onScanFailed(Exception e) {
                        Toast.makeText(con, "ML-Kit Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.d(TAG + ">ML-KIT", "ML-Kit Tarama Hata:" + e.getMessage());

                    }
                });
                scannerMLKit.start();
                break;

            case 1: // ZXing Barkod Okuyucu
                scannerZXing = new BarcodeScannerZXing(this);
                // ZXing delivers its result through the activity result, so onActivityResult must
                // pass it on through handleResult before this callback fires.
                scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                       BarcodScan(barcode);
                        Log.d(TAG + "ZXing Barkod", "ZXing Okunan Barkod: " + barcode);
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG + "ZXING Barkod", "Zxing Barkod Okuma İptal edildi");
                        Toast.makeText(con, "ML-Kit Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case 2: // GMS Barkod Okuyucu
                // The Play services scanner is used only when GoogleApiAvailability reports
                // SUCCESS. Otherwise the user only gets a toast.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                    Toast.makeText(this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
                } else {
                    scannerGms = new BarcodeScannerGms(this, new BarcodeScannerGms.BarcodeScannerGmsListener() {
                        @Override
                        public void onBarcodeScanned(String barcode) {
                            BarcodScan(barcode);
                            // Okunan barkod işleme
                            Log.d(TAG + ">GMS", "Okunan Barkod: " + barcode);
                        }

                        @Override
                        public void onScanCancelled() {
                            Toast.makeText(con, "GMS Tarama iptal edildi", Toast.LENGTH_SHORT).show();
                            Log.d(TAG + ">GMS", "GMS (Google API) Barkod Tarama İptal Edildi");
                        }

                        @Override
                        public void onScanFailed(Exception e) {
                            Toast.makeText(con, "GMS Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d(TAG + ">GMS", "GMS (Google API) Tarama Hata" + e.getMessage());

                        }
                    });
                    scannerGms.start();
                }
                break;

            default:
                // Diğer durumlar için
                break;
        }
    }

    /**
     * Acts on a read barcode according to BarkodKontrol: a positive ID either closes the work or
     * opens Operasyon, -9 warns with the expected numbers, and 0 warns that the facility has no
     * barcode. A null barcode is ignored.
     */
    private void BarcodScan(String barcode){
        if (barcode != null) {
            int result = BarkodKontrol(barcode);
            // A closing scan stores the barcode ID on the IslemSure rows, records the end time and
            // opens the finish confirmation. A start scan opens Operasyon unless the order's
            // IsEmirTip is 3.
            if (result > 0) {
                if (islemiSonlandir) {
                    kapatanBarkodID = result;
                    IslemSureKapat(result);
                    bitisSaati = TarihFormat.Now("yyyy-MM-dd HH:mm:ss");
                    IslemiSonlandirOnayi();
                } else if (isEmirTip != 3) {
                    Intent intent = new Intent(con, Operasyon.class);
                    intent.putExtra("BakimAyStr", glo.getbakimAyStr(bakimAyInt));
                    startActivityForResult(intent, operasyon_REQ);
                }
            } else if (result == -9) {
                // barkodNolar holds the facility's barcode numbers, comma-joined by BarkodKontrol,
                // for example "111,222".
                Mesaj.Uyari(getString(R.string.BarkodYetkisizAciklama)
                                + "\n\n" + getString(R.string.OkutulanBarkodNo) + barcode
                                + "\n" + getString(R.string.OkutulmasiGerekenBarkodNo) + barkodNolar,
                        con);
            } else if (result == 0) {
                Mesaj.Uyari(getString(R.string.TesiseAitBarkodBilgisiBulunmamaktadir), con);
            }
        }
    }

    /**
     * Returns 0 when the facility has no barcodes, -9 when it has some but none equals the scanned
     * text, and otherwise the matching barcode ID. A match also records the start and queues the
     * SMS and scan log.
     */
    private int BarkodKontrol(String barkod) {
        // Reset on every call so the list holds only the current facility's numbers, such as
        // "111,222" for two rows.
        barkodNolar = "";
        SQLiteDatabase db = new SqlTablolar(con).getReadableDatabase();
        String BarkodNo = "";
        int BarkodTipi = -1, BarkodID = -1;

        Cursor cursor = db.rawQuery("SELECT a.[BarkodID], a.[BarkodTipi], a.[BarkodNo] " +
                "FROM TesisBarkod a WHERE a.[TesisID] = " + glo.getTesisID(con), null);


        while (cursor.moveToNext()) {
            BarkodTipi = cursor.getInt(cursor.getColumnIndexOrThrow("BarkodTipi"));
            BarkodID = cursor.getInt(cursor.getColumnIndexOrThrow("BarkodID"));
            BarkodNo = cursor.getString(cursor.getColumnIndexOrThrow("BarkodNo"));
            if (!barkodNolar.equals("")) barkodNolar = barkodNolar + ",";
            barkodNolar = barkodNolar + BarkodNo;
        }

        // Okunan barkod değeri parametre olarak bağlanır
        Cursor cursor1 = db.rawQuery("SELECT a.[BarkodID], a.[BarkodTipi] " +
                "FROM TesisBarkod a WHERE a.[TesisID] = " + glo.getTesisID(con) + " AND a.[BarkodNo] = ?", new String[]{barkod});
        // The scanned text is bound as a parameter. When several rows share the number, the last
        // one's ID and type are returned.
        while (cursor1.moveToNext()) {
            BarkodTipi = cursor1.getInt(cursor1.getColumnIndexOrThrow("BarkodTipi"));
            BarkodID = cursor1.getInt(cursor1.getColumnIndexOrThrow("BarkodID"));
        }
        // The first query's row count decides "no barcodes at all" (0). The second query decides
        // match or mismatch (-9).
        if (cursor.getCount() == 0)
            BarkodID = 0; // İlgili tesise ait bakım barkodu bulunmuyor.
        else {
            if (cursor1.getCount() > 0) {
                // SmsGonderKontrol must run before IslemSureBaslamaEkle: it checks for an existing
                // start record, which the next call inserts.
                SmsGonderKontrol();
                IslemSureBaslamaEkle(BarkodID);
                glo.setBakimKrtBarkodTip(BarkodTipi);

                ContentValues cv = new ContentValues();
                cv.put("GidSnc_ID", glo.getGidSncID(con));
                cv.put("BarkodNo", barkod);
                cv.put("TesisID", tesisID);
                cv.put("TarihSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));

                // Every successful scan, start or closing, adds a BakimGrubuKontrol row with the
                // number and time.
                db.insert("BakimGrubuKontrol", null, cv);
            } else {
                BarkodID = -9;
            }
        }

        db.close();
        cursor.close();
        cursor1.close();
        return BarkodID;
    }

    /**
     * Records the start of work at most once per order: when no IslemTip 2 row exists for the
     * current type and ID, it inserts one and queues two server calls. BarkodID 0 means no barcode
     * was used.
     */
    private void IslemSureBaslamaEkle(int BarkodID) {

        Log.i("EmirId", "ArzEmirId:" + arzEmirID + " / BkmEmirId:" + bkmEmirID + " / IsEmirId:" + isEmirID);

        String tip = "";
        int id = 0;

        if (glo.getEmirTip().contentEquals("A")) {
            id = arzEmirID;
            tip = "A";
        } else if (glo.getEmirTip().contentEquals("B")) {
            id = bkmEmirID;
            tip = "B";
        } else if (glo.getEmirTip().contentEquals("I")) {
            id = isEmirID;
            tip = "I";
        }

        SqlTablolar prmDB = new SqlTablolar(con);
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = prmDB.getReadableDatabase();

            String sql = "SELECT " +
                    "i.TesisID, i.EmirID, i.EmirTip, i.IslemTip " +
                    "FROM IslemSure i " +
                    "WHERE i.IslemTip = 2  " +
                    " AND i.EmirTip = '" + tip + "' AND i.EmirID = " + id;

            Log.w("EmirAyrinti>IslemSureEkle>sql= ", sql);
            cursor = sqLiteDatabase.rawQuery(sql, null);

            // Repeated scans or repeated presses of start insert nothing once the start record
            // exists, so the first start time is kept.
            if (cursor.getCount() == 0) {

                SQLiteDatabase db = prmDB.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put("TesisId", tesisID);
                cv.put("EmirTip", tip);
                cv.put("EmirID", id);
                cv.put("BaslamaSaat", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
                cv.put("IslemTip", 2); //Açıklama,(2 > Operasyon başlama)
                cv.put("GidSnc_ID", glo.getGidSncID(con));
                db.insert("IslemSure", null, cv);

                db.close();

                // The barcode goes in the ninth slot and the IslemTip '2'. The end time is the
                // all-zero timestamp, which SmsGonderKontrol's text comparison does not count as a
                // start.
                String sql2 = "CALL " + glo.getSirket(con) + ".mbl64_gonder_arzbkm_islemsure_ekle('64'," +
                        "'0', '" + glo.getCihazID(con) + "','" + glo.getTesisID(con) + "','" + glo.getPerID(con) + "'," +
                        "'0', '" + TarihFormat.Now("yyyy-MM-dd HH:mm:ss") + "','0000-00-00 00:00:00','" + BarkodID + "'," +
                        "'','2', '" + tip + "', '" + id + "','')";
                // Queued right after the start record, with the same order ID and type.
                String sql3 = "CALL " + glo.getSirket(con) + ".mbl64_islemsure_setarzbkmid_kontrol('64', '" + id + "', '" + tip + "')";

                prmDB.JsonGonderEkle("J", "-1", "IslemSure", "OK", sql2);
                prmDB.JsonGonderEkle("J", "-1", "IslemSure", "OK", sql3);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }

        }
    }

    /**
     * Fades the view from opaque to transparent and back. Each pass takes 500 ms, and 30 repeats
     * give 31 passes, about 15.5 seconds in all.
     */
    private Animation BlinkAnimation() {
        //Create a new Animation Object
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter

        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(30);
        anim.setRepeatMode(Animation.REVERSE);

        return anim;
    }

    /**
     * Shows the maintenance warning with a single OK button and no other action.
     */
    public void BkmUyariMesaj() {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle(R.string.Uyari);
        alert.setMessage(R.string.EmirAyrinti_BkmHata);
        alert.setPositiveButton(getString(R.string.Tamam), null);
        alert.create();
        alert.show();
    }

    /**
     * Shows the fault warning with a single OK button and no other action.
     */
    public void ArzUyariMesaj() {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle(R.string.Uyari);
        alert.setMessage(R.string.EmirAyrinti_ArzHata);
        alert.setPositiveButton(getString(R.string.Tamam), null);
        alert.create();
        alert.show();
    }

    /**
     * Shows the order warning with a single OK button and no other action.
     */
    public void IsEmriUyariMesaj() {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle(R.string.Uyari);
        alert.setMessage(R.string.EmirAyrinti_IsEmriHata);
        alert.setPositiveButton(getString(R.string.Tamam), null);
        alert.create();
        alert.show();
    }

    /**
     * For a maintenance order, asks for confirmation when its month is not the current month;
     * otherwise it starts directly.
     */
    private void IslemeBaslaKontrolu() {
        Date tarih                      = new Date();
        Calendar takvim                 = Calendar.getInstance();
        takvim.setTime(tarih);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; in March it is 2 + 1 = 3, which
        // is compared with bakimAyInt.
        int takvim_Ay                   = takvim.get(Calendar.MONTH) + 1;


        if (glo.getEmirTip().contentEquals("B") && bakimAyInt != takvim_Ay) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.OnayVeriniz));
            builder.setMessage(getString(R.string.BuBakimFarkliBirAyaAittir));

            builder.setPositiveButton(getString(R.string.Evet), (dialogInterface, i) -> IslemeBasla());

            builder.setNegativeButton(getString(R.string.Hayir), null);

            builder.show();

        } else {
            IslemeBasla();
        }
    }

    /**
     * With barcodes required, no start record means a scan first, and an existing one reopens
     * Operasyon directly unless IsEmirTip is 3. Without barcodes, the start is recorded with
     * barcode 0 and Operasyon opens.
     */
    protected void IslemeBasla() {
        if (pyBarkodOku == 1) {
            // This also refreshes the start button label as a side effect.
            int mudahaleSayi = MudahaleBekletKontrol();

            if (mudahaleSayi == 0) {
                // Henüz başlanmamış; işlem barkod okutularak başlatılır.
                BarkodScannerStart();
            } else if (mudahaleSayi > 0 && isEmirTip != 3) {
                // İşlemi bekletmişti. Tekrar işlem başlatıyoruz.
                Intent intent = new Intent(con, Operasyon.class);
                intent.putExtra("BakimAyStr", glo.getbakimAyStr(bakimAyInt));
                startActivityForResult(intent, operasyon_REQ);
            }
        } else {
            // Kurumun barkod okutma parametresi yok, doğrudan işlemi başlatıyoruz.
            IslemSureBaslamaEkle(0);
            // The month text for Operasyon comes from glo.getbakimAyStr with the month
            // LayoutAktifEt stored.
            Intent intent = new Intent(con, Operasyon.class);
            intent.putExtra("BakimAyStr", glo.getbakimAyStr(bakimAyInt));
            startActivityForResult(intent, operasyon_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the ZXing scanner needs this result. When scannerZXing is still null, nothing is
        // passed on.
        super.onActivityResult(requestCode, resultCode, data);
        // ZXing Barkod Okuyucu için onActivityResult metodu
        if (scannerZXing != null) {
            scannerZXing.handleResult(requestCode, resultCode, data);
        }
    }

}
