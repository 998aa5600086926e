/*
 * Adds one debit or credit entry to the current account's statement and sends it to the server as
 * a stored-procedure call. onCreate reads the IslemTip extra to choose debit (3) or credit (4),
 * sets the labels and fills in today's date. Any other value closes the screen. gonder checks the
 * amount and description and builds the SQL text on the UI thread. It posts the text over HTTP on
 * a background thread, handles the reply back on the UI thread, and finishes with RESULT_OK on
 * success.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HelperExecutor;
import com.valtevel.ashizmet.clss.HttpUrlPostWithPairs;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.concurrent.atomic.AtomicReference;

public class CariEkstre_BorcAlacakEkle extends AppCompatActivity {
    Context con=this;
    String TAG="CariEkstre_BorcAlacakEkle>";
    TextView tvTarih,prTutar;
    EditText etMakbuzNo,etTutar,etAciklama;
    Button btnKaydetGonder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler for uncaught exceptions from any thread, tagged
        // with this class name; it replaces whatever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, CariEkstre_BorcAlacakEkle.class.getName()));
        setContentView(R.layout.cari_ekstre_borc_alacak_ekle);
        tvTarih=findViewById(R.id.tvTarih_ba);
        etMakbuzNo=findViewById(R.id.etMakbuzNo_ba);
        etTutar=findViewById(R.id.etTutar_ba);
        etAciklama=findViewById(R.id.etAciklama_ba);
        prTutar=findViewById(R.id.prTutar_ba);
        btnKaydetGonder=findViewById(R.id.btnGonder_ba);
        // This date is read back in gonder and passed to TarihFormat.MySqlTarih.
        tvTarih.setText(TarihFormat.Now("dd/MM/yyyy"));
        // The value is -1 when the extra is missing, and that falls into the invalid branch below.
        int islemTip=getIntent().getIntExtra("IslemTip",-1);
        if (islemTip==3) //Borc
        {
            setTitle("Borc Ekle");
            prTutar.setText("Borç Tutar");
        }else if(islemTip==4) //Alacak
        {
            setTitle("Alacak Ekle");
            prTutar.setText("Alacak Tutar");
        }else
        {
            Toast.makeText(con, "Geçersiz islemTip:"+islemTip, Toast.LENGTH_SHORT).show();
            finish();
        }
        // The lambda captures islemTip so that gonder knows which amount column to fill.
        btnKaydetGonder.setOnClickListener(vw -> gonder(islemTip));
    }

    private void gonder(int islemTip) {
        // Amount and description are both required; an empty field gets a toast and focus, and
        // nothing is sent.
        if (etTutar.getText().toString().trim().isEmpty())
        {
            Toast.makeText(con, getString(R.string.TutarBosGecilemez), Toast.LENGTH_LONG).show();
            etTutar.requestFocus();
            return;
        }
        if (etAciklama.getText().toString().trim().isEmpty())
        {
            Toast.makeText(con, getString(R.string.AciklamaBosGecilemez), Toast.LENGTH_LONG).show();
            etAciklama.requestFocus();
            return;
        }
        // The button stays disabled until a failure re-enables it, so repeated taps cannot send
        // the same entry twice; success closes the screen instead.
        btnKaydetGonder.setEnabled(false);
        // Holds the success text so the background and UI lambdas can read it. It stays empty only
        // if islemTip is neither 3 nor 4, and then a reply without an error does nothing.
        final AtomicReference<String> sonMesaj = new AtomicReference<>("");
        try {
            // For type 3 or 4, one amount is parsed from the input and the other stays 0.0. For
            // example, type 3 with "150.5" sends '150.5' as debit and '0.0' as credit. Input such
            // as "12,5" makes parseDouble throw, and the outer catch reports it.
            double borcT = 0.0;
            double alacakT = 0.0;
            if (islemTip == 3) {
                borcT = Double.parseDouble(etTutar.getText().toString().trim());
                sonMesaj.set("Borç eklenerek başarı ile Gönderildi.");
            } else if (islemTip == 4) {
                alacakT = Double.parseDouble(etTutar.getText().toString().trim());
                sonMesaj.set("Alacak eklenerek başarı ile Gönderildi.");
            }
            String tarih = TarihFormat.MySqlTarih(tvTarih.getText().toString());
            // The parameters are positional: the fixed code '910', account id, date, type, receipt
            // number, debit, credit, description and personnel id. Both free-text fields pass
            // through sqlMetin first.
            final String SQL = "CALL " + glo.getSirket(con) + ".mbl910_gonder_ch_borcalacak('910','"
                    + glo.getCariID(con) + "', '" + tarih + "', '" + islemTip + "', '"
                    + sqlMetin(etMakbuzNo.getText().toString().trim()) + "', '" + borcT + "', '" + alacakT + "', '" + sqlMetin(etAciklama.getText().toString().trim()) + "', '" + glo.getPerID(con) + "')";
            final String excUrl = glo.getExecSql(con);
            // The HTTP post runs off the UI thread, and every toast or view change is posted back
            // with runOnUi.
            HelperExecutor.runOnIo(() -> {
                try {
                    HttpUrlPostWithPairs hpwp = new HttpUrlPostWithPairs(con, excUrl);
                    hpwp.addParam("SQL", SQL);
                    hpwp.addParam("sonuc", "2");
                    hpwp.addParam("izin", "0");
                    final String result = hpwp.execute();
                    HelperExecutor.runOnUi(() -> {
                        Log.v(TAG, "gonder: " + result);
                        // Any reply containing "Hata" counts as a failure: the raw reply is shown
                        // and the button is re-enabled so the user can retry.
                        if (result.contains("Hata")) {
                            Toast.makeText(con, result, Toast.LENGTH_LONG).show();
                            btnKaydetGonder.setEnabled(true);
                        } else if (!sonMesaj.get().isEmpty()) {
                            Toast.makeText(con, sonMesaj.get(), Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the calling activity that an entry was sent.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (Exception ioEx) {
                    final String me = ioEx.getMessage();
                    Log.w(TAG, "gonder (IO): " + me);
                    HelperExecutor.runOnUi(() -> {
                        Toast.makeText(con, "Hata: " + me, Toast.LENGTH_LONG).show();
                        btnKaydetGonder.setEnabled(true);
                    });
                }
            });
            return;
        }catch (Exception ex)
        {
            Log.w(TAG, "gonder: "+ex.getMessage() );
            String hataMesaj="Hata: "+ex.getMessage();
            Toast.makeText(con, hataMesaj, Toast.LENGTH_LONG).show();
            btnKaydetGonder.setEnabled(true);
        }
    }

    // Kullanıcı metni SQL dizgesine eklenmeden önce ters bölü ve tek tırnak kaçırılır
    private static String sqlMetin(String metin) {
        return metin.replace("\\", "\\\\").replace("'", "''");
    }
}
