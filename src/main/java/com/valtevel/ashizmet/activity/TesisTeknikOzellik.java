package com.valtevel.ashizmet.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.BarcodeScannerGms;
import com.valtevel.ashizmet.clss.BarcodeScannerMLKit;
import com.valtevel.ashizmet.clss.BarcodeScannerZXing;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the technical data of the lift selected in glo.getTesisID(con), saves it to the local
 * Tesis table and queues a server call only when something changed.
 */
public class TesisTeknikOzellik extends AppCompatActivity {
  Context con = this;
  String TAG = "TesisTeknikOzellik>-----";
  TextView tvBolge, tvAsansorAdi, tvGarantiTarihi;
  EditText etAsansorAdres, etSeriNo, etTesisKodu,
      etKapasite, etHiz, etDurak, etDaire, etKimlikNo;
  CheckBox chkCE;
  Spinner spMarka, spAsnTip, spAsnSinif, spAsnStandart;
  Button btnKaydet, btnTeknikOzellik;
  ImageButton ibtnQrOku;
  int tesisID, cariID;
  BarcodeScannerZXing scannerZXing = null;
  BarcodeScannerMLKit scannerMLKit = null;
  BarcodeScannerGms scannerGms = null;
  SqlTablolar sqltablo;
  List<String> lstAsnTipID = new ArrayList<>();
  List<String> lstAsnTip = new ArrayList<>();
  List<String> lstAsnSinifID = new ArrayList<>();
  List<String> lstAsnSinif = new ArrayList<>();
  List<String> lstAsnStandart = new ArrayList<>();
  List<String> lstMarkaId = new ArrayList<>();
  List<String> lstMarkaAdi = new ArrayList<>();
  String ilkRecDurum = null, sonRecDurum = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.asansor_teknikozellik);

    //*** Tüm olağandışı hataları yakala
    Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TesisTeknikOzellik.class.getName()));

    //*** TextView nesnelerini tanımlıyoruz
    tvBolge = findViewById(R.id.tvbolge_asnsorumlu);
    tvAsansorAdi = findViewById(R.id.tvasnadi_asnsorumlu);
    tvGarantiTarihi = findViewById(R.id.tvgarantitrh_asnsorumlu);

    //*** EditText nesnelerini tanımlıyoruz
    etAsansorAdres = findViewById(R.id.etadres_asnsorumlu);
    etAsansorAdres.setEnabled(false);
    etKimlikNo = findViewById(R.id.etkimlikno_asnbilgi);
    etTesisKodu = findViewById(R.id.ettesiskodu_asnbilgi);
    chkCE = findViewById(R.id.chkce_asnbilgi);
    etSeriNo = findViewById(R.id.etserino_asnbilgi);
    etKapasite = findViewById(R.id.etkapasite_asnbilgi);
    etHiz = findViewById(R.id.ethiz_asnbilgi);
    etDaire = findViewById(R.id.etdaire_asnbilgi);
    etDurak = findViewById(R.id.etdurak_asnbilgi);

    //*** Button nesnelerini tanımlıyoruz
    btnKaydet = findViewById(R.id.btnkaydet_asnbilgi);
    btnTeknikOzellik = findViewById(R.id.btnteknikozellik_asnbilgi);

    //*** ImageButton nesnelerini tanımlıyoruz
    ibtnQrOku = findViewById(R.id.ibtn_qroku_asnbilgi);//Barkod ve QR kodu

    //*** Spinner nesnelerini tanımlıyoruz
    spAsnTip = findViewById(R.id.sptip_asnbilgi);//Asansor tip bilgisini içeren spinner
    spAsnSinif = findViewById(R.id.spsinif_asnbilgi);//Asansor sınıf bilgisini içeren spinner
    spAsnStandart = findViewById(R.id.spstandart_asnbilgi);//Asansor standart bilgisini içeren spinner
    spMarka = findViewById(R.id.spmarka_asnbilgi);//Asansor marka bilgisini içeren spinner

    //*** Tesis(Asansor)teknik bilgilerini al.
    AsansorBilgisiAl();

    //*** chkCE dğerini kontrol et
    chkCE.setOnCheckedChangeListener((buttonView, isChecked) -> {
        // This listener is registered after AsansorBilgisiAl has set the box, so it does not run
        // for the loaded value. etSeriNo keeps its layout state until the user toggles CE.
        if (chkCE.isChecked()) {
            etSeriNo.setEnabled(true);
        } else {
            etSeriNo.setEnabled(false);
        }
    });

    //*** Teknik özellik düğmesine tıklandığında yapılacak olanlar
    btnTeknikOzellik.setOnClickListener(view -> {
        // This uses the type selected now, which may not be saved yet. Position 0 is the blank
        // placeholder and yields "0".
        String strTipID = lstAsnTipID.get(spAsnTip.getSelectedItemPosition());
        // The task runs only with a connection. Otherwise nothing happens beyond what
        // InternetKontrol shows.
        if (new InternetKontrol(con).InternetVarmi(true))//internet var ise tesis özelliklerini al
            new TesisOzellikleriniAl().execute(strTipID, String.valueOf(glo.getTesisID(con)));
    });

    ibtnQrOku.setOnClickListener(v -> {
      barcodeScanner();
    });

    //*** Update edilen asansörün güncellenmiş verilerini kaydet
    btnKaydet.setOnClickListener(view -> {
      // mesaj stays null only on a clean save. Any non-null value is shown as a toast and keeps
      // the screen open.
      String mesaj = null;
      boolean recDurum = true;
      //Seri No boş olamaz kontrolü
      if (chkCE.isChecked() && etSeriNo.getText().length() == 0) {
        mesaj = getString(R.string.SeriNoBosGecilemez);
        recDurum = false;
        etSeriNo.requestFocus();
      }

      if (recDurum) {
        // The second snapshot must be taken from the form before the write, so it can be compared
        // with the one taken at load.
        UpdateKontrolu(2);
        SqlTablolar sqltab = new SqlTablolar(getApplicationContext());
        SQLiteDatabase sqlitedb = sqltab.getWritableDatabase();
        ContentValues valAsn = new ContentValues();
        // CE is stored as "1" or "0". Loading checks the box only when the trimmed value is
        // exactly "1".
        String chkce;
        if (chkCE.isChecked()) {
          chkce = "1";
        } else {
          chkce = "0";
        }
        valAsn.put("TesisKodu", etTesisKodu.getText().toString().trim());
        valAsn.put("CE", chkce);
        valAsn.put("SeriNo", etSeriNo.getText().toString().trim());
        valAsn.put("Durak", etDurak.getText().toString().trim());
        valAsn.put("Daire", etDaire.getText().toString().trim());
        valAsn.put("Kapasite", etKapasite.getText().toString().trim());
        valAsn.put("Hiz", etHiz.getText().toString().trim());
        // Each spinner position is used directly as an index into its parallel ID list. Position 0
        // gives "0", and for Standart it gives "".
        valAsn.put("TipID", lstAsnTipID.get(spAsnTip.getSelectedItemPosition()));
        valAsn.put("Standart", lstAsnStandart.get(spAsnStandart.getSelectedItemPosition()));
        valAsn.put("Sinif", lstAsnSinifID.get(spAsnSinif.getSelectedItemPosition()));
        valAsn.put("MarkaID", lstMarkaId.get(spMarka.getSelectedItemPosition()));
        valAsn.put("KimlikNo", etKimlikNo.getText().toString().trim());
        try {
          //update islemi ile veritabanındaki verileri güncelleyelim.
          sqlitedb.update("Tesis", valAsn, " TesisID = " + glo.getTesisID(con), null);
          sqlitedb.close();//Guncellemeden sonra db kapat
          // The server call is queued only when the form differs from its state at load. The local
          // update above has already happened either way.
          if (!ilkRecDurum.equals(sonRecDurum)) {
            //Güncellenen asansör bilgilerini json sunucuya gönder
            mesaj = TesisGonderJSON(valAsn);
            Toast.makeText(con, getString(R.string.DegisikliklerKaydedildi), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
          mesaj = "AsansorBilgi>btKaydet.setOnClickListener Hata: " + e.getMessage();
        }
      }
      // The activity closes only when no message was produced, so a non-null result from
      // TesisGonderJSON keeps it open.
      if (mesaj != null) {
        Toast.makeText(con, mesaj, Toast.LENGTH_SHORT).show();
      } else {
        finish();
      }
    });
  }

  /**
   * Builds a CALL statement from the saved values and hands it to sqltablo.JsonGonderEkle. It
   * needs sqltablo, which AsansorBilgisiAl creates.
   */
  protected String TesisGonderJSON(ContentValues values) {
    //mbl716_gonder_tesis adında bir procedür içinde arguman olarak gönderilecekler Tesis(Asansor) tablosundaki güncellemelerdir.
    String sql = "CALL " + glo.getSirket(con) + ".mbl716_gonder_tesis('716','" + glo.getTesisID(con) + "','"
        + values.getAsInteger("TipID") + "','" + values.getAsInteger("CE") + "','" + sqlMetin(values.getAsString("SeriNo"))
        + "','" + sqlMetin(values.getAsString("Durak")) + "','" + sqlMetin(values.getAsString("Daire")) + "','" + sqlMetin(values.getAsString("Kapasite"))
        + "','" + sqlMetin(values.getAsString("Hiz")) + "','" + sqlMetin(values.getAsString("Standart")) + "','" + values.getAsInteger("Sinif")
        + "','" + sqlMetin(values.getAsString("TesisKodu")) + "','" + sqlMetin(values.getAsString("MarkaID")) + "','" + sqlMetin(values.getAsString("KimlikNo")) + "')";
    // The full statement, including the serial and identity numbers, goes to the verbose log.
    Log.v("TesisTeknikOzellik>TesisGonderJSON=sql", sql);
    // The return value becomes the caller's mesaj, which decides whether the screen closes.
    return sqltablo.JsonGonderEkle("J", "-1", "tesis", "OK", sql);
  }

  //Metin değerlerindeki ters bölü ve tek tırnak karakterlerini SQL için kaçışla
  private String sqlMetin(String metin) {
    // A null becomes the text 'null' inside quotes once concatenated. The same happens when
    // getAsInteger cannot parse a field. Durak, Daire, Kapasite and Hiz are sent as stored text.
    if (metin == null)
      return null;
    // Example: O'Hara\1 becomes O''Hara\\1, so the quote cannot end the string literal.
    return metin.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * Fills the form from vw_Tesis and expects exactly one row. The spinners are filled only inside
   * the loop, and a second row would append to the spinner lists again.
   */
  private void AsansorBilgisiAl() {
    sqltablo = new SqlTablolar(this);//SQLite veri tabanı sınıf nesnesi oluşturuyoruz
    SQLiteDatabase sqlitedb = sqltablo.getReadableDatabase();//SQLite veri tabanını okunabilir olarak açıyoruz
    // The ID is concatenated as a number, not bound as an argument.
    Cursor crsrasn = sqlitedb.rawQuery("SELECT * FROM vw_Tesis WHERE TesisID = " + glo.getTesisID(con), null);
    while (crsrasn.moveToNext()) {
      tesisID = crsrasn.getInt(crsrasn.getColumnIndexOrThrow("TesisID"));
      cariID = crsrasn.getInt(crsrasn.getColumnIndexOrThrow("CariID"));
      // Columns read with trim() must not be NULL, or this throws.
      tvBolge.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Bolge")).trim());
      tvAsansorAdi.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("AsansorAd")).trim());
      etAsansorAdres.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Adres")).trim());
      etKimlikNo.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("KimlikNo")));
      etTesisKodu.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("TesisKodu")));
      chkCE.setChecked(crsrasn.getString(crsrasn.getColumnIndexOrThrow("CE")).trim().contentEquals("1"));
      etSeriNo.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("SeriNo")).trim());
      etKapasite.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Kapasite")).trim());
      etHiz.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Hiz")).trim());
      etDurak.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Durak")).trim());
      etDaire.setText(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Daire")).trim());
      // *** Spinner alanlarga ekleniyor
      AsansorTipSpinnerDoldur(String.valueOf(crsrasn.getInt(crsrasn.getColumnIndexOrThrow("TipID"))));
      AsansorSinifSpinnerDoldur(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Sinif")));
      AsansorStandartSpinnerDoldur(crsrasn.getString(crsrasn.getColumnIndexOrThrow("Standart")));
      AsansorMarkaSpinnerDoldur(crsrasn.getString(crsrasn.getColumnIndexOrThrow("MarkaID")));
    }
    // The first snapshot is taken only after all spinners have their selection, so it matches what
    // the user sees.
    UpdateKontrolu(1);
    sqlitedb.close();//DB Kapat
    crsrasn.close();
  }

  /**
   * Lists are appended to and never cleared. Index i in lstMarkaAdi always matches index i in
   * lstMarkaId.
   */
  private void AsansorMarkaSpinnerDoldur(String markaId) {
    //*** Asansor Marka Alanını Spinner içine diziyoruz...
    SQLiteDatabase sqlitedb = sqltablo.getReadableDatabase();//SQLite veri tabanını okunabilir olarak açıyoruz
    //Boş bir eleman ekliyelimki "" (boş) olarak listede görünsün...
    lstMarkaId.add("0");
    // The blank entry at 0 pairs with ID "0". Without it, every spinner position would point at
    // the wrong ID.
    lstMarkaAdi.add(0, "");
    int markaIdInt = 0;
    //Marka ID alanına uygun olan Marka Adını bul ve yerini not et...
    Cursor crsrMarka = sqlitedb.rawQuery("SELECT * FROM vw_AsansorMarka", null);
    int i = 1;//Marka adlarını tutan liste1. elemandan itibaren dolduruyoruz. 1.sıranın nedeni boş listenin de(0.sıra) görünmesi...
    while (crsrMarka.moveToNext()) {
      String strMarkaId = crsrMarka.getString(crsrMarka.getColumnIndexOrThrow("MarkaID"));
      String strMarkaAd = crsrMarka.getString(crsrMarka.getColumnIndexOrThrow("Marka"));
      lstMarkaAdi.add(i, strMarkaAd);
      lstMarkaId.add(strMarkaId);
      // markaId must not be null. If no ID matches, the selection stays 0, the blank entry.
      if (markaId.contentEquals(strMarkaId))
        markaIdInt = i;
      i++;
    }
    sqlitedb.close();
    crsrMarka.close();
    ArrayAdapter<String> markaAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, lstMarkaAdi);
    markaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spMarka.setAdapter(markaAdapter);
    spMarka.setSelection(markaIdInt);

  }

  /**
   * Standart has no ID list. The displayed text itself is what gets saved, and "" is saved for the
   * blank entry.
   */
  private void AsansorStandartSpinnerDoldur(String asnStandart) {
    //*** Asansor Standart Alanını Spinner içine diziyoruz...
    SQLiteDatabase sqlitedb = sqltablo.getReadableDatabase();//SQLite veri tabanını okunabilir olarak açıyoruz
    //Boş bir eleman ekliyelimki "" (boş) olarak listede görünsün...
    lstAsnStandart.add(0, "");
    int standartIdInt = 0;
    //Standart alanına uygun olan Standardı bul ve yerini not et...
    Cursor crsrStandart = sqlitedb.rawQuery("SELECT * FROM vw_Standart", null);
    int i = 1;//Standartları tutan liste1. elemandan itibaren dolduruyoruz. 1.sıranın nedeni boş listenin de(0.sıra) görünmesi...
    while (crsrStandart.moveToNext()) {
      String strStandart = crsrStandart.getString(crsrStandart.getColumnIndexOrThrow("Standart"));
      lstAsnStandart.add(i, strStandart);
      if (asnStandart.contentEquals(strStandart))
        standartIdInt = i;
      i++;
    }
    sqlitedb.close();
    crsrStandart.close();
    ArrayAdapter<String> stdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstAsnStandart);
    stdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spAsnStandart.setAdapter(stdAdapter);
    spAsnStandart.setSelection(standartIdInt);

  }

  /**
   * Same layout as the brand spinner: blank at 0 with ID "0", then rows from vw_Siniflas in view
   * order.
   */
  private void AsansorSinifSpinnerDoldur(String asnSinifId) {
    //*** Asansor Sınıf Alanını Spinner içine diziyoruz...
    SQLiteDatabase sqlitedb = sqltablo.getReadableDatabase();//SQLite veri tabanını okunabilir olarak açıyoruz
    //Boş bir eleman ekliyelimki "" (boş) olarak listede görünsün...
    lstAsnSinifID.add("0");
    lstAsnSinif.add(0, "");
    int sinifIdInt = 0;
    //Sınıf ID alanına uygun olan Sınıf Adını bul ve yerini not et...
    Cursor crsrSinif = sqlitedb.rawQuery("SELECT * FROM vw_Siniflar", null);
    int i = 1;//Sınıf adlarını tutan liste1. elemandan itibaren dolduruyoruz. 1.sıranın nedeni boş listenin de(0.sıra) görünmesi...
    while (crsrSinif.moveToNext()) {
      String strSinifId = crsrSinif.getString(crsrSinif.getColumnIndexOrThrow("SinifID"));
      String strSinifAd = crsrSinif.getString(crsrSinif.getColumnIndexOrThrow("Sinif"));
      lstAsnSinifID.add(strSinifId);
      lstAsnSinif.add(i, strSinifAd);
      if (asnSinifId.contentEquals(strSinifId))
        sinifIdInt = i;
      i++;
    }
    sqlitedb.close();
    crsrSinif.close();
    ArrayAdapter<String> sinifAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstAsnSinif);
    sinifAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spAsnSinif.setAdapter(sinifAdapter);
    spAsnSinif.setSelection(sinifIdInt);

  }

  /**
   * The incoming ID comes from getInt, so a NULL TipID arrives as "0".
   */
  private void AsansorTipSpinnerDoldur(String asnTipId) {
    //*** Asansor TipID Alanını Spinner içine diziyoruz...

    SQLiteDatabase sqlitedb = sqltablo.getReadableDatabase();//SQLite veri tabanını okunabilir olarak açıyoruz
    //Boş bir eleman ekliyelimki "" (boş) olarak listede görünsün...
    lstAsnTipID.add("0");
    lstAsnTip.add(0, "");
    int tipIdInt = 0;
    //Tip ID alanına uygun olan Tip Adını bul ve yerini not et...
    Cursor crsrTip = sqlitedb.rawQuery("SELECT * FROM vw_AsansorTip", null);
    int i = 1;//Tip adlarını tutan liste1. elemandan itibaren dolduruyoruz. 1.sıranın nedeni boş listenin de(0.sıra) görünmesi...
    while (crsrTip.moveToNext()) {
      lstAsnTipID.add(crsrTip.getString(crsrTip.getColumnIndexOrThrow("TipId")));
      lstAsnTip.add(i, crsrTip.getString(crsrTip.getColumnIndexOrThrow("TipAdi")));
      // get(i) reads the ID just added. This holds only because both lists started with one
      // placeholder.
      if (asnTipId.contentEquals(lstAsnTipID.get(i)))
        tipIdInt = i;
      i++;
    }
    sqlitedb.close();
    crsrTip.close();
    ArrayAdapter<String> tipAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstAsnTip);
    tipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spAsnTip.setAdapter(tipAdapter);
    spAsnTip.setSelection(tipIdInt);

  }

  /**
   * Fetches the lift features for the chosen type off the UI thread, then opens
   * TesisTeknikOzellikGrup.
   */
  class TesisOzellikleriniAl extends AsyncTask<String, String, String> {
    ProgressDialog pDialog;

    @Override
    protected void onPreExecute() {
      pDialog = ProgressDialog.show(con, getString(R.string.LutfenBekleyiniz), getString(R.string.TesisOzellikleriListeleniyor));
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      // Arguments arrive as text in the order tipID, tesisID. Integer.valueOf throws on
      // non-numeric input.
      int tipID = Integer.valueOf(params[0]);
      int tesisID = Integer.valueOf(params[1]);
      //Seçili asansor tipine göre Tesis özelliklerini alıyoruz.
      new MySqlAl(con).TesisOzellikleriniAl(tesisID, tipID);
      return null;
    }//doInBackground

    @Override
    protected void onPostExecute(String result) {
      // dismiss the dialog
      pDialog.dismiss();
      // The next screen opens whatever MySqlAl did, since no result is passed back.
      Intent ntTesisTeknikOzellik = new Intent(con, TesisTeknikOzellikGrup.class);
      startActivity(ntTesisTeknikOzellik);
      super.onPostExecute(result);

    }//onPostExecute

  }// TesisOzellikleriniAl

  /**
   * Stores a snapshot of the form in ilkRecDurum (1) or sonRecDurum (2). Saving compares the two
   * with equals.
   */
  private void UpdateKontrolu(int iKont) {
    //iKont Degişkeni ilk kayıt ile son kaydı kontrol için oluşturulmuştur.
    // 1 > ilk kayıt kontrolü için
    // 2 > kaydet düğmeye tıkladıktan sonraki kontrol için
    String chkce;
    if (chkCE.isChecked())
      chkce = "1";
    else
      chkce = "0";
    String tkodu = etTesisKodu.getText().toString().trim();
    String seriNo = etSeriNo.getText().toString().trim();
    String tipID = lstAsnTipID.get(spAsnTip.getSelectedItemPosition());
    String durak = etDurak.getText().toString().trim();
    String daire = etDaire.getText().toString().trim();
    String kapasite = etKapasite.getText().toString().trim();
    String hiz = etHiz.getText().toString().trim();
    String kimlikno = etKimlikNo.getText().toString().trim();
    // getSelectedItem is null before a spinner has an adapter, so this must run after the spinners
    // are filled.
    String dmarkaAd = spMarka.getSelectedItem().toString();
    String dtipAd = spAsnTip.getSelectedItem().toString();
    String dsinifAd = spAsnSinif.getSelectedItem().toString();
    String dstandart = spAsnStandart.getSelectedItem().toString();

    // Both display names and tipID are included, so changing only the type alters the snapshot
    // twice.
    String sData = dmarkaAd + tkodu + chkce + seriNo + tipID + durak + daire + kapasite + hiz + dtipAd + dsinifAd + dstandart + kimlikno;
    if (iKont == 1)
      ilkRecDurum = sData.intern();
    else
      sonRecDurum = sData.intern();
  }

  private void barcodeScanner() {
    // GloPreferences nesnesinden barkod okuyucu tipinin yapılandırmasını oku
    GloPreferences gloTanimlar = new GloPreferences(con);
    // Yapılandırmada saklanan barkod okuyucu tipini al
    int okyctip = gloTanimlar.getBarkodOkuyucuTip();
    // Reader type from preferences: 0 ML Kit, 1 ZXing, 2 Google Play services. Every scanner
    // writes its result into etKimlikNo.
    switch (okyctip) {
      case 0:
        // ML Kit ile barkod tarama işlemini başlat
        scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
          @Override
          public void onBarcodeScanned(String barcode) {
            // Barkod başarıyla tarandığında
            etKimlikNo.setText(barcode);
            Log.d(TAG + ">ML-KIT", "Okunan Barkod:" + barcode);
          }

          @Override
          public void onScanCancelled() {
            Log.d(TAG + ">ML-KIT", "Tarama \u0130ptal Edildi");
          }

          @Override
          public void onScanFailed(Exception e) {
            // Hata durumunda hata mesajını göster
            Toast.makeText(con, "ML-Kit Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.d(TAG + ">ML-KIT", "ML-Kit Tarama Hata:" + e.getMessage());
          }
        });
        // Tarayıcıyı başlat
        scannerMLKit.start();
        break;
      case 1:
        scannerZXing = new BarcodeScannerZXing(this);

        // Barkod taramayı başlat
        scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
          @Override
          public void onBarcodeScanned(String barcodeValue) {
            etKimlikNo.setText(barcodeValue);
            Log.d(TAG + "ZXing Barkod", "ZXing Okunan Barkod: " + barcodeValue);

          }

          @Override
          public void onCancelled() {
            Log.d(TAG + "ZXING Barkod", "Zxing Barkod Okuma \u0130ptal edildi");
            Toast.makeText(con, "ZXing Tarama iptal edildi", Toast.LENGTH_SHORT).show();

          }
        });
        break;
      case 2:
        // Google Play Services hazır mı kontrol et
        int resultCode = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this);
        // Without Play services the GMS scanner is never created, and only a toast is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
          Toast.makeText(this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
        } else {
          // Barcode tarayıcıyı başlat
          scannerGms = new BarcodeScannerGms(this, new BarcodeScannerGms.BarcodeScannerGmsListener() {
            @Override
            public void onBarcodeScanned(String barcode) {
              etKimlikNo.setText(barcode);
              Log.d(TAG + ">GMS", "Okunan Barkod: " + barcode);
            }

            @Override
            public void onScanCancelled() {
              Toast.makeText(con, "GMS Tarama iptal edildi", Toast.LENGTH_SHORT).show();
              Log.d(TAG + ">GMS", "GMS (Google API) Barkod Tarama \u0130ptal Edildi");
              // Tarama iptal edildi
            }

            @Override
            public void onScanFailed(Exception e) {
              Toast.makeText(con, "GMS Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
              Log.d(TAG + ">GMS", "GMS (Google API) Tarama Hata" + e.getMessage());
              // Tarama başarısız
            }
          });
          // GMS ile tarama başlat
          scannerGms.start();
        }
        break;
      // Unknown types do nothing, with no message.
      default:
        return;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the ZXing scanner delivers its result through onActivityResult.
    if (scannerZXing != null) {
      scannerZXing.handleResult(requestCode, resultCode, data);
    }
  }
}
