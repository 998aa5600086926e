/*
 * Lets the user choose one of three barcode scanner back ends in a spinner and try it once the
 * camera permission is held. The test button either starts the scanner directly or requests the
 * permission through permissionLauncher. The launcher's callback starts the scanner or shows a
 * dialog that points to the app settings. startSelectedScanner maps the spinner position to
 * ML-Kit, ZXing or the Play services scanner, and it only shows and logs the outcome. The chosen
 * position is loaded from preferences when the spinner is filled and saved back in onDestroy.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class BarkodOkuyucuSec extends AppCompatActivity {

	Context con = this;
	Spinner spBarkodOkuyucuSec;
	Button btnBarkodOkuyucuDene;
	String TAG = "BarkodOkuyucusec";

	// Seçimine göre oluşturulacak scanner örnekleri
	BarcodeScannerZXing scannerZXing = null;
	/**
	 * Created on demand in startSelectedScanner and kept in these fields; each one stays null
	 * until its option has been tested once.
	 */
	BarcodeScannerMLKit scannerMLKit = null;
	BarcodeScannerGms scannerGms = null;

	/**
	 * Registered in onCreate because the activity result API requires registration before the
	 * activity is started; the callback only receives whether CAMERA was granted.
	 */
	private ActivityResultLauncher<String> permissionLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barkod_okuyucu_sec);

		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, AsHizmetMain.class.getName()));

		spBarkodOkuyucuSec = findViewById(R.id.sp_brdokuyucu_sec);
		btnBarkodOkuyucuDene = findViewById(R.id.btn_brdokuyucu_sec);

		// Filled before the button can be used, so getSelectedItemPosition in startSelectedScanner
		// already reflects the stored choice.
		spBarkodOkuyucuSecDoldur();

		// --- İzin sonucunu dinleyen ActivityResultLauncher ---
		permissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> {
					if (isGranted) {
						startSelectedScanner();
					} else {
						// İzin reddedildi -> kullanıcıya ayarlar seçeneği göster
						showPermissionDeniedDialog();
					}
				}
		);

		// If the permission is already held, the scanner starts at once; otherwise the grant
		// result arrives later in the permissionLauncher callback.
		btnBarkodOkuyucuDene.setOnClickListener(v -> {
			// İzin kontrolü
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {
				startSelectedScanner();
			} else {
				// İzin iste
				permissionLauncher.launch(Manifest.permission.CAMERA);
			}
		});
	}

	/**
	 * Spinner seçimine göre uygun tarama akışını başlatır.
	 */
	private void startSelectedScanner() {
		// The index comes straight from the spinner, so the cases must stay aligned with the order
		// of R.array.BarkodTip; an unmatched index falls to default and starts nothing.
		int sec = spBarkodOkuyucuSec.getSelectedItemPosition();

		switch (sec) {
			case 0: // ML-Kit
					scannerMLKit = new BarcodeScannerMLKit(this, new BarcodeScannerMLKit.BarcodeResultListener() {
						@Override
						public void onBarcodeScanned(String barcodeValue) {
							// okuma başarılı
							Toast.makeText(con, "ML-Kit Barkod: " + barcodeValue, Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">ML-KIT","Okunan Barkod:" + barcodeValue);
						}

						@Override
						public void onScanCancelled() {
							// kullanıcı iptal etti veya taramayı durdurdu
							Toast.makeText(con, "ML-Kit Tarama iptal edildi", Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">ML-KIT","Tarama İptal Edildi");
						}

						@Override
						public void onScanFailed(Exception e) {
							// hata oluştu
							Toast.makeText(con, "ML-Kit Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
							Log.d(TAG + ">ML-KIT","Tarama Hatası: " + e.getMessage());

						}
					});
					// The listener only reports the outcome with a toast and a log line; the
					// scanned value is not kept anywhere.
					scannerMLKit.start();
					break;
			case 1: // ZXing
					scannerZXing = new BarcodeScannerZXing(this);
					// onActivityResult below passes results to scannerZXing.handleResult, so this
					// instance has to stay in the field while its scan is open.
					scannerZXing.startScan(new BarcodeScannerZXing.ZXingCallback() {
						@Override
						public void onBarcodeScanned(String value) {
							Toast.makeText(con, "ZXing Barkod: " + value, Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">ZXING","Okunan: " + value);
						}

						@Override
						public void onCancelled() {
							Toast.makeText(con, "ZXing Tarama iptal", Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">ZXING","Tarama iptal edildi");
						}
					});
					break;
			case 2: // ML Kit (Google Play Services)
					int result = GoogleApiAvailability.getInstance()
							.isGooglePlayServicesAvailable(this);

					// Any status other than SUCCESS, for example services that are disabled or too
					// old, stops here with a toast, and no scanner is created.
					if (result != ConnectionResult.SUCCESS) {
						Toast.makeText(this, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
						return;
					}

					scannerGms = new BarcodeScannerGms(this, new BarcodeScannerGms.BarcodeScannerGmsListener() {
						@Override
						public void onBarcodeScanned(String barcodeValue) {
							Toast.makeText(con, "GMS Barkod: " + barcodeValue, Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">GMS","Okunan: " + barcodeValue);
						}

						@Override
						public void onScanCancelled() {
							Toast.makeText(con, "GMS Tarama iptal", Toast.LENGTH_SHORT).show();
							Log.d(TAG + ">GMS","Tarama iptal edildi");
						}

						@Override
						public void onScanFailed(Exception e) {
							Toast.makeText(con, "GMS Hata: " + e.getMessage(), Toast.LENGTH_LONG).show();
							Log.d(TAG + ">GMS","Tarama Hatası: " + e.getMessage());
						}
					});
					scannerGms.start();

				break;
			default:
				// tanımsız seçim
				break;
		}
	}

	/**
	 * İzin reddedilmişse kullanıcıya bilgi ver ve ayarlara yönlendir butonu sun.
	 */
	private void showPermissionDeniedDialog() {
		// Not cancelable, so the user has to choose between opening this app's details page in
		// system settings and cancelling.
		new AlertDialog.Builder(this)
				.setTitle("Kamera İzni Gerekli")
				.setMessage("Barkod okuyucu çalışabilmesi için kamera izni gereklidir. Ayarlardan izin verebilirsiniz.")
				.setCancelable(false)
				.setPositiveButton("İzine Git", (dialog, which) -> {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				})
				.setNegativeButton("İptal", (dialog, which) -> {
					dialog.dismiss();
					Toast.makeText(this, "İzin verilmediği için işlem iptal edildi.", Toast.LENGTH_SHORT).show();
				})
				.show();
	}

	private void spBarkodOkuyucuSecDoldur() {
		String[] BarkodTipStrArray = getResources().getStringArray(R.array.BarkodTip);
		ArrayAdapter<String> aaBarkodTip = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, BarkodTipStrArray);
		aaBarkodTip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBarkodOkuyucuSec.setAdapter(aaBarkodTip);

		// Falls back to position 0 when no choice has been saved yet.
		int BarkodTip = new GloPreferences(con).GetInt("BarkodOkuyucuTip", 0);
		spBarkodOkuyucuSec.setSelection(BarkodTip);
	}


	/**
	 * Zxing sonuçlarını handle etmek (eğer kullanıyorsanız).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for every request code are passed on unchanged once a ZXing scanner exists;
		// before the first ZXing test they are ignored.
		if (scannerZXing != null) {
			scannerZXing.handleResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current spinner position is saved as the scanner choice whether or not that option
		// was tested.
		int BarkodTip = spBarkodOkuyucuSec.getSelectedItemPosition();
		new GloPreferences(con).SetInt("BarkodOkuyucuTip", BarkodTip);
	}
}
