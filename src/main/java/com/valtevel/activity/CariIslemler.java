/*
 * Menu for account operations. It first hides each button whose permission preference is "0" and
 * warns when all three are off. An account chosen in TesisSec64 is returned through
 * onActivityResult, stored in AppSession and shown in tvCariAdi. islemTipi records which button
 * asked for the selection, so the matching screen opens once an account is picked. A label that
 * still shows the CariSeciniz prompt means no account is selected yet.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.clss.CrashHandler;
import com.valtevel.core.AppPreferences;
import com.valtevel.core.AppSession;

public class CariIslemler extends Activity implements View.OnClickListener {

	Context context = this;
	TextView tvCariAdi;
	Button btnFaturaKes, btnFaturaGetir, btnCariEkstre, btnBorcAlacak;
	ImageButton btnCariAra;
	/**
	 * secilenId stays -1 until an account is picked; onClick pushes it to AppSession as it stands.
	 */
	int requestCodeTesis = 1, secilenId = -1;
	String secilenAdi, islemTipi = "";
	int yetkiFaturaKes, yetkiCariEkstre, yetkiBorcAlacak;

	/**
	 * Each preference value is parsed as an int, where 0 means no permission. FTRKES controls both
	 * invoice buttons.
	 */
	private void loadYetkiler() {
		AppPreferences prf = new AppPreferences(context);

		yetkiCariEkstre = Integer.valueOf(prf.getString("CREKST", "0"));
		yetkiBorcAlacak = Integer.valueOf(prf.getString("CRBALIST", "0"));
		yetkiFaturaKes = Integer.valueOf(prf.getString("FTRKES", "0"));

		if (yetkiCariEkstre == 0 && yetkiBorcAlacak == 0 && yetkiFaturaKes == 0)
			showYetkiUyari();

		if (yetkiCariEkstre == 0)
			btnCariEkstre.setVisibility(View.GONE);

		if (yetkiBorcAlacak == 0)
			btnBorcAlacak.setVisibility(View.GONE);

		if (yetkiFaturaKes == 0) {
			btnFaturaGetir.setVisibility(View.GONE);
			btnFaturaKes.setVisibility(View.GONE);
		}

	}// loadYetkiler

	private void showYetkiUyari() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(getString(R.string.Dialog_Baslik_YetkiBulunamadi));
		alert.setMessage(getString(R.string.Dialog_Mesaj_PersonelYetki));
		alert.setPositiveButton(getString(R.string.Tamam),
				new YetkiDialogListener(this));
		alert.show();
	}// showYetkiUyari

	protected void openCariSecimi() {
		Intent i = new Intent(context, TesisSec64.class);
		i.putExtra("IslemTip", "cari");
		startActivityForResult(i, requestCodeTesis);
	}// openCariSecimi

	/**
	 * On success it stores the selection and opens the screen recorded in islemTipi. The == checks
	 * match because islemTipi is only ever assigned these literals. Any other result resets the
	 * label to the prompt, so the next tap asks for an account again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeTesis) {
			if (resultCode == Activity.RESULT_OK) {
				String id = data.getStringExtra("ID");
				secilenId = Integer.valueOf(id);
				secilenAdi = data.getStringExtra("Adi");

				tvCariAdi.setText(secilenAdi);

				AppSession.setCariId(secilenId, context);
				AppSession.setCariAdi(secilenAdi);

				if (islemTipi == "faturakes") {
					startActivity(new Intent(context, Yazdir37.class));
				}

				if (islemTipi == "faturagetir") {
					startActivity(new Intent(context, FaturaGetir.class));
				}

				if (islemTipi == "cariekstre") {
					startActivity(new Intent(context, CariEkstre.class));
				}

			} else {
				Toast.makeText(context,
						getString(R.string.AsansorSecilmedenIslemYapilamaz),
						Toast.LENGTH_LONG).show();
				tvCariAdi.setText(getString(R.string.CariSeciniz));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}// onActivityResult

	@Override
	public void onClick(View v) {
		// Copies the current selection into AppSession before every action, so the screens opened
		// next read the latest value.
		AppSession.setCariId(secilenId, context);
		AppSession.setCariAdi(secilenAdi);

		switch (v.getId()) {

		// Choosing an account directly clears islemTipi, so no screen opens after the selection.
		case R.id.cariara_ibtn_cari_islemlermenu:
			islemTipi = "";
			openCariSecimi();
			break;

		case R.id.faturakesimi_btn_cari_islemlermenu:
			islemTipi = "faturakes";

			// While the label still shows the prompt, the selection screen opens first and the
			// chosen action follows in onActivityResult.
			if (tvCariAdi.getText().toString()
					.contentEquals(getString(R.string.CariSeciniz)))
				openCariSecimi();
			else
				startActivity(new Intent(context, Yazdir37.class));

			break;

		case R.id.faturagetir_btn_cari_islemlermenu:
			islemTipi = "faturagetir";

			if (tvCariAdi.getText().toString()
					.contentEquals(getString(R.string.CariSeciniz)))
				openCariSecimi();
			else
				startActivity(new Intent(context, FaturaGetir.class));

			break;

		case R.id.cariekstre_btn_cari_islemlermenu:
			islemTipi = "cariekstre";

			if (tvCariAdi.getText().toString()
					.contentEquals(getString(R.string.CariSeciniz)))
				openCariSecimi();
			else
				startActivity(new Intent(context, CariEkstre.class));

			break;

		// The debt/credit list opens without requiring an account selection.
		case R.id.borcalacaklistesi_btn_cari_islemlermenu:
			islemTipi = "borcalacak";

			startActivity(new Intent(context, CariBorcAlacak.class));

			break;

		}// switch
	}// onClick

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.cari_islemler_menu);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context,
				CariIslemler.class.getName()));

		tvCariAdi = findViewById(R.id.cariadi_tv_cari_islemlermenu);
		btnFaturaKes = findViewById(R.id.faturakesimi_btn_cari_islemlermenu);
		btnFaturaGetir = findViewById(R.id.faturagetir_btn_cari_islemlermenu);
		btnCariAra = findViewById(R.id.cariara_ibtn_cari_islemlermenu);
		btnBorcAlacak = findViewById(R.id.borcalacaklistesi_btn_cari_islemlermenu);
		btnCariEkstre = findViewById(R.id.cariekstre_btn_cari_islemlermenu);

		// Permissions are applied after the views are found, because loadYetkiler hides buttons
		// and may show a dialog.
		loadYetkiler();

		btnFaturaKes.setOnClickListener(this);
		btnFaturaGetir.setOnClickListener(this);
		btnCariEkstre.setOnClickListener(this);
		btnBorcAlacak.setOnClickListener(this);
		btnCariAra.setOnClickListener(this);

		super.onCreate(savedInstanceState);

	}// onCreate

}// CariIslemler
