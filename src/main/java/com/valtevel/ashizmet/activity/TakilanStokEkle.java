/*
 * Lets the user add one installed stock item and saves it as a row in the GidenTakilanMlz table,
 * tagged with the current GidSnc_ID and TesisID. Typing a stock code, or picking one in
 * TakilanStokAra, runs StokFiyatiGetir. That lookup fills in the name, currency, unit, VAT rate
 * and the site's price level. Quantity, price and the VAT spinner then feed TutarHesapla, which
 * shows the running total. Staff permissions from preferences decide whether prices can be seen
 * and edited, and the site's warranty date decides whether the warranty box starts checked, which
 * zeroes and hides prices. The stokOK flag, set only by a successful lookup, gates both the input
 * warnings and saving.
 */
package com.valtevel.ashizmet.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

public class TakilanStokEkle extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Context con = this;
    EditText etStokKod, etStokAd, etBirimFiyat, etMiktar, etTakilanYer, etSeriNo;
    LinearLayout lyBirimFiyat, lyTutar, lyGaranti;
    TextView tvDovizTipi, tvTutar, tvGarantiTarih, tvStoBirim, tvGarantiGun;
    Button btnStokAra, btnKaydet;
    CheckBox chkGarantili;
    Spinner sp;
    static final int StokSec_REQ = 1; // The request code for TakilanStokAra (stock selection)

    /**
     * stokID stays 0 while no stock is matched; kdvYuzde is the matched stock's VAT percent, such
     * as 18; the three py fields hold the staff permissions and the default VAT mode read in
     * onCreate.
     */
    int stokID = 0, kdvYuzde, pyBirimFiyatGirebilir, pyBirimFiyatGor, pyKdvSekli;
    /**
     * True only after StokFiyatiGetir found a row for the current code; it is reset to false at
     * the start of each lookup and on a cancelled pick, and saving refuses while it is false.
     */
    boolean stokOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.takilanstok_ekle);

        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TakilanStokEkle.class.getName()));

        etStokKod = findViewById(R.id.stokkod_et_stokekle);
        etStokAd = findViewById(R.id.stokadi_et_stokekle);
        etBirimFiyat = findViewById(R.id.birimfiyat_et_stokekle);
        etMiktar = findViewById(R.id.miktar_et_stokekle);
        etTakilanYer = findViewById(R.id.takilanyer_et_stokekle);
        etSeriNo = findViewById(R.id.serino_et_stokekle);
        tvDovizTipi = findViewById(R.id.dovizTip_tv_stokekle);
        tvTutar = findViewById(R.id.tutar_tv_stokekle);
        tvGarantiTarih = findViewById(R.id.garantiTarih_tv_stokekle);
        tvStoBirim = findViewById(R.id.stokbirim_tv_stokekle);
        tvGarantiGun = findViewById(R.id.garantigun_tv_stokekle);
        btnStokAra = findViewById(R.id.stokara_btn_stokekle);
        btnKaydet = findViewById(R.id.kaydet_btn_stokekle);
        chkGarantili = findViewById(R.id.garantili_chbox_stokekle);
        sp = findViewById(R.id.kdv_sp_stokekle);
        lyGaranti = findViewById(R.id.garantitarih_ly_stokekle);
        lyBirimFiyat = findViewById(R.id.birimfiyat_lnly_stokekle);
        lyTutar = findViewById(R.id.tutar_ly_stokekle);

        lyGaranti.setVisibility(View.GONE);
        tvGarantiGun.setVisibility(View.GONE);
        // Quantity defaults to 1 so a total can be shown as soon as a price arrives.
        etMiktar.setText("1");
        
        btnKaydet.setOnClickListener(this);
        btnStokAra.setOnClickListener(this);
        // The check listener is attached before GarantiBilgisiAl runs, so when that method checks
        // the box for a live warranty, onCheckedChanged fires and hides the price and total rows
        // even if the permissions showed them.
        chkGarantili.setOnCheckedChangeListener(this);

        // Each permission is stored as a numeric string defaulting to "0", and a non-numeric value
        // would make the parse throw; KDVDH is later used as the spinner index, so it must be 0 or
        // 1.
        GloPreferences tercihler = new GloPreferences(con);

        // Personel yetkilerini preferences dan alalim -------------------------------------------
        pyBirimFiyatGirebilir = Integer.valueOf(tercihler.GetString("BFIYDEG", "0"));
        pyBirimFiyatGor = Integer.parseInt(tercihler.GetString("BFIYGOR", "0"));
        pyKdvSekli = Integer.valueOf(tercihler.GetString("KDVDH", "0"));
        Log.w("TakilanStokEkle>Oncreate>PersonelYetkiler", "BirimFiyatGirebilir= " + pyBirimFiyatGirebilir + " / BirimFiyatGorebilir= " + pyBirimFiyatGor);

        // Order matters: permissions set visibility first, the spinner then gets its default VAT
        // mode, and the warranty check may then override the visibility.
        PersonelYetkisiDuzenle();
        KdvSpinner();
        GarantiBilgisiAl();

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TutarHesapla();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etStokKod.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs a database lookup on every keystroke; a partial code matches no row, so
                // name and price stay cleared until a full code is typed.
                StokFiyatiGetir(etStokKod.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etMiktar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The parse only validates and its value is discarded; the warning appears
                    // only once a stock is matched, so clearing fields during a failed lookup
                    // stays silent.
                    Double.parseDouble(etMiktar.getText().toString().trim());
                } catch (Exception ex) {
                    if (stokOK)
                        Toast.makeText(TakilanStokEkle.this, getString(R.string.AdetBosGecilemez), Toast.LENGTH_SHORT).show();
                }

                // TutarHesapla falls back to a zero total when the quantity does not parse.
                TutarHesapla();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etBirimFiyat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The total is recalculated whether or not the price parses.
                    Double.parseDouble(etBirimFiyat.getText().toString().trim());
                    TutarHesapla();                    
                } catch (Exception ex) {
                    // The stokOK guard keeps this quiet while StokFiyatiGetir writes the price,
                    // because that method sets stokOK true only after writing the fields.
                    if (stokOK)
                        Toast.makeText(TakilanStokEkle.this, getString(R.string.BirimFiyatBosGecilemez), Toast.LENGTH_SHORT).show();
                    TutarHesapla();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void PersonelYetkisiDuzenle() {
        // Only exactly 0 hides the price and total rows; any other value shows them.
        if (pyBirimFiyatGor == 0) {
            lyBirimFiyat.setVisibility(View.GONE);
            lyTutar.setVisibility(View.GONE);
        } else {
            lyBirimFiyat.setVisibility(View.VISIBLE);
            lyTutar.setVisibility(View.VISIBLE);
        }

        // Removing the key listener makes the price read-only for the user, while StokFiyatiGetir
        // can still fill it in from code.
        if (pyBirimFiyatGirebilir == 0)
            etBirimFiyat.setKeyListener(null);
        else
            etBirimFiyat.setKeyListener(TextKeyListener.getInstance());
    }

    /**
     * Position 0 treats the entered price as VAT-inclusive and multiplies it by the quantity;
     * position 1 adds VAT on top. With price 100, quantity 2 and kdvYuzde 18, position 0 gives
     * 200.00 and position 1 gives 100 × 2 × 1.18 = 236.00. Any parse failure, such as an empty
     * field, shows 0.00 in the current currency.
     */
    protected void TutarHesapla() {
        String Miktar = etMiktar.getText().toString().trim();
        String BirimFiyat = etBirimFiyat.getText().toString().trim();
        double Tutar_d=0;
        try {
            if (sp.getSelectedItemPosition() == 0) {
                Tutar_d = Double.parseDouble(BirimFiyat) * Double.parseDouble(Miktar);
                tvTutar.setText(String.format("%.2f", Tutar_d) + " " + tvDovizTipi.getText().toString() + getString(R.string.kdvDahil));
            } else {
                Tutar_d = Double.parseDouble(BirimFiyat) * Double.parseDouble(Miktar) * (1 + (kdvYuzde * 0.01));
                tvTutar.setText(String.format("%.2f", Tutar_d) + " " + tvDovizTipi.getText().toString() + getString(R.string.kdvDahil));
            }
        } catch (Exception ex) {
            tvTutar.setText("0.00 " + tvDovizTipi.getText().toString());
        }
    }

    /**
     * Fades the countdown text from opaque to transparent over 500 ms and back again; 30 repeats
     * mean 31 passes, about 15.5 seconds of blinking.
     */
    private Animation BlinkAnimation(){
        Animation animation = new AlphaAnimation(1,0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(30);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Reads the current site's warranty end date as day.month.year, plus the days left, taken as
     * the difference between the Julian day numbers of that date and today. With 30 days left the
     * box is checked and the countdown is shown. At -5 the countdown is replaced by the red
     * expired text, and below -20 the whole warranty row is hidden again.
     */
    private void GarantiBilgisiAl() {
        SQLiteOpenHelper sqliteDb = new SqlTablolar(con);
        SQLiteDatabase db = sqliteDb.getReadableDatabase();
        String query = "SELECT strftime('%d.%m.%Y', t.[GarantiTarih]) AS GarantiTarih, " +
                "strftime('%J',t.[GarantiTarih]) - strftime('%J',date('now')) AS GarantiGun " +
                "FROM Tesis t WHERE t.[TesisID] = " + glo.getTesisID(con);

        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            String garantitarih = c.getString(c.getColumnIndexOrThrow("GarantiTarih"));
            int kalanGun = c.getInt(c.getColumnIndexOrThrow("GarantiGun"));
            // A site without a warranty date leaves the row hidden and the box unchecked.
            if(garantitarih!=null){
                lyGaranti.setVisibility(View.VISIBLE);
                tvGarantiTarih.setText(con.getString(R.string.GarantiBitisTarihi) + ": " + garantitarih);

                // Checking the box here fires onCheckedChanged, which hides the price fields.
                if(kalanGun >= 0){
                    // Garanti Var
                    chkGarantili.setChecked(true);
                }

                if(kalanGun <= 45){
                    tvGarantiGun.setVisibility(View.VISIBLE);
                    tvGarantiGun.setText(kalanGun + " " + con.getString(R.string.GunSonraGarantiBitiyor) );
                }

                // This runs after the 45-day check and replaces its text, so once the end date has
                // passed the row shows the expired message in red instead of a countdown.
                if(kalanGun < 0 || kalanGun == -20){
                    tvGarantiGun.setVisibility(View.VISIBLE);
                    tvGarantiGun.setText(con.getString(R.string.GarantiSonaErmis) );
                    tvGarantiGun.setTextColor(Color.RED) ;
                }

                if(kalanGun < -20)
                    lyGaranti.setVisibility(View.GONE);
            }
            // The animation starts for each returned row, even when the countdown view stays
            // hidden.
            tvGarantiGun.startAnimation(BlinkAnimation());
        }
        c.close();
        db.close();
    }

    /**
     * Builds the two-item list whose positions TutarHesapla and the save step rely on: 0 means
     * VAT-inclusive and 1 means VAT-exclusive, with the default taken from the KDVDH preference.
     */
    private void KdvSpinner() {
        String[] spinnerArray = new String[2];
        spinnerArray[0] = getString(R.string.kdvDahil);
        spinnerArray[1] = getString(R.string.kdvHaric);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setSelection(pyKdvSekli);
    }

    /**
     * Looks up the exact stock code through a bound parameter, joined to the current site's row to
     * get its price level. FiyatTipi 0, 1 or 2 picks Satis1, Satis2 or Satis3 as the unit price;
     * any other value leaves the price field unchanged. Writing the price fires the price watcher,
     * which refreshes the total.
     */
    protected void StokFiyatiGetir(String STOKKOD) {
        // Cleared first so the watchers stay silent while fields are rewritten, and so a failed
        // lookup leaves saving blocked.
        stokOK = false;

        SQLiteOpenHelper sqliteDb = new SqlTablolar(TakilanStokEkle.this);
        SQLiteDatabase db = sqliteDb.getReadableDatabase();

        String[] SelectionArgs = new String[1];
        SelectionArgs[0] = STOKKOD;
        String query = " SELECT StokID, StokKodu, StokAdi, DovizTipi, Birim, Kdv, t.[FiyatTipi], Satis1, Satis2, Satis3 " +
                " FROM [Stok] " +
                " LEFT JOIN vw_Tesis t ON t.[TesisID] = " + glo.getTesisID(con) +
                " WHERE [StokKodu] =?";

        Cursor c = db.rawQuery(query, SelectionArgs);
        while (c.moveToNext()) {
            stokID = c.getInt(c.getColumnIndexOrThrow("StokID"));
            etStokAd.setText(c.getString(c.getColumnIndexOrThrow("StokAdi")));
            tvDovizTipi.setText(c.getString(c.getColumnIndexOrThrow("DovizTipi")));
            tvStoBirim.setText(c.getString(c.getColumnIndexOrThrow("Birim")));
            kdvYuzde = c.getInt(c.getColumnIndexOrThrow("Kdv"));
            int FiyatTipi = c.getInt(c.getColumnIndexOrThrow("FiyatTipi"));

            // Secili Fiyatlari Goster
            if(!chkGarantili.isChecked()) { // Garantili degilse secili fiyatlari goster
                if (FiyatTipi == 0) {
                    etBirimFiyat.setText(c.getString(c.getColumnIndexOrThrow("Satis1")));
                }

                if (FiyatTipi == 1) {
                    etBirimFiyat.setText(c.getString(c.getColumnIndexOrThrow("Satis2")));
                }

                if (FiyatTipi == 2) {
                    etBirimFiyat.setText(c.getString(c.getColumnIndexOrThrow("Satis3")));
                }
            } else etBirimFiyat.setText("0");
        }
        // No match resets the form to the fixed currency and an empty price; these setText calls
        // fire the price watcher, which stays silent because stokOK is still false.
        if (c.getCount() == 0) {
            stokID = 0;
            etStokAd.setText("");
            etBirimFiyat.setText("");
            tvDovizTipi.setText(con.getString(R.string.SabitParaBirim));
            tvTutar.setText("0.00 " + con.getString(R.string.SabitParaBirim));
        } else {
            stokOK = true;
        }

        db.close();
        c.close();
    }

    @Override
    public void onClick(View v) {
        // An empty serial number or location is stored as "-", and the warranty box becomes
        // Garanti 1 or 0.
        if(v == btnKaydet){
            String StokKodu = etStokKod.getText().toString().trim();
            String StokAdi = etStokAd.getText().toString().trim();
            String SeriNo = etSeriNo.getText().toString().trim();
            String TakilanYer = etTakilanYer.getText().toString().trim();
            int GarantiliMi = 0; // 0=Garantisiz / 1=Garantili
            if(chkGarantili.isChecked()) GarantiliMi = 1;
            if(SeriNo.length() == 0) SeriNo = "-";
            if(TakilanYer.length() == 0) TakilanYer = "-";

            boolean kaydet = true;
            if(StokKodu.contentEquals("")){
                Toast.makeText(this, getString(R.string.StokKodBosGecilemez), Toast.LENGTH_SHORT).show();
                kaydet = false;
            } else {
                if(!stokOK){
                    // StokKodu Gecerli degil.
                    Toast.makeText(this, getString(R.string.GirilenStokKodGecerliDegil), Toast.LENGTH_SHORT).show();
                    kaydet = false;
                }
            }
            // In VAT-inclusive mode the stored unit price is net of VAT: an entered 118 with
            // kdvYuzde 18 is saved as 118 / 1.18 = 100. In exclusive mode the entered value is
            // stored as it is. Both parses run, so both warnings may appear, and focus ends on the
            // quantity field.
            double BirimFiyat = 0, Miktar = 0;
            if(stokOK && kaydet) {
                try {
                    if(sp.getSelectedItemPosition() == 0)
                        BirimFiyat = Double.parseDouble(etBirimFiyat.getText().toString().trim()) / (1 + (kdvYuzde * 0.01));
                    else
                        BirimFiyat = Double.parseDouble(etBirimFiyat.getText().toString().trim());
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.BirimFiyatBosGecilemez), Toast.LENGTH_SHORT).show();
                    etBirimFiyat.requestFocus();
                    kaydet = false;
                }

                try {
                    Miktar = Double.parseDouble(etMiktar.getText().toString().trim());
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.AdetBosGecilemez), Toast.LENGTH_SHORT).show();
                    etMiktar.requestFocus();
                    kaydet = false;
                }
            }
            if(stokOK && kaydet) {
                // Kaydet
                SQLiteOpenHelper sqliteDb = new SqlTablolar(this);
                SQLiteDatabase db = sqliteDb.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("GidSnc_ID", glo.getGidSncID(con));
                cv.put("TesisID", glo.getTesisID(con));
                cv.put("StokID", stokID);
                cv.put("StokKod", StokKodu);
                cv.put("StokAd", StokAdi);
                cv.put("BirimFiyat", BirimFiyat);
                cv.put("Adet", Miktar);
                cv.put("SeriNo", SeriNo);
                cv.put("TakilanYer", TakilanYer);
                cv.put("Garanti", GarantiliMi);
                try {
                    db.insert("GidenTakilanMlz", "TesisID", cv);
                    Toast.makeText(this, getString(R.string.KayitBasariIleEklendi), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("TakilanStokEkle>Insert GidenTakilanMalzeme Hata: ", ex.getMessage());
                }
                db.close();
            }
        }

        // Passes the typed code to the search screen as a starting filter; the chosen code comes
        // back through onActivityResult.
        if(v == btnStokAra){
            Intent intent = new Intent(con, TakilanStokAra.class);
            intent.putExtra("StokKodu", etStokKod.getText().toString().trim());
            startActivityForResult(intent, StokSec_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StokSec_REQ) {
            if (resultCode == RESULT_OK) {
                String StokKodu = data.getStringExtra("StokKodu");
                // Setting the code fires the stock-code watcher, which does the lookup and fills
                // the form.
                etStokKod.setText(StokKodu);
            } else {
                // Any result other than RESULT_OK, including a back press, clears the stock fields
                // and blocks saving, even if a valid code had already been entered.
                Toast.makeText(con, getString(R.string.StokSecilmedi), Toast.LENGTH_LONG).show();
                stokID = 0;
                etStokAd.setText("");
                etBirimFiyat.setText("");
                tvDovizTipi.setText(con.getString(R.string.SabitParaBirim));
                tvTutar.setText("0.00 " + con.getString(R.string.SabitParaBirim));
                stokOK = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking hides the price rows. Unchecking shows them only when pyBirimFiyatGor is
        // exactly 1, then re-runs the lookup so the 0 placeholder set for warranty items is
        // replaced with the list price.
        if (buttonView == chkGarantili) {
            if(isChecked) {
                lyBirimFiyat.setVisibility(View.GONE);
                lyTutar.setVisibility(View.GONE);
            } else {
                if(pyBirimFiyatGor == 1) {
                    lyBirimFiyat.setVisibility(View.VISIBLE);
                    lyTutar.setVisibility(View.VISIBLE);
                }
                StokFiyatiGetir(etStokKod.getText().toString().trim());
            }
        }
    }
}
