/*
 * A menu for working with one customer account: it shows only the buttons the stored permission
 * flags allow and opens the invoice, statement and debit/credit list screens. An account is chosen
 * through Sec_CariTesis, started for a result. If a button that needs an account is pressed before
 * one is chosen, the action name is kept in islemTip and resumed in onActivityResult once the
 * choice comes back. The chosen id and title are shared with the other screens through glo.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.util.Objects;

public class CariIslemler extends AppCompatActivity implements View.OnClickListener {
    TextView tvCariAdi;
    Button btnFaturaKes,btnFaturaGetir,btnCariEkstre,btnBorcAlacakListesi;
    ImageButton ibtnCariAra;
    Context con=this;
    /**
     * cariSec_REQ is the request code matched in onActivityResult, and cariID is -1 until an
     * account is returned. The py fields hold the permission flags, where 0 means denied.
     */
    int cariSec_REQ=1,cariID=-1,pyFatura=0,pyEkstre=0,pyBorcAlacak=0;
    String islemTip="",CariAdi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cari_islemler_menu);
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, CariIslemler.class.getName()));

        tvCariAdi=findViewById(R.id.cariadi_tv_cari_islemlermenu);
        btnFaturaKes=findViewById(R.id.faturakes_btn_cari_islemlermenu);
        btnFaturaGetir=findViewById(R.id.faturagetir_btn_cari_islemlermenu);
        ibtnCariAra=findViewById(R.id.cariara_ibtn_cari_islemlermenu);
        btnBorcAlacakListesi=findViewById(R.id.ba_liste_btn_cari_islemlermenu);
        btnCariEkstre=findViewById(R.id.cariekstre_btn_cari_islemlermenu);
        btnFaturaGetir.setVisibility(View.GONE);

        // This runs before the listeners are attached, and a hidden button never receives clicks.
        PersonelYetkiDuzenle();

        btnFaturaKes.setOnClickListener(this);
        btnFaturaGetir.setOnClickListener(this);
        btnCariEkstre.setOnClickListener(this);
        btnBorcAlacakListesi.setOnClickListener(this);
        ibtnCariAra.setOnClickListener(this);
    }

    private void PersonelYetkiDuzenle() {
        GloPreferences gp=new GloPreferences(con);
        // Flags are stored as strings and default to "0" when absent; a non-numeric value makes
        // parseInt throw.
        pyEkstre=Integer.parseInt(gp.GetString("CREKST","0"));
        pyBorcAlacak=Integer.parseInt(gp.GetString("CRBALIST","0"));
        pyFatura=Integer.parseInt(gp.GetString("FTRKES","0"));
        // With no permission at all the dialog is shown, and its OK button closes the activity.
        // The checks below still run and hide every button in the meantime.
        if (pyEkstre==0&&pyBorcAlacak==0&&pyFatura==0)
        {
            //Hiçbir Yetkisi Yok
            YetkiYokMesaj();
        }
        if (pyEkstre==0)
        {
            btnCariEkstre.setVisibility(View.GONE);
        }
        if (pyBorcAlacak==0)
        {
            btnBorcAlacakListesi.setVisibility(View.GONE);
        }
        if (pyFatura==0)
        {
            // FaturaGetir is already hidden in onCreate, so in practice only FaturaKes depends on
            // this flag.
            btnFaturaGetir.setVisibility(View.GONE);
            btnFaturaKes.setVisibility(View.GONE);
        }
    }

    private void YetkiYokMesaj() {
        AlertDialog.Builder builder=new AlertDialog.Builder(con);
        builder.setTitle(getString(R.string.Dialog_Baslik_YetkiBulunamadi));
        builder.setMessage(getString(R.string.Dialog_Mesaj_PersonelYetki));
        builder.setPositiveButton(getString(R.string.Tamam), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    protected void CariSec() {
        Intent intent = new Intent(con, Sec_CariTesis.class);
        intent.putExtra("IslemTip","cari");
        // The reply arrives in onActivityResult under cariSec_REQ.
        startActivityForResult(intent,cariSec_REQ);
    }

    @Override
    public void onClick(View v) {
        // Every click first publishes the current account to glo; before any selection these
        // values are -1 and a null title.
        glo.setCariID(cariID,con);
        glo.setCariUnvan(CariAdi);
        if (v.getId() ==R.id.cariara_ibtn_cari_islemlermenu) {
            islemTip="";
            CariSec();
        }
        else if (v.getId() ==R.id.faturakes_btn_cari_islemlermenu) {
            islemTip="faturakes";
            // If the label still shows the CariSeciniz text, no account has been chosen yet. The
            // selection screen opens, and the stored islemTip resumes this action after it.
            if (tvCariAdi.getText().toString().equals(getString(R.string.CariSeciniz)))
            {CariSec();return;}
            Intent faturaKes=new Intent(con,FaturaKes.class);
            startActivity(faturaKes);
        }
        else if (v.getId() ==R.id.faturagetir_btn_cari_islemlermenu) {
            islemTip="faturagetir";
            if (tvCariAdi.getText().toString().equals(getString(R.string.CariSeciniz)))
            {CariSec();return;}
        }
        else if (v.getId() ==R.id.cariekstre_btn_cari_islemlermenu) {
            islemTip="cariekstre";
            if (tvCariAdi.getText().toString().equals(getString(R.string.CariSeciniz)))
            {CariSec();return;}
            Intent cariEkstre=new Intent(con,CariEkstre.class);
            startActivity(cariEkstre);
        }
        else if (v.getId() ==R.id.ba_liste_btn_cari_islemlermenu) {
            // Unlike the other buttons, the debit/credit list opens without requiring a chosen
            // account.
            islemTip="borcalacak";
            Intent borca=new Intent(con,CariBorcAlacak.class);
            startActivity(borca);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cariSec_REQ) {
            if (resultCode == RESULT_OK) {
                // The id comes back as a string extra, and a non-numeric value makes parseInt
                // throw.
                cariID=Integer.parseInt(data.getStringExtra("CariID"));
                CariAdi=data.getStringExtra("CariAdi");
                tvCariAdi.setText(CariAdi);
                glo.setCariID(cariID,con);
                glo.setCariUnvan(CariAdi);
                // Continues the action stored before the selection. After the search button
                // islemTip is empty, so only the label and glo change.
                if (Objects.equals(islemTip, "faturakes")) {
                    Intent faturaKes=new Intent(con,FaturaKes.class);
                    startActivity(faturaKes);
                }
                if (islemTip.equals("faturagetir")) {
                    Intent faturaGetir=new Intent(con,FaturaMenu.class);
                    startActivity(faturaGetir);
                }
                if (islemTip.equals("cariekstre")) {
                    Intent ekstre=new Intent(con,CariEkstre.class);
                    startActivity(ekstre);
                }
            } else {
                // On cancel the label goes back to CariSeciniz, so the next action asks for an
                // account again; cariID keeps its previous value.
                Toast.makeText(con, getString(R.string.AsansorSecilmedenIslemYapilamaz), Toast.LENGTH_LONG).show();
                tvCariAdi.setText(getString(R.string.CariSeciniz));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
