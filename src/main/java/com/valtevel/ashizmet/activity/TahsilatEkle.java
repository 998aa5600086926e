/*
 * Shows a form for a receipt number, an amount and a description, stamped with today's date. A
 * valid submission is sent through MySqlGonder.TahsilatMakbuzu after a connectivity check and a
 * confirmation dialog. Whether the receipt-number row is shown depends on the THSOTO preference,
 * and the required-field check follows that visibility. A null reply from the send means success
 * and closes the screen with RESULT_OK; any text reply is shown as an error.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

public class TahsilatEkle extends AppCompatActivity {

    Context con = this;
    GloPreferences gloPre;

    EditText etMakbuzNo, etTutar, etAciklama;
    TextView tvTarih;
    Button btnKaydetGonder;
    LinearLayout llyMakbuzNo;
    String tarih = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cari_ekstre_tahsilat_ekle);
        // This replaces the default handler for every thread in the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TahsilatEkle.class.getName()));

        etMakbuzNo = findViewById(R.id.makbuzno_et_thsgonder);
        etTutar = findViewById(R.id.tutar_et_thsgonder);
        etAciklama = findViewById(R.id.aciklama_et_thsgonder);
        tvTarih = findViewById(R.id.tarih_tv_thsgonder);
        btnKaydetGonder = findViewById(R.id.kaydetgonder_btn_thsgonder);
        llyMakbuzNo = findViewById(R.id.llyMakbuzNo);

        // The date is shown as dd/MM/yyyy but sent as yyyy-MM-dd.
        tvTarih.setText(TarihFormat.Now("dd/MM/yyyy"));
        tarih = TarihFormat.Now("yyyy-MM-dd");

        gloPre = new GloPreferences(con);
        // Any stored value containing the character 0 hides the row. For example, "10" hides it
        // and "1" shows it.
        if (gloPre.GetString("THSOTO", "0").contains("0")) {
            llyMakbuzNo.setVisibility(View.GONE);
        } else {
            llyMakbuzNo.setVisibility(View.VISIBLE);
        }

        btnKaydetGonder.setOnClickListener(view -> {
            boolean isGoNext = true;
            // The receipt number is required only while its row is visible. A value of only spaces
            // counts as empty.
            if (llyMakbuzNo.getVisibility()==View.VISIBLE && etMakbuzNo.getText().toString().trim().length() == 0) {
                Toast.makeText(con, getString(R.string.MakbuzNoBosGecilemez), Toast.LENGTH_LONG).show();
                etMakbuzNo.requestFocus();
                isGoNext = false;
            }
            // The amount is only checked for being non-empty. It is sent as trimmed text without
            // being parsed.
            if (isGoNext && etTutar.getText().toString().trim().length() == 0) {
                Toast.makeText(con, getString(R.string.TahsilatTutariBosGecilemez), Toast.LENGTH_LONG).show();
                etTutar.requestFocus();
                isGoNext = false;
            }
            if (isGoNext) {
                if (InternetKontrol()) {
                    TahsilatMakbuzGonder();
                }
            }
        });
    }

    /**
     * The send runs only after the user confirms. On failure the error is shown and the screen
     * stays open with its input, so the user can try again.
     */
    protected void TahsilatMakbuzGonder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.OnayVeriniz));
        alert.setMessage(getString(R.string.TahsilatMakbuzunuGondermekIstediginizeEminMisiniz));
        alert.setPositiveButton(getString(R.string.Tamam), (dialog, whichButton) -> {
            MySqlGonder mySqlGonder = new MySqlGonder(con);
            String mesaj = null;
            try {
                mesaj = mySqlGonder.TahsilatMakbuzu(con, tarih, etMakbuzNo.getText().toString().trim(), etTutar.getText().toString().trim(), etAciklama.getText().toString().trim());
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interruption becomes the error text, so it takes the failure branch.
                mesaj = e.toString();
            }
            if (mesaj == null) {
                Toast.makeText(TahsilatEkle.this, getString(R.string.TahsilatMakbuzuGonderilmistir), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Mesaj.BtnHata(mesaj, con);
            }
        });
        alert.setNegativeButton(getString(R.string.Iptal), null);
        alert.show();
    }

    private boolean InternetKontrol() {
        boolean durum = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // This is true only when an active network exists and is both available and connected.
        // Otherwise a warning is shown and nothing is sent.
        if (connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected()) {
            durum = true;
        } else {
            Mesaj.BtnHata(getString(R.string.InternetYokUyari), this);
        }
        return durum;
    }

}
