/*
 * Shows the account statement for the current customer (glo.getCariUnvan, glo.getCariID), with a
 * running balance and alternating row colours. CariEkstreGetir fetches and parses the JSON on
 * HelperExecutor's IO side, then passes the rows, the balance and any error message to the UI
 * side, which refills the list behind the adapter. The add-collection screen, the debit/credit
 * screen and the print screen (through onActivityResult) each trigger a reload when they return
 * RESULT_OK. Long-pressing a collection row (KayitTipi "2") starts the print flow of YaziciOnay
 * and CopyAlert, which share the kopya counter. Tapping a row opens CariEkstreAyrinti with that
 * row's fields.
 */
package com.valtevel.ashizmet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HelperActivityResult;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CariEkstre extends AppCompatActivity {

    /**
     * Context alias for this activity, used for intents, dialogs, toasts and helpers, including
     * from inside lambdas.
     */
    Context con = this;

    TextView tvTesisAdi;
    Button btnTahsilatEkle;
    Button btnBorcAlacakEkle;
    ImageButton ibtnCariBilgi;
    TextView tvBakiye;
    ListView lv;

    /**
     * Request code for MobilYazdir launches; onActivityResult matches on it to reload the
     * statement or report a failed receipt.
     */
    int formBas_REQ = 1;
    /**
     * Remaining reprint offers. YaziciOnay sets it from the entered copy count, and it is
     * decremented before each CopyAlert call.
     */
    int kopya = 0;

    /**
     * The same list object that OzelAdapter is built on. It is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the current rows.
     */
    List<HashMap<String, String>> list;

    /**
     * Last tapped row; the long-click listener uses its own local variable instead.
     */
    HashMap<String, String> hmap;

    ProgressDialog pDialog;
    /**
     * Raw server response. It is written on the IO thread inside CariEkstreGetir and reset to null
     * before every fetch.
     */
    String veri = null;
    double bakiye = 0d;
    /**
     * Holds the CariId of the last parsed row only.
     */
    int cariID=0;
    int pyTahsilatYapabilir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Yakalanamayan hatalar için işleyici
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, CariEkstre.class.getName()));

        setContentView(R.layout.cari_ekstre);

        tvTesisAdi = findViewById(R.id.tesisad_tv_cariekstre);
        btnTahsilatEkle = findViewById(R.id.btntahsilatekle_cariekstre);
        btnBorcAlacakEkle = findViewById(R.id.btnborcalacak_cariekstre);
        ibtnCariBilgi = findViewById(R.id.adres_cariekstre);
        tvBakiye = findViewById(R.id.bakiye_tv_cariekstre);
        lv = findViewById(R.id.lv_cariekstre);

        tvBakiye.setText(("Bakiye = 0.00 TL"));
        tvTesisAdi.setText(glo.getCariUnvan());

        GloPreferences opsiyon = new GloPreferences(con);

        // Integer.parseInt throws if the stored THSYAP value is not an integer; "0" is used when
        // the preference is unset.
        pyTahsilatYapabilir = Integer.parseInt(opsiyon.GetString("THSYAP", "0"));

        // Zero hides both add buttons; any other value shows them.
        if(pyTahsilatYapabilir==0) {
            btnTahsilatEkle.setVisibility(View.GONE);
            btnBorcAlacakEkle.setVisibility(View.GONE);
        }
        else {
            btnTahsilatEkle.setVisibility(View.VISIBLE);
            btnBorcAlacakEkle.setVisibility(View.VISIBLE);
        }

        btnTahsilatEkle.setOnClickListener(v -> {
            Intent intent = new Intent(con, TahsilatEkle.class);
            // The callback reloads the statement only when the collection screen reports
            // RESULT_OK.
            HelperActivityResult.start(this, intent, (resultCode, data) -> {
                if(resultCode == RESULT_OK) {
                    CariEkstreGetir();
                }
            });
        });

        ibtnCariBilgi.setOnClickListener(v -> {
            Intent intent = new Intent(con, AdresBilgisi.class);
            intent.putExtra("Tip", "cari");
            startActivity(intent);
        });

        btnBorcAlacakEkle.setOnClickListener(v -> {

            // Menu item ids 1 and 2 decide which IslemTip value (3 or 4) the debit/credit screen
            // receives.
            PopupMenu popupmenu = new PopupMenu(this, v);
            popupmenu.getMenu().add(0, 1, 0, getString(R.string.BorcEkle));
            popupmenu.getMenu().add(0, 2, 1, getString(R.string.AlacakEkle));

            popupmenu.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case 1:
                        Intent i1 = new Intent(con, CariEkstre_BorcAlacakEkle.class);
                        i1.putExtra("IslemTip", 3);
                        HelperActivityResult.start(this, i1, (resultCode, data) -> {

                            if(resultCode == RESULT_OK) {
                                CariEkstreGetir();
                            }

                        });
                        return true;
                    case 2:
                        Intent i2 = new Intent(con, CariEkstre_BorcAlacakEkle.class);
                        i2.putExtra("IslemTip", 4);
                        HelperActivityResult.start(this, i2, (resultCode, data) -> {

                            if(resultCode == RESULT_OK) {
                                CariEkstreGetir();
                            }

                        });
                        return true;
                }

                return false;
            });

            popupmenu.show();

        });

        lv.setOnItemLongClickListener((ParentAdapter, arg1, pos, row) -> {

            // pos indexes list directly, which lines up with the adapter because both use the same
            // list.
            HashMap<String, String> hmap = list.get(pos);

            // Sadece tahsilat ise yazıcıya çıktı alabilir
            if(Objects.equals(hmap.get("KayitTipi"), "2")) {
                // An empty YaziciBtAd preference means no printer is set up, so printing is
                // refused before any dialog opens.
                if(opsiyon.GetString("YaziciBtAd", "").isEmpty()) {
                    Toast.makeText(con, "BlueTooth Yazıcı tanımı bulunamadı. Lütfen BlueTooth yazıcı tanımlayınız.", Toast.LENGTH_LONG).show();
                }
                else {
                    // requireNonNull fails fast if the row lacks CariHareketID. Every row parsed
                    // in CariEkstreGetir stores it, so this holds for fetched data.
                    int cariHareketID = Integer.parseInt(Objects.requireNonNull(hmap.get("CariHareketID")));
                    YaziciOnay(cariHareketID);
                }
            }
            else {
                Toast.makeText(con, "Sadece Tahsilat Makbuzları Yazıcıdan Alınabilir.", Toast.LENGTH_LONG).show();
            }

            return true;
        });

        lv.setOnItemClickListener((av, v, pos, row) -> {
            // Row values are already formatted strings (Borc and Alacak went through
            // DecimalFormat), so the detail screen shows them as they are.
            hmap = list.get(pos);
            Intent intent = new Intent(CariEkstre.this, CariEkstreAyrinti.class);
            intent.putExtra("CariID", hmap.get("CariID"));
            intent.putExtra("CariAdi", glo.getCariUnvan());
            intent.putExtra("Tarih", hmap.get("Tarih"));
            intent.putExtra("MakbuzNo", hmap.get("MakbuzNo"));
            intent.putExtra("Aciklama", hmap.get("Aciklama"));

            intent.putExtra("KayitTipi", hmap.get("KayitTipi"));
            intent.putExtra("Borc", hmap.get("Borc"));
            intent.putExtra("Alacak", hmap.get("Alacak"));

            // RaporTip "3" is passed on to the detail screen, which forwards it to MobilYazdir
            // when printing.
            intent.putExtra("RaporTip", "3");
            intent.putExtra("KayitID", hmap.get("CariHareketID"));
            intent.putExtra("KayitTipiAck", hmap.get("KayitTipiAck"));

            startActivity(intent);
        });

        // Initial load; the same method is reused for every later refresh.
        CariEkstreGetir();



    }

    /**
     * Fetches, parses and displays the statement in two hops. runOnIo builds a fresh results list,
     * balance and message in locals, then runOnUi publishes them, so list, bakiye and the views
     * are touched only on the UI side. A null resultMessage means success. A non-empty message is
     * shown after the list is refreshed, so a parse that fails partway still displays the rows
     * collected before the failure.
     */
    private void CariEkstreGetir() {

        // Dialog oluşturulup gösterilir
        pDialog = ProgressDialog.show(this, getString(R.string.LutfenBekleyiniz), getString(R.string.TahsilatMakbuzlariListeleniyor));

        HelperExecutor.runOnIo(() -> {

            List<HashMap<String, String>> results = new ArrayList<>();
            // Running balance: the sum of Borc minus Alacak over all rows. For example, rows (100,
            // 40) and (0, 30) give 100 - 40 + 0 - 30 = 30.
            double yeniBakiye = 0.0d;
            String resultMessage = null; // null = başarılı, değilse hata mesajı



            try {
                MySqlAl islemlerMySql = new MySqlAl(con);
                InternetKontrol intKontrol = new InternetKontrol(con);
                veri = null;

                // Without a connection veri stays null, and the check below reports that as an
                // error.
                boolean internetVar = intKontrol.InternetVarmi(false);


                // internet varsa veriyi al
                if(internetVar) {

                    try {
                        veri = islemlerMySql.CariEkstreAl(glo.getCariID(con));
                        
                    } catch (InterruptedException ex) {
                        // Sorguyu beklerken bir sorun oluşursa hatayı göster
                        ex.printStackTrace();
                        resultMessage = "Interrupted: " + ex.getMessage();
                    }

                }

                // eğer veri yoksa ya da hata içeriyorsa ana hatayı göster
                if(veri == null || (!veri.trim().startsWith("[") && veri.contains("Hata"))) {
                    // A response that is not a JSON list and contains "Hata" counts as a server
                    // error and its whole text becomes the message.
                    resultMessage = "Cari Ekstre : " + veri;
                } else {
                    // sorgu sonucunu inceleyelim
                    try {
                        JSONArray jsonArray;
                        DecimalFormat format = new DecimalFormat("##,##0.00");
                        // A response that neither starts with "[" nor contains "Hata" reaches this
                        // line; if it is not valid JSON, parsing throws and the JSON error branch
                        // sets the message.
                        jsonArray = new JSONArray(veri);
                        
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Server keys are case-sensitive and differ from the map keys:
                            // "CariId" and "CariHareketId" are read here, but the map stores
                            // "CariID" and "CariHareketID".
                            cariID = islemlerMySql.intGetir(object.getString("CariId"));
                            String makbuzNo = object.getString("MakbuzNo");
                            String tarih = object.getString("Tarih");
                            String kayitTipi = object.getString("KayitTipi");
                            String kayitTipiAck = object.getString("IslemTipiAck");
                            // DecimalFormat "##,##0.00" always gives two decimals with grouping,
                            // for example 1234.5 becomes 1,234.50; the actual marks follow the
                            // default locale.
                            String borc = format.format(islemlerMySql.dblGetir(object.getString("Borc")));
                            String alacak = format.format(islemlerMySql.dblGetir(object.getString("Alacak")));
                            String tahsildar = object.getString("Tahsildar");
                            int cariHareketID = object.getInt("CariHareketId");
                            String aciklama;
                            // A tahsildar value of two characters or fewer is not appended; for
                            // example "AB" leaves the description unchanged.
                            if(tahsildar.length() > 2) {
                                aciklama = object.getString("Aciklama") + " (Tahsildar: " + tahsildar + ")";
                            }
                            else {
                                aciklama = object.getString("Aciklama");
                            }

                            
                            // For receipt numbers containing "MBL", the receipt number is put in
                            // front of the description.
                            if(makbuzNo.contains("MBL")) {
                                aciklama = makbuzNo + " " + aciklama;
                            }

                            // The balance uses the raw parsed amounts, not the formatted strings,
                            // so grouping marks cannot affect it.
                            yeniBakiye += (islemlerMySql.dblGetir(object.getString("Borc")) - islemlerMySql.dblGetir(object.getString("Alacak")));

                            // These keys must match the alanlar array in the UI step and the
                            // extras read by the click listeners.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("CariID", String.valueOf(cariID));
                            map.put("MakbuzNo", makbuzNo);
                            map.put("Tarih", tarih);
                            map.put("KayitTipi", kayitTipi);
                            map.put("KayitTipiAck", kayitTipiAck);
                            map.put("Aciklama", aciklama);
                            map.put("Borc", borc);
                            map.put("Alacak", alacak);
                            map.put("Tahsildar", tahsildar);
                            map.put("CariHareketID", String.valueOf(cariHareketID));
                            results.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("CariEkstre>CariEkstreGetir>JSON HATA: ", String.valueOf(e.getMessage()));
                        resultMessage = "Cari Ekstre JSON Hata: " + e.getMessage();
                    }


                }
            } catch (Exception e) {
                // Catches failures outside the JSON parse, such as those from building MySqlAl or
                // InternetKontrol or from the connectivity check.
                resultMessage = "Hata: " + e.getMessage();
            }

            // Effectively-final copies so the UI lambda can capture them.
            String finalResultMessage = resultMessage;
            double finalYeniBakiye = yeniBakiye;
            HelperExecutor.runOnUi(() -> {

                // varsa işlem dialogunu gizle
                try {
                    // Any exception while dismissing is ignored so the refresh below still runs.
                    if(pDialog!=null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }
                catch (Exception ignored) {

                }

                 // içerik değişiminden önce bakiyeyi güncelle
                bakiye = finalYeniBakiye;

                DecimalFormat curFormat = new DecimalFormat("##,##0.00");

                // 1 - Bakiye text'ini güncelle
                tvBakiye.setText(getResources().getString(R.string.Bakiye) + ": " +  curFormat.format(bakiye) + " TL");

                // 2 - Grid dolgularını yapalım
                if(list==null) {
                    // The first load creates the list; later loads clear and refill it so the
                    // adapter's reference stays valid.
                    list = new ArrayList<>();
                } else {
                    list.clear();
                }

                list.addAll(results);

                // The adapter is created once with the column-to-view mapping; later loads only
                // notify it.
                if(lv.getAdapter()==null) {
                    // Each key is shown in the view at the same index of bilesenid; for example,
                    // "Borc" goes to borc_tv_cariekstre_grid.
                    String[] alanlar = new String[]{"Tarih", "KayitTipiAck", "Aciklama", "Borc", "Alacak"};
                    int[] bilesenid = new int[]{R.id.tarih_tv_cariekstre_grid, R.id.islemtip_tv_cariekstre, R.id.aciklama_tv_cariekstre_grid, R.id.borc_tv_cariekstre_grid, R.id.alacak_tv_cariekstre_grid};

                    OzelAdapter adapter = new OzelAdapter(con, list, R.layout.cari_ekstre_mgrid, alanlar, bilesenid);
                    lv.setAdapter(adapter);
                }
                else {
                    ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
                }

                // hata varsa onu göster
                if(finalResultMessage!=null) {
                    // An empty message is treated like success and shows nothing.
                    if (!finalResultMessage.isEmpty()) {
                        Mesaj.BtnHata("CariEkstreGetir Hata= " + finalResultMessage, con);
                    }
                }

            });
        });
    }

    /**
     * Asks for the copy count and prints the first receipt. The field is prefilled from the
     * TahsilatMakbuzuKopya preference (default "1"). Text that is not a number, or a value below
     * 1, shows a toast and stops without printing. A valid count is saved back and sent to the
     * print screen as the Kopya extra; the count minus one seeds kopya for CopyAlert. Entering 3
     * prints once, sets kopya to 2 and offers up to two reprints.
     */
    private void YaziciOnay(int CariHareketID) {
        // Posting defers building the dialog to a later message on the current thread's looper.
        new Handler().post(() -> {

            GloPreferences opsiyon = new GloPreferences(con);

            AlertDialog.Builder alert = new AlertDialog.Builder(con);

            alert.setTitle(getString(R.string.OnayVeriniz));
            alert.setMessage(getString(R.string.TahsilatYazdirOnay));

            final EditText edittext = new EditText(con);
            TextView txtBaslik = new TextView(con);
            txtBaslik.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.padding_medium));
            txtBaslik.setTypeface(null, Typeface.BOLD);
            txtBaslik.setText(R.string.KopyaSayisi);
            edittext.setText(opsiyon.GetString("TahsilatMakbuzuKopya", "1"));
            edittext.setSingleLine();

            LinearLayout ll = new LinearLayout(con);
            ll.setOrientation(LinearLayout.VERTICAL);

            ll.addView(txtBaslik);
            ll.addView(edittext);

            alert.setView(ll);

            alert.setPositiveButton(getString(R.string.Evet), (dialog, whichButton) -> {

                int girilenKopya;
                try {
                    girilenKopya = Integer.parseInt(edittext.getText().toString());
                } catch (NumberFormatException e) {
                    girilenKopya = 0;
                }
                if (girilenKopya < 1) {
                    Toast.makeText(con, getString(R.string.KopyaSayisiEnaz1Olmali), Toast.LENGTH_LONG).show();
                    return;
                }
                // Saves the text as typed, so the next prompt starts from the last accepted count.
                opsiyon.SetString("TahsilatMakbuzuKopya", edittext.getText().toString());
                kopya = girilenKopya;

                Intent intn = new Intent(con, MobilYazdir.class);
                intn.putExtra("KayitID", String.valueOf(CariHareketID));
                intn.putExtra("RaporTip", "3");
                intn.putExtra("Kopya", edittext.getText().toString());
                // The print result arrives later in onActivityResult, while the reprint dialog
                // below is shown at once.
                startActivityForResult(intn, formBas_REQ);

                kopya--;
                CopyAlert(CariHareketID, kopya);
            });

            alert.setNegativeButton(getString(R.string.Hayir), null);
            alert.show();
        });
    }

    /**
     * Offers one reprint while kpy is above 0. Evet prints again and recurses with the decremented
     * kopya field. Hayir recurses with 0, which ends the chain silently. A negative kpy shows the
     * minimum-copies toast instead.
     */
    public void CopyAlert(int CariHareketID, int kpy) {

        if (kpy > 0) {

            AlertDialog.Builder alert = new AlertDialog.Builder(con);

            alert.setTitle(getString(R.string.OnayVeriniz));
            alert.setMessage(getString(R.string.TahsilatYenidenYazdirOnay));

            alert.setPositiveButton(getString(R.string.Evet), (dialog, whichButton) -> {

                Intent intn = new Intent(con, MobilYazdir.class);
                intn.putExtra("KayitID", String.valueOf(CariHareketID));
                intn.putExtra("RaporTip", "3");
                // Reprints send no Kopya extra, unlike the first print.
                startActivityForResult(intn, formBas_REQ);

                kopya--;
                // Decrementing before recursing ends the chain: with kopya at 2, Evet makes it 1
                // and offers once more, then Evet makes it 0 and no dialog follows.
                CopyAlert(CariHareketID, kopya);
            });

            alert.setNegativeButton(getString(R.string.Hayir), (dialog, whichButton) -> CopyAlert(CariHareketID, 0));

            alert.show();
        }
        else if (kpy < 0) {
            Toast.makeText(con, getString(R.string.KopyaSayisiEnaz1Olmali), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Every print launch from this screen uses formBas_REQ, so each finished print either
        // reloads the statement or shows MakbuzAlinamadi.
        if (requestCode == formBas_REQ) {

            if (resultCode == RESULT_OK) {
                CariEkstreGetir();
            }
            else {
                Toast.makeText(con, getString(R.string.MakbuzAlinamadi), Toast.LENGTH_LONG).show();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SimpleAdapter that fills the five text views of each row and gives rows alternating
     * background colours.
     */
    private static class OzelAdapter extends SimpleAdapter {
        OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, @SuppressWarnings("SameParameterValue") int[] to) {
            super(context, data, resource, from, to);
        }


        // Listelenen satırlar sırayla renklendirilir
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setTag(position);

            // Even positions use rowColors[0] and odd ones rowColors[1]; for example, position 5
            // gives index 1. rowColors needs at least two entries.
            int colorPos = position % 2;
            v.setBackgroundColor(GloPreferences.rowColors[colorPos]);

            return v;
        }
    }

}
