/*
 * Menu of facility reports. Each button records its action in islemTip and, once a facility is
 * chosen, opens the matching screen: IslemTurListele, TesisRaporMevcutUygunsuzluk,
 * AsansorSorumlusu or AdresBilgisi. The chosen facility reaches those screens through glo, not
 * through intent extras. If no facility has been picked yet, which is detected by the label still
 * showing the AsansorSeciniz text, the button opens Sec_CariTesis instead, and onActivityResult
 * carries out the pending action from islemTip after storing the result. Every button except
 * navigation first requires InternetVarmi(true) to pass.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

public class TesisRaporlari extends AppCompatActivity implements View.OnClickListener {


    Context con=this;
    ImageButton ibtnTesisAra;
    TextView tvTesisAdi;
    Button btnYapilanMudahale,btnTakilanMalzeme,btnMevcutUygunsuzluk,btnAsansorSorumlu,btnNavigasyon;
    InternetKontrol ik;
    /**
     * tesisID and tesisAdi start as -1 and null and change only in onActivityResult.
     */
    int tesisSec_REQ = 1,tesisID =-1;
    /**
     * islemTip holds the pending action between a button press and the picker result; "" means
     * none.
     */
    String islemTip = "",tesisAdi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.tesisrapor_menu);

        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, TesisRaporlari.class.getName()));

        ik = new InternetKontrol(con);
        tvTesisAdi = findViewById(R.id.tesisadi_tv_tesisrapormenu);
        ibtnTesisAra =findViewById(R.id.tesisara_ibtn_tesisrapormenu);
        btnYapilanMudahale =findViewById(R.id.yapilanmudahale_btn_tesisrapormenu);
        btnTakilanMalzeme =findViewById(R.id.takilanmalzeme_btn_tesisrapormenu);
        btnMevcutUygunsuzluk =findViewById(R.id.mevcutuygunsuzluklar_btn_tesisrapormenu);
        btnAsansorSorumlu =findViewById(R.id.btnasansorsorumlusu_tesisrapormenu);
        btnNavigasyon =findViewById(R.id.btnnavigasyon_tesisrapormenu);

        ibtnTesisAra.setOnClickListener(this);
        btnYapilanMudahale.setOnClickListener(this);
        btnTakilanMalzeme.setOnClickListener(this);
        btnMevcutUygunsuzluk.setOnClickListener(this);
        btnAsansorSorumlu.setOnClickListener(this);
        btnNavigasyon.setOnClickListener(this);

        super.onCreate(savedInstanceState);
    }

    protected void TesisSec()
    {
        Intent tesissec_it = new Intent(con,Sec_CariTesis.class);
        tesissec_it.putExtra("IslemTip","tesis");
        startActivityForResult(tesissec_it, tesisSec_REQ);
    }

    @Override
    public void onClick(View v) {
        // Every click first copies this screen's tesisID and tesisAdi into glo, so before any pick
        // glo receives -1 and null.
        glo.setTesisID(tesisID,con);
        glo.setTesisAdi(tesisAdi,con);

        // The search button clears islemTip, so a pick only updates the facility and opens
        // nothing.
        if (v ==ibtnTesisAra)
        {
            islemTip ="";
            TesisSec();
        }
        if (v == btnTakilanMalzeme)
        {
            if (ik.InternetVarmi(true))
            {
                islemTip ="takilanmalzeme";
                // A label equal to the prompt means no facility has been picked; the action then
                // waits in islemTip until the picker returns.
                if (tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))
                {
                    TesisSec();
                }
                else
                {
                    Intent tesisrapor_it = new Intent(con,IslemTurListele.class);
                    tesisrapor_it.putExtra("IslemTip",islemTip);
                    startActivity(tesisrapor_it);
                }
            }

        }
        // Same flow as the material button, with "yapilanmudahale" passed as IslemTip to
        // IslemTurListele.
        if (v== btnYapilanMudahale)
        {
            if (ik.InternetVarmi(true))
            {
                islemTip ="yapilanmudahale";
                if (tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))
                {
                    TesisSec();
                }
                else
                {
                    Intent tesisrapor_it = new Intent(con,IslemTurListele.class);
                    tesisrapor_it.putExtra("IslemTip",islemTip);
                    startActivity(tesisrapor_it);
                }
            }

        }
        if (v== btnMevcutUygunsuzluk)
        {
            if (ik.InternetVarmi(true))
            {
                islemTip ="mevcutuygunsuzluk";
                if (tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))
                {
                    TesisSec();
                }
                else
                {
                    // The opened screen reads its facility from glo, not from this intent.
                    Intent mevcuty_it =new Intent(con,TesisRaporMevcutUygunsuzluk.class);
                    mevcuty_it.putExtra("Ekle",false);
                    startActivity(mevcuty_it);
                }
            }

        }
        // islemTip is set before the internet check here, so it stays set even when the check
        // fails.
        if (v == btnAsansorSorumlu)
        {
            islemTip ="asansorsorumlusu";
            if (ik.InternetVarmi(true))
            {
                if (tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))
                {
                    TesisSec();
                }
                else
                {
                    Intent asansorsr_it = new Intent(con,AsansorSorumlusu.class);
                    startActivity(asansorsr_it);
                }
            }
        }
        // Navigation has no internet check and opens AdresBilgisi with Tip "tesis".
        if (v== btnNavigasyon)
        {
            islemTip ="navigasyon";
            if (tvTesisAdi.getText().toString().contentEquals(getString(R.string.AsansorSeciniz)))
            {
                TesisSec();
            }
            else
            {
                Intent adresbilgi_it = new Intent(con, AdresBilgisi.class);
                adresbilgi_it.putExtra("Tip", "tesis");
                startActivity(adresbilgi_it);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After a successful pick, the id and name go into the fields and glo, and then islemTip
        // decides which screen opens; for "" none does. Example: pressing the nonconformity button
        // with no facility sets "mevcutuygunsuzluk" and opens the picker, and the pick then opens
        // TesisRaporMevcutUygunsuzluk.
        if(requestCode == tesisSec_REQ )
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // TesisID arrives as a string; parseInt throws on null or on non-numeric text.
                tesisID = Integer.parseInt(data.getStringExtra("TesisID"));
                tesisAdi=data.getStringExtra("TesisAdi");
                tvTesisAdi.setText(tesisAdi);
                glo.setTesisID(tesisID,con);
                glo.setTesisAdi(tesisAdi,con);

                if (islemTip.equals("takilanmalzeme") || islemTip.equals("yapilanmudahale"))
                {
                    Intent tesisrapor_it = new Intent(con,IslemTurListele.class);
                    tesisrapor_it.putExtra("IslemTip",islemTip);
                    startActivity(tesisrapor_it);
                }
                if (islemTip.equals("mevcutuygunsuzluk"))
                {
                    Intent mevcuty_it =new Intent(con,TesisRaporMevcutUygunsuzluk.class);
                    mevcuty_it.putExtra("Ekle",false);
                    startActivity(mevcuty_it);
                }
                if (islemTip.equals("asansorsorumlusu"))
                {
                    Intent asansorsr_it = new Intent(con,AsansorSorumlusu.class);
                    startActivity(asansorsr_it);
                }
                if (islemTip.equals("navigasyon"))
                {
                    Intent adresbilgi_it = new Intent(con, AdresBilgisi.class);
                    adresbilgi_it.putExtra("Tip", "tesis");
                    startActivity(adresbilgi_it);
                }
            }
            else
            {
                // Cancelling resets the label to the prompt, so the next action press opens the
                // picker again, while tesisID and glo keep any earlier pick.
                Toast.makeText(con,getString(R.string.AsansorSecilmedenIslemYapilamaz),Toast.LENGTH_LONG).show();
                tvTesisAdi.setText(getString(R.string.AsansorSeciniz));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
