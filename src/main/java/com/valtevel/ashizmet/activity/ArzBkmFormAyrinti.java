/*
 * Shows the details of a single form record passed in through intent extras and lets the user
 * print it. onCreate copies the extras into labelled text views, splitting the combined name into
 * a customer part and a facility part. The print button opens a confirmation dialog; on OK it
 * starts MobilYazdir with the record ID and report type, and onActivityResult shows a toast when
 * that screen does not return RESULT_OK.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

import java.util.Objects;

public class ArzBkmFormAyrinti extends AppCompatActivity {

    Context con = this;
    TextView tvBaslik, tvTesis, tvCari, tvTarih, tvFisNo, tvAciklama, tvSonuc;
    String tesisAdi, tarih, fisNo, emirAck, sonuc;
    Button btnYazdir;
    Bundle bundle;
    int tesisID = 0, bakimAy = 0;

    /**
     * Request code that ties the MobilYazdir launch in OnayAl to the check in onActivityResult.
     */
    final int formBas_REQ = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arzbkm_form_ayrinti);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, ArzBkmFormAyrinti.class.getName()));

        tvBaslik = findViewById(R.id.tvbaslik_arzbkm_ayrinti);
        tvTesis = findViewById(R.id.tvtesisadi_arzbkmform_ayrinti);
        tvCari = findViewById(R.id.tvcariadi_arzbkmform_ayrinti);
        tvTarih = findViewById(R.id.tvtarih_arzbkmform_ayrinti);
        tvFisNo = findViewById(R.id.tvfisno_arzbkmform_ayrinti);
        tvAciklama = findViewById(R.id.tvemirack_arzbkmform_ayrinti);
        tvSonuc = findViewById(R.id.tvsonuc_arzbkmform_ayrinti);
        btnYazdir = findViewById(R.id.btnyazdir_arzbkm_form_ayrinti);

        bundle = getIntent().getExtras();
        // Without extras every field keeps its default, while the lines below still call methods
        // on tesisAdi, so this screen relies on being opened with extras.
        if(bundle != null){
            tesisID = bundle.getInt("TesisID");
            tesisAdi = bundle.getString("TesisAdi");
            tarih = bundle.getString("Tarih");
            fisNo = bundle.getString("FisNo");
            emirAck = bundle.getString("EmirAck");
            sonuc = bundle.getString("Sonuc");
            // BakimAy arrives as a string: a missing value stops at requireNonNull with a
            // NullPointerException, and non-numeric text makes parseInt throw
            // NumberFormatException.
            bakimAy = Integer.parseInt(Objects.requireNonNull(bundle.getString("BakimAy")));
        }

        // A positive BakimAy only changes the heading to the maintenance-form title; the customer
        // line is set the same way in both branches.
        if(bakimAy > 0) {
            tvBaslik.setText(R.string.BakimFormu);
            // The text before the first '-' of TesisAdi is shown as the customer and the text
            // after it as the facility. For example, "X Ltd - A Blok" gives "X Ltd" and "A Blok";
            // a name without '-' is shown whole in both.
            tvCari.setText(": "+tesisAdi.split("-")[0].trim()+"\n\n");
        }
        else
            tvCari.setText(": "+tesisAdi.split("-")[0].trim()+"\n\n");

        // indexOf returns -1 when there is no '-', so substring(0) keeps the whole name; with "X
        // Ltd - A Blok" it starts after the dash and the trim gives "A Blok".
        tvTesis.setText(": "+tesisAdi.substring(tesisAdi.indexOf("-")+1).trim()+"\n\n");
        tvTarih.setText(": "+tarih+"\n\n");
        tvFisNo.setText(": "+fisNo+"\n\n");
        tvAciklama.setText(": "+emirAck+"\n\n");
        tvSonuc.setText(": "+sonuc+"\n\n");

        btnYazdir.setOnClickListener(v -> OnayAl());
    }

    private void OnayAl()
    {
        // A Handler created without a looper binds to the calling thread, here the main thread, so
        // the dialog is built on a later pass of the message loop, after the click handling has
        // returned.
        Handler handler = new Handler();
        handler.post(() -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setTitle(getString(R.string.OnayVeriniz));
            builder.setMessage(getString(R.string.YaziciOnay));
            builder.setPositiveButton(getString(R.string.Tamam),
                    (dialog, which) -> {
                        Intent iForm = new Intent(con, MobilYazdir.class);
                        // KayitID and RaporTip are forwarded from the original extras without
                        // being shown on this screen, so the print screen receives the same
                        // record.
                        iForm.putExtra("KayitID", bundle.getString("KayitID"));
                        iForm.putExtra("RaporTip", bundle.getString("RaporTip"));
                        startActivityForResult(iForm, formBas_REQ);
                    });

            builder.setNegativeButton( R.string.Iptal, null);
            builder.show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == formBas_REQ) {
            // Any result other than RESULT_OK, including RESULT_CANCELED when the user backs out
            // of the print screen, shows the "form could not be received" message.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(con, getString(R.string.FormAlinamadi), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
