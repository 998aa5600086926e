/*
 * Shows the pending orders of one facility, read from vw_TumEmirler, and lets the user pick an
 * ariza (A), bakim (B) or isEmri (I) order with check boxes. The work is then tracked in the local
 * GidenSonuc, ArzBkmEmr and IslemSure tables. onStart fills the sections, restores any unsent
 * GidenSonuc row for the facility and relabels the start button; checking a box stores the order
 * type and id in AppSession and links that order to the GidenSonuc row. Starting work may require
 * a barcode scan, opens an IslemSure interval, passes start notices to
 * DatabaseHelper.sendRemoteQuery and launches Operasyon. Finishing closes the interval, stamps the
 * overall times on GidenSonuc and, after the success dialog, stores a JSON package of server
 * statements in GidenJSON and ends the activity.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valtevel.ashizmet.R;
import com.valtevel.barcode.BarcodeScanner;
import com.valtevel.barcode.ScanResult;
import com.valtevel.common.AppPreferences;
import com.valtevel.common.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;
import com.valtevel.clss.MessageUtil;

/**
 * The activity is its own listener: onClick serves the four buttons and onCheckedChanged serves
 * the three check boxes, all wired in onCreate, so both methods branch on the view id.
 */
public class EmirAyrinti extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Filled by loadEmirList from vw_TumEmirler columns. noteText also shows the warning strings
     * that onCheckedChanged and checkGidenSonucTable switch between.
     */
    TextView tesisAdiText, arizaDateText, arizaEmirText, arizaRegisterText, arizaCallerText,
            bakimDateText, bakimEmirText, isEmriDateText, isEmriAckText, noteText;
    /**
     * Checking one box in the selection branch of onCheckedChanged disables the other two. Which
     * boxes are checked decides which sections saveJsonPackage adds and which ArzBkmEmr rows
     * finalizeGidenSonuc links.
     */
    CheckBox arizaCheckBox, bakimCheckBox, isEmriCheckBox;
    Button startWorkButton, finishWorkButton;
    /**
     * phoneButton stays hidden unless loadEmirList finds an A order whose Telefon is non-empty.
     */
    ImageButton phoneButton, facilityInfoButton;
    /**
     * All three start GONE. loadEmirList shows only the sections whose EmirTip occurs for the
     * facility, and onCheckedChanged reads their visibility to decide which combinations to warn
     * about or refuse.
     */
    LinearLayout arizaLayout, bakimLayout, isEmriLayout;
    Context mContext = this;
    Bundle bundle;
    DatabaseHelper dbHelper;
    AppPreferences prefs;
    /**
     * Read in onCreate. onClick compares it with a fixed literal to decide whether the finish path
     * may require a barcode scan.
     */
    String mCihazImei = null;
    /**
     * Holds the Telefon of the last vw_TumEmirler row read by loadEmirList; the phone button dials
     * it.
     */
    String mTelefon = null;
    String mSchemaAdi = null;
    /**
     * Both use the yyyy-MM-dd HH:mm:ss format, which sorts as text. The IslemSure queries rely on
     * this when they compare against '0000-00-00 00:00:00'. mCikisSaati is set by a closing scan,
     * or lazily in closeIslemSure, and becomes the interval's BitisSaat.
     */
    String mGirisSaati = "", mCikisSaati = "";
    String signature = "";
    /**
     * Receives the "imza" extra that Operasyon returns with RESULT_OK in onActivityResult.
     */
    String imza = "";
    /**
     * Rebuilt by each validateBarcode call as the comma-joined BarkodNo list of the facility, e.g.
     * rows 100 and 200 give "100,200". It is shown in the alert for an unknown barcode.
     */
    String barkodNolar = "";
    /**
     * bkmPlanTarih and bkmAciklama come from the intent extras and replace the view's bakim date
     * and text only when bkmEmirId is greater than 0.
     */
    String bkmPlanTarih = "";
    String bkmAciklama = "";
    int bakimId = 0, ariId = 0, emrId = 0, gidenSonucId = 0;
    /**
     * Starts at -1 and takes DurumServisDisi from loadEmirList. A value of 3 routes the finish
     * button through showServiceDialog.
     */
    int servisdisiDurum = -1;
    /**
     * kapatanBarkodID is set only by a successful scan while finishing and is written as
     * KapatBarkodID; it stays 0 when finishing without a scan. tesisId selects every
     * facility-scoped query.
     */
    int kapatanBarkodID = 0, tesisId = 0;
    /**
     * servISEAl is 0 or 1 as chosen in showServiceDialog and is stored in GidenSonuc.ServiseAl.
     * bkmAy is the bakim order's month (1 to 12), compared with the current month in
     * checkMonthAndStart and passed to the start SMS call.
     */
    int servISEAl = 0, bkmAy = 0;
    // Operasyon ekranı için istek kodu
    int islemeBaslaInt = 1;
    /**
     * Parsed from the "EmirID" and "Ay" intent strings; both stay 0 when the activity is started
     * without extras.
     */
    int bkmEmirId = 0, bkmBundleAy = 0;
    /**
     * Set to true by the finish button. It makes a scan result close the work instead of opening
     * Operasyon, suppresses the combination warnings in onCheckedChanged and changes whether
     * validateBarcode opens a new interval.
     */
    boolean mEmirKapat = false;
    /**
     * Set to true in checkGidenSonucTable when the pending GidenSonuc row already has a SonucID
     * greater than 0. It enables the finish button and switches onCheckedChanged to its
     * restrictive branches.
     */
    boolean kapatmaBasarili = false;
    boolean isOkuma = false;
    /**
     * Taken from the BRKD_OKU preference; only the value 1 turns on barcode scanning in the start
     * and finish paths.
     */
    int barkodOkuma = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.emir_ayrinti);

        // Installs CrashHandler for uncaught exceptions on every thread of the process, not only
        // this activity, tagged with this class name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(mContext,
                EmirAyrinti.class.getName()));

        System.out.println("IMZAA:" + imza);

        dbHelper = new DatabaseHelper(mContext);
        prefs = new AppPreferences(mContext);
        // The default "0" keeps scanning off when the preference was never stored.
        barkodOkuma = Integer.valueOf(prefs.getValue("BRKD_OKU", "0"));

        tesisId = AppSession.getTesisId(mContext);
        mCihazImei = AppSession.getCihazImei(mContext);
        mSchemaAdi = AppSession.getSchemaAdi(mContext);
        // Records when the screen was opened, in the same text format as the IslemSure times.
        mGirisSaati = DateUtil.now("yyyy-MM-dd HH:mm:ss");
        arizaLayout = findViewById(R.id.llyAriza_emirayrinti);
        bakimLayout = findViewById(R.id.llyBakim_emirayrinti);
        isEmriLayout = findViewById(R.id.llyIsEmirleri_emirayrinti);

        tesisAdiText = findViewById(R.id.tvtesisadi_emirayrinti);
        arizaDateText = findViewById(R.id.tvarztarih_emirayrinti);
        arizaEmirText = findViewById(R.id.tvarzemir_emirayrinti);
        arizaRegisterText = findViewById(R.id.tvarzkaydialan_emirayrinti);
        arizaCallerText = findViewById(R.id.tvarzarayan_emirayrinti);
        bakimDateText = findViewById(R.id.tvbkmtarih_emirayrinti);
        bakimEmirText = findViewById(R.id.tvbkmemir_emirayrinti);
        isEmriDateText = findViewById(R.id.tvisemirtarih_emirayrinti);
        isEmriAckText = findViewById(R.id.tvisemirack_emirayrinti);
        noteText = findViewById(R.id.tvnot_emirayrinti);

        arizaCheckBox = findViewById(R.id.chkAriza_emirayrinti);
        bakimCheckBox = findViewById(R.id.chkbakim_emirayrinti);
        isEmriCheckBox = findViewById(R.id.chkisemir_emirayrinti);

        startWorkButton = findViewById(R.id.btnislemebasla_emirayrinti);
        finishWorkButton = findViewById(R.id.btnislemisonlandir_emirayrinti);
        phoneButton = findViewById(R.id.ibtntelara_emirayrinti);
        facilityInfoButton = findViewById(R.id.ibtntesisbilgi_emirayrinti);

        startWorkButton.setOnClickListener(this);
        finishWorkButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        facilityInfoButton.setOnClickListener(this);

        arizaCheckBox.setOnCheckedChangeListener(this);
        bakimCheckBox.setOnCheckedChangeListener(this);
        isEmriCheckBox.setOnCheckedChangeListener(this);

        // The sections and the phone button start hidden until loadEmirList reveals them in
        // onStart, and the start button stays disabled until onCheckedChanged sees a checked box.
        arizaLayout.setVisibility(View.GONE);
        bakimLayout.setVisibility(View.GONE);
        isEmriLayout.setVisibility(View.GONE);
        phoneButton.setVisibility(View.GONE);
        startWorkButton.setEnabled(false);

        // kapatmaBasarili is still false here, so the finish button starts disabled;
        // checkGidenSonucTable may enable it.
        finishWorkButton.setEnabled(kapatmaBasarili);

        tesisAdiText.setText(AppSession.getTesisAdi(mContext));

        dbHelper = new DatabaseHelper(mContext);

        // When extras exist they must carry "Ay" and "EmirID" as numeric strings, because
        // Integer.parseInt throws NumberFormatException for null or non-numeric text.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            bkmAciklama = bundle.getString("EmirAciklama");
            bkmPlanTarih = bundle.getString("PlanTarih");
            bkmBundleAy = Integer.parseInt(bundle.getString("Ay"));
            bkmEmirId = Integer.parseInt(bundle.getString("EmirID"));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the fade used on noteText by checkGidenSonucTable. 30 repeats plus the first pass
     * give 31 passes of 500 ms, so it blinks for about 15.5 seconds, alternating direction on each
     * pass.
     */
    private Animation createBlinkAnimation() {
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible - completely invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(30); // repeat 30 times
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        return animation;
    }

    @Override
    protected void onStart() {
        // The order matters. loadEmirList must set the order ids and section visibility before
        // checkGidenSonucTable checks boxes, because each setChecked fires onCheckedChanged, which
        // reads both. updateStartButtonText needs the gidenSonucId chosen by checkGidenSonucTable.
        // Because onStart runs again after returning from Operasyon, all three steps repeat each
        // time.
        loadEmirList();

        //ariza, bakım ve iş emri için giden sonuc tablosunu oluştur
        checkGidenSonucTable();

        //İşlem sürelerinde açık bir emir olup olmadığını denetle.
        updateStartButtonText();
        super.onStart();
    }

    /**
     * Runs for user taps and also for the setChecked calls made in checkGidenSonucTable and inside
     * this method, so any change here affects the state restored in onStart.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        // The start button is usable whenever at least one box is checked, whatever the branch
        // below decides.
        if ((!arizaCheckBox.isChecked()) && (!bakimCheckBox.isChecked())
                && (!isEmriCheckBox.isChecked())) {
            startWorkButton.setEnabled(false);
        } else {
            startWorkButton.setEnabled(true);
        }

        switch (view.getId()) {
            case R.id.chkAriza_emirayrinti: {
                // Without a finished result, checking a box whose section is visible selects that
                // order. Unchecking it, or checking it while its section is hidden, undoes the
                // selection.
                if (!kapatmaBasarili) {
                    if (arizaLayout.getVisibility() == View.VISIBLE
                            && arizaCheckBox.isChecked()) {
                        // The warning appears only while not finishing and when both the bakim and
                        // ariza sections are visible. The selection still goes ahead after the
                        // warning.
                        if (!mEmirKapat) {
                            if (bakimLayout.getVisibility() == View.VISIBLE
                                    && arizaLayout.getVisibility() == View.VISIBLE) {
                                showBakimError();
                            }
                        }
                        // The AppSession type and id chosen here drive the start logic, the SMS
                        // and start notices, and every JSON builder.
                        AppSession.setEmirTip("A");
                        AppSession.setEmirId(ariId);
                        arizaCheckBox.setEnabled(true);
                        bakimCheckBox.setEnabled(false);
                        isEmriCheckBox.setEnabled(false);

                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj03));
                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj05));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj02));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari02));

                        // Sonuç kaydını arıza emrine bağla
                        saveGidenSonuc(AppSession.getEmirTip(), AppSession.getEmirId());
                        // This must follow saveGidenSonuc, which may have inserted a row and
                        // replaced gidenSonucId, so that ArzBkmEmr receives the current id.
                        updateArzBkmEmr(gidenSonucId, AppSession.getEmirTip(), AppSession.getEmirId());

                    } else {
                        // Clears the type and id on the GidenSonuc row (to "" and 0) rather than
                        // deleting it. updateArzBkmEmr then detaches the previous order with -1
                        // while AppSession still holds its type and id, which is why AppSession is
                        // cleared only afterwards.
                        saveGidenSonuc("", 0);
                        updateArzBkmEmr(-1, AppSession.getEmirTip(), AppSession.getEmirId());
                        AppSession.setEmirTip((String) null);
                        AppSession.setEmirId(-1);

                        // With nothing selected, all three boxes become usable again and show the
                        // neutral label.
                        arizaCheckBox.setEnabled(true);
                        bakimCheckBox.setEnabled(true);
                        isEmriCheckBox.setEnabled(true);

                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari01));
                    }
                } else {
                    // After a finished result, ariza may not be added while isEmri is checked and
                    // visible. setChecked(false) re-enters this method, takes this same branch and
                    // finds ariza unchecked, so nothing else happens.
                    if (arizaCheckBox.isChecked() && isEmriCheckBox.isChecked() && this.isEmriLayout.getVisibility() == View.VISIBLE) {
                        showArizaError();
                        arizaCheckBox.setChecked(false);
                    }
                }

                break;
            }
            case R.id.chkbakim_emirayrinti: {
                if (!kapatmaBasarili) {
                    // Unlike the other two cases, !mEmirKapat is part of this test itself, so
                    // while finishing any change on this box takes the unlinking branch.
                    if (!mEmirKapat && bakimLayout.getVisibility() == View.VISIBLE
                            && bakimCheckBox.isChecked()) {
                        AppSession.setEmirTip("B");
                        AppSession.setEmirId(bakimId);
                        arizaCheckBox.setEnabled(false);
                        bakimCheckBox.setEnabled(true);
                        isEmriCheckBox.setEnabled(false);

                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj02));
                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj03));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj02));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari02));

                        // Sonuç kaydını bakım emrine bağla
                        saveGidenSonuc(AppSession.getEmirTip(), AppSession.getEmirId());
                        updateArzBkmEmr(gidenSonucId, AppSession.getEmirTip(), AppSession.getEmirId());
                    } else {
                        saveGidenSonuc("", 0);
                        updateArzBkmEmr(-1, AppSession.getEmirTip(), AppSession.getEmirId());
                        AppSession.setEmirTip((String) null);
                        AppSession.setEmirId(-1);

                        arizaCheckBox.setEnabled(true);
                        bakimCheckBox.setEnabled(true);
                        isEmriCheckBox.setEnabled(true);

                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari01));
                    }
                } else {
                    // After a finished result, bakim is refused while an ariza or isEmri section
                    // is visible; it is unchecked again, and the re-entered call finds the box
                    // unchecked and does nothing.
                    if (bakimCheckBox.isChecked()) {
                        if (this.arizaLayout.getVisibility() == View.VISIBLE
                                || this.isEmriLayout.getVisibility() == View.VISIBLE) {
                            showBakimError();
                            bakimCheckBox.setChecked(false);
                        }
                    }
                }
                break;
            }
            case R.id.chkisemir_emirayrinti: {
                // When kapatmaBasarili is true this case changes nothing beyond the start-button
                // state set above.
                if (!kapatmaBasarili) {
                    if (isEmriLayout.getVisibility() == View.VISIBLE
                            && isEmriCheckBox.isChecked()) {
                        // Warns when a bakim or ariza section is also visible, then selects the
                        // isEmri order anyway.
                        if (!mEmirKapat) {
                            if ((this.bakimLayout.getVisibility() == View.VISIBLE
                                    || arizaLayout.getVisibility() == View.VISIBLE)) {
                                showIsEmriError();
                            }
                        }
                        AppSession.setEmirTip("I");
                        AppSession.setEmirId(emrId);
                        arizaCheckBox.setEnabled(false);
                        bakimCheckBox.setEnabled(false);
                        isEmriCheckBox.setEnabled(true);

                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj05));
                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj05));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj03));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari02));

                        // Sonuç kaydını iş emrine bağla
                        saveGidenSonuc(AppSession.getEmirTip(), AppSession.getEmirId());
                        updateArzBkmEmr(gidenSonucId, AppSession.getEmirTip(), AppSession.getEmirId());
                    } else {
                        saveGidenSonuc("", 0);
                        updateArzBkmEmr(-1, AppSession.getEmirTip(), AppSession.getEmirId());
                        AppSession.setEmirTip((String) null);
                        AppSession.setEmirId(-1);

                        arizaCheckBox.setEnabled(true);
                        bakimCheckBox.setEnabled(true);
                        isEmriCheckBox.setEnabled(true);

                        arizaCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        bakimCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        isEmriCheckBox.setText(getResources().getString(
                                R.string.EmirAyrintiChk_Mesaj01));
                        noteText.setText(getResources().getString(
                                R.string.EmirAyrinti_Uyari01));
                    }
                }

                break;
            }

            default:
        }
    }

    @Override
    public void onClick(View view) {
        Intent extras = null;

        switch (view.getId()) {

            case R.id.ibtntesisbilgi_emirayrinti:

                // Opens AdresBilgisi with Tip "tesis"; nothing from this screen is changed by it.
                extras = new Intent(mContext, AdresBilgisi.class);
                extras.putExtra("Tip", "tesis");
                startActivity(extras);

                break;

            case R.id.ibtntelara_emirayrinti: {

                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                extras = new Intent(Intent.ACTION_DIAL);
                extras.setData(Uri.parse("tel:" + mTelefon));
                startActivity(extras);

                break;
            }

            case R.id.btnislemebasla_emirayrinti:
                // Goes through the month check before any scan, interval or Operasyon launch.
                checkMonthAndStart();
                break;

            case R.id.btnislemisonlandir_emirayrinti:
                // Set before any dialog or scan so that the scan result in onActivityResult takes
                // the closing branch.
                this.mEmirKapat = true;
                // A servisdisiDurum of 3 first asks whether to take the unit back into service;
                // both answers then lead to showCompleteDialog.
                if (this.servisdisiDurum == 3) {
                    showServiceDialog();
                } else {
                    // A scan is demanded only with scanning enabled and a device id different from
                    // the compared literal. Even then it is skipped once an IslemSure row of this
                    // result already holds a closing barcode.
                    if (!mCihazImei.contentEquals("000000000000000") && this.barkodOkuma == 1) {
                        if (!hasKapatBarkod())

                            openScanner();
                        else
                            showCompleteDialog();
                    } else {
                        showCompleteDialog();
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Barkod okuyucu istek kodu
        if (requestCode == 195543262) {
            // A cancelled scan leaves all state as it was.
            if (resultCode != Activity.RESULT_CANCELED) {
                ScanResult scanningResult = BarcodeScanner.parseActivityResult(requestCode, resultCode, data);
                String barkodNo = scanningResult.getContents();
                if (scanningResult != null) {

                    // validateBarcode returns the matched BarkodID, -9 when the facility has
                    // barcodes but none match, or 0 when the facility has none. On a match it has
                    // already opened an interval and logged the scan.
                    int itemId = validateBarcode(barkodNo);

                    if (itemId > 0) {
                        if (mEmirKapat) {
                            // The scanned barcode becomes the closing barcode, and the exit time
                            // is taken now, at the scan, not when the dialog is confirmed.
                            kapatanBarkodID = itemId;
                            mCikisSaati = DateUtil.now("yyyy-MM-dd HH:mm:ss");
                            showCompleteDialog();

                        } else {
                            // When starting, validateBarcode has just opened the interval, so the
                            // flow moves on to Operasyon.
                            Intent extras = new Intent(mContext,
                                    Operasyon.class);
                            startActivityForResult(extras,
                                    islemeBaslaInt);
                        }
                    } else {
                        if (itemId == -9) {
                            // Shows the scanned number next to barkodNolar, the list
                            // validateBarcode built from the facility's barcodes.
                            MessageUtil.showAlert(getString(R.string.BarkodYetkisizAciklama)
                                    + "\n\n" + getString(R.string.OkutulanBarkodNo) + barkodNo
                                    + "\n" + getString(R.string.OkutulmasiGerekenBarkodNo) + barkodNolar, mContext);
                        } else if (itemId == 0) {
                            MessageUtil.showAlert(getString(R.string.TesiseAitBarkodBilgisiBulunmamaktadir), mContext);
                        }
                    }
                }
            }
        } else if (requestCode == islemeBaslaInt) {
            //Operasyon ekranından dönen imzayı al.
            if (resultCode == RESULT_OK) {

                // The signature extra is read only on RESULT_OK; otherwise imza keeps its previous
                // value.
                imza = data.getStringExtra("imza");
            }
            System.out.println("IMZAA:" + imza);
        }
    }

    // Barkod okuyucuyu başlatır.
    final void openScanner() {

        // The result is read in onActivityResult through BarcodeScanner.parseActivityResult.
        BarcodeScanner.initiateScan(EmirAyrinti.this);

    }

    // Sunucuya gönderilecek JSON paketini hazırlayıp GidenJSON tablosuna kaydeder.
    protected void saveJsonPackage() {
        JSONObject toSend = new JSONObject();
        JSONArray subItem = new JSONArray();
        try {
            String _tblName = "";
            _tblName = ((AppSession.getEmirTip().contentEquals("B")) || (AppSession.getEmirTip().contentEquals("I"))) ? "ikazemir" : ((AppSession.getEmirTip().contentEquals("A")) ? "arzbkm" : _tblName);
            JSONArray SendJson = new JSONArray();

            //Merkezi server database işleri
            toSend.put("EmirID", AppSession.getEmirId());
            toSend.put("EmirTip", AppSession.getEmirTip());
            toSend.put("Tablo", _tblName);
            // The facility name followed by the fixed marker "#hataMudahale#".
            toSend.put("HataMsg", AppSession.getTesisAdi(mContext) + "#hataMudahale#");
            //Bakım
            if (bakimCheckBox.isChecked()) {
                // Only a checked bakim box adds the bakim record and the kriter-creation call,
                // both keyed by bakimId.
                JSONArray ikazemir_B = buildBakimJson();
                toSend.put("01-ikazemir-" + "B" + "-" + bakimId, ikazemir_B);
                JSONArray bakimkriter_kontrol_OLUSTUR = buildBakimKriterJson();
                toSend.put("02-bakimkriter_kontrol OLUSTUR" + "-" + "B" + "-" + bakimId, bakimkriter_kontrol_OLUSTUR);
            }

            //Ariza Bildirim
            if (arizaCheckBox.isChecked()) {
                JSONArray ArzBkm_A = buildArizaJson();
                toSend.put("03-ArzBkm-" + "A" + "-" + ariId, ArzBkm_A);
            }

            //IsEmir
            if (isEmriCheckBox.isChecked()) {
                JSONArray IsEmir_I = buildIsEmirJson();
                toSend.put("04-ikazemir-" + "I" + "-" + emrId, IsEmir_I);
            }

            //Takılan Malzeme
            JSONArray jsonGidenTakilanMlz = buildTakilanMalzemeJson();
            // JSONArray.isNull(0) is true for an empty array, so sections with no rows are left
            // out of the package.
            if (!jsonGidenTakilanMlz.isNull(0)) {
                toSend.put("05-arzbkm_detay-TakilanMalzeme-" + AppSession.getEmirTip() + "-" + AppSession.getEmirId(), jsonGidenTakilanMlz);
            }
            //Parcasız Müdahele Yapılan Yerler
            JSONArray jsonParcaSizMudahele = buildParcasizMudahaleJson();
            if (!jsonParcaSizMudahele.isNull(0)) {
                toSend.put("06-arzbkm_detay-ParcasizMudahale-" + AppSession.getEmirTip() + "-" + AppSession.getEmirId(), jsonParcaSizMudahele);
            }

            JSONArray jsonBakimKontrolKriter = buildBakimKontrolKriterJson();
            if (!jsonBakimKontrolKriter.isNull(0)) {
                toSend.put("07-bakimkriter_kontrol-" + "BakimKriterKontrol-" + AppSession.getEmirTip() + "-" + AppSession.getEmirId(), jsonBakimKontrolKriter);
            }

            //arzbkm_islemsure INSERT
            JSONArray jsonIslemSure = buildIslemSureJson();
            // buildIslemSureJson yields at most one statement, for the newest interval.
            if (!jsonIslemSure.isNull(0)) {
                toSend.put("08-arzbkm_islemsure-" + "IslemSure" + AppSession.getEmirTip() + "-" + AppSession.getEmirId(), jsonIslemSure);
            }
            // buildSetArzBkmIdJson always returns one statement, so key 09 is present in every
            // package.
            JSONArray jsonSet_ArzBkmId = buildSetArzBkmIdJson();
            if (!jsonSet_ArzBkmId.isNull(0)) {
                toSend.put("09-arzbkm_islemsure-" + "SetArzBkmId" + AppSession.getEmirTip() + "-" + AppSession.getEmirId(), jsonSet_ArzBkmId);
            }
            SendJson.put(toSend);

            // A fresh helper is opened for the write and closed at the end of this block.
            DatabaseHelper db = new DatabaseHelper(this);
            SQLiteDatabase sql = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("JsonText", SendJson.toString());
            values.put("Ok", false);
            sql.insert("GidenJSON", null, values);

            values = new ContentValues();
            values.put("BilgileriGonder", 1);
            // Marks only the current result row as handed over.
            sql.update("GidenSonuc", values, "GidSnc_ID = " + gidenSonucId, null);

            sql.close();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //İşlem sürelerinin hesaplanması için.
    protected void finalizeGidenSonuc() {
        // Links the checked orders to the result, then condenses all intervals into one span on
        // GidenSonuc, then shows the success dialog. It is meant to run right after
        // closeIslemSure.
        SQLiteDatabase sql = dbHelper.getWritableDatabase();

        // Each checked box points its ArzBkmEmr row at gidenSonucId, so several order types can
        // share one result.
        if (arizaCheckBox.isChecked()) {
            ContentValues values = new ContentValues();
            values.put("GidSnc_ID", gidenSonucId);
            sql.update("ArzBkmEmr", values, "EmirTip= 'A' AND EmirID= "
                    + ariId, null);
        }

        if (bakimCheckBox.isChecked()) {
            ContentValues values = new ContentValues();
            values.put("GidSnc_ID", gidenSonucId);
            sql.update("ArzBkmEmr", values, "EmirTip= 'B' AND EmirID= "
                    + bakimId, null);
        }

        if (isEmriCheckBox.isChecked()) {
            ContentValues values = new ContentValues();
            values.put("GidSnc_ID", gidenSonucId);
            sql.update("ArzBkmEmr", values, "EmirTip= 'I' AND EmirID= "
                    + emrId, null);
        }

        // Takes the earliest start and the latest end over all intervals of this result. Because
        // the times sort as text, an unclosed row's '0000-00-00 00:00:00' loses to any real end
        // time. Intervals 09:00–09:40 and 10:10–11:00 give 09:00 and 11:00, so the gap lies inside
        // the span.
        Cursor trCursor = sql.rawQuery(
                " SELECT min(a.[BaslamaSaat]) AS MinSaat, " +
                        "max(a.[BitisSaat]) AS MaxSaat " +
                        " FROM IslemSure a " +
                        " WHERE a.[GidSnc_ID] = " + AppSession.getGidenSonucId(mContext), null);
        String baslamaSaat = null;
        String bitisSaat = null;
        // An aggregate without GROUP BY returns exactly one row, with nulls when there are no
        // intervals, and those nulls are then written to GidenSonuc.
        while (trCursor.moveToNext()) {
            baslamaSaat = trCursor.getString(trCursor.getColumnIndex("MinSaat"));
            bitisSaat = trCursor.getString(trCursor.getColumnIndex("MaxSaat"));
        }

        //Sonuc Set Section
        trCursor.close();
        ContentValues values = new ContentValues();
        // These values replace the BaslamaSaat and BitisSaat that closeIslemSure wrote moments
        // earlier.
        values.put("BaslamaSaat", baslamaSaat);
        values.put("BitisSaat", bitisSaat);
        values.put("ServiseAl", servISEAl);
        sql.update("GidenSonuc", values, "GidSnc_ID = " + gidenSonucId, null);

        sql.close();


        // The package itself is stored only when the user confirms this dialog.
        showSuccessDialog();
    }

    //Bakım için uyarı mesajı.
    public void showBakimError() {
        // The three warnings differ only in their message. OK just closes the dialog, and the
        // caller goes on regardless.
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(mContext);
        alertUyari.setTitle(R.string.Uyari);
        alertUyari.setMessage(R.string.EmirAyrinti_BkmHata);
        alertUyari.setPositiveButton(getString(R.string.Tamam), null);
        alertUyari.create();
        alertUyari.show();
    }

    //Ariza için uyarı mesajı.
    public void showArizaError() {
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(mContext);
        alertUyari.setTitle(R.string.Uyari);
        alertUyari.setMessage(R.string.EmirAyrinti_ArzHata);
        alertUyari.setPositiveButton(getString(R.string.Tamam), null);
        alertUyari.create();
        alertUyari.show();
    }

    //İş Emri için uyarı mesajı.
    public void showIsEmriError() {
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(mContext);
        alertUyari.setTitle(R.string.Uyari);
        alertUyari.setMessage(R.string.EmirAyrinti_IsEmriHata);
        alertUyari.setPositiveButton(getString(R.string.Tamam), null);
        alertUyari.create();
        alertUyari.show();
    }

    //Eleman tablete yeni daha kurulmuş ise imei numarası henüz xxxxx formadadır.
    //tablet imei değeri doğru ise işleme devam edilebilir.
    protected void startOperasyonFlow() {
        // Holds the number of open intervals, meaning rows with a start time and the zero end
        // time, as counted by updateStartButtonText.
        int opened = 0;
        //Barkod okuma açıksa: açık işlem yoksa barkod okut, varsa operasyona geç.

        if (!AppSession.getCihazImei(mContext).contentEquals("000000000000000") && barkodOkuma == 1) {

            // With scanning in use and no open interval, the scan opens one through
            // validateBarcode. An open interval skips the scan and resumes in Operasyon.
            opened = updateStartButtonText();
            if (opened == 0) {
                openScanner();
            } else if (opened > 0) {
                Intent extras = new Intent(mContext, Operasyon.class);
                startActivityForResult(extras, islemeBaslaInt);
            }
        } else {
            //Barkod okuma kapalıysa ya da imei geçersizse doğrudan başlat.
            sendEmirBaslamaSms();

            // Without scanning, an interval is opened only if none is open, and Operasyon starts
            // in either case. Example: a second press with an interval still open only relabels
            // the button and relaunches Operasyon.
            opened = updateStartButtonText();
            if (opened == 0)
                insertIslemSure(0);

            Intent extras = new Intent(mContext, Operasyon.class);
            startActivityForResult(extras, islemeBaslaInt);
        }

    }

    //Bir takım kontroller sonrasında operasyon akışına dahil etmek için.
    private void checkMonthAndStart() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 to match bkmAy.
        int month = cal.get(Calendar.MONTH) + 1;
        // Only bakim orders are checked. Example: bkmAy 5 pressed in July (month 7) asks for
        // confirmation; Evet continues and Hayir does nothing.
        if (AppSession.getEmirTip().contentEquals("B") && bkmAy != month) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.OnayVeriniz));
            alert.setMessage(getString(R.string.BuBakimFarkliBirAyaAittir));
            alert.setPositiveButton(getString(R.string.Evet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startOperasyonFlow();
                }
            });
            alert.setNegativeButton(getString(R.string.Hayir), null);
            alert.show();
        } else
            startOperasyonFlow();

    }

    //Barkodun kontrolu için kullanılan metod.
    private int validateBarcode(String barkod) {
        // The first query collects the facility's barcodes for barkodNolar and for the count that
        // separates the 0 result; the second looks for the scanned number with a bound argument.
        int id = -1;
        int tip = -1;
        barkodNolar = "";

        SQLiteDatabase sql = new DatabaseHelper(mContext).getReadableDatabase();

        Cursor values = sql
                .rawQuery(
                        "SELECT a.[BarkodID], a.[BarkodTipi], a.[BarkodNo] FROM TesisBarkod a WHERE a.[TesisID] = "
                                + AppSession.getTesisId(mContext), null);
        while (values.moveToNext()) {
            String barkodNo = values.getString(values.getColumnIndex("BarkodNo"));
            if (barkodNolar != "") {
                barkodNolar += ",";
            }

            barkodNolar += barkodNo;

        }

        Cursor barkodCursor = sql
                .rawQuery(
                        "SELECT a.[BarkodID], a.[BarkodTipi] FROM TesisBarkod a WHERE a.[TesisID] = "
                                + AppSession.getTesisId(mContext) + " AND a.[BarkodNo] = ?",
                        new String[]{String.valueOf(barkod)});
        // If several rows share the number, the last row read supplies the type and id.
        while (barkodCursor.moveToNext()) {
            tip = barkodCursor.getInt(barkodCursor.getColumnIndex("BarkodTipi"));
            id = barkodCursor.getInt(barkodCursor.getColumnIndex("BarkodID"));
        }


        if (values.getCount() != 0) {

            if (barkodCursor.getCount() > 0) {
                //Ariza ,Bakım , IsEmri İşlemini Baslat

                sendEmirBaslamaSms();
                // When starting, an interval is always opened. When finishing, one is opened only
                // if none is open, so closeIslemSure always has an interval to close: a closing
                // scan with nothing open records a start and an end on the same barcode.
                if (!mEmirKapat || updateStartButtonText() == 0)
                    insertIslemSure(id);
                AppSession.setBarkodTipi(tip);

                // Records every accepted scan against the current result and facility with the
                // current time.
                ContentValues cv2 = new ContentValues();
                cv2.put("GidSnc_ID", AppSession.getGidenSonucId(mContext));
                cv2.put("BarkodNo", barkod);
                cv2.put("TesisID", tesisId);
                cv2.put("TarihSaat", DateUtil.now("yyyy-MM-dd HH:mm:ss"));
                sql.insert("BakimGrubuKontrol", null, cv2);

            } else {
                id = -9;
            }
        } else {
            id = 0;
        }


        sql.close();
        values.close();
        barkodCursor.close();

        return id;
    }

    //GidenSonuc tablosuna yeni kayıt ekler.
    private long insertGidenSonuc(String emirTip, int emirId) {
        SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("EmirTip", emirTip);
        cv.put("EmirID", emirId);
        cv.put("TesisID", tesisId);
        long id = db.insert("GidenSonuc", null, cv);
        db.close();
        return id;
    }

    //Açık işlem yoksa işleme başlama zamanını sunucuya gönderir.
    private void sendWorkStartTime(int barkodId) {

        // Nothing is sent while an interval of this result is open. insertIslemSure calls this
        // before adding its row, so the check sees the state before the new interval.
        String sql = "SELECT * FROM IslemSure s WHERE s.GidSnc_ID= "
                + gidenSonucId
                + " AND s.[BaslamaSaat] > '0000-00-00 00:00:00' " +
                " AND ( s.[BitisSaat] = '0000-00-00 00:00:00' )";
        Log.w("EmirAyrinti>IslemeBaslaZamaniGonder>sql= ", sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);
        if (data.getCount() == 0) //Açık (bitiş saati olmayan) işlem yoksa gönder.
        {

            int emirId = 0;
            // The order id follows the session type. Any other type gives -9, and then no
            // statement is sent.
            if (AppSession.getEmirTip().contentEquals("A")) {
                emirId = ariId;
            } else if (AppSession.getEmirTip().contentEquals("B")) {
                emirId = bakimId;
            } else if (AppSession.getEmirTip().contentEquals("I")) {
                emirId = emrId;
            } else {
                emirId = -9;
            }

            if (emirId != -9) {
                DatabaseHelper db2 = new DatabaseHelper(mContext);
                // Start notice carrying the device id, facility, personnel, current time and
                // starting barcode. The second statement names the same order type and id for the
                // server-side check.
                String sqlx = "CALL "
                        + AppSession.getSchemaAdi(mContext)
                        + ".mbl64_gonder_arzbkm_islemsure_ekle('64','0', "
                        + "'"
                        + AppSession.getCihazImei(mContext)
                        + "','"
                        + AppSession.getTesisId(mContext)
                        + "','"
                        + AppSession.getPersonelId(mContext)
                        + "','0', '"
                        + DateUtil.now("yyyy-MM-dd HH:mm:ss")
                        + "','"
                        + ""
                        + "','"
                        + barkodId
                        + "','"
                        + ""
                        + "','2', '"
                        + AppSession.getEmirTip()
                        + "', '"
                        + emirId
                        + "','"
                        + "" + "'" + ")";
                String sqlx2 = "CALL "
                        + AppSession.getSchemaAdi(mContext)
                        + ".mbl64_islemsure_setarzbkmid_kontrol('64', '"
                        + emirId
                        + "', '"
                        + AppSession.getEmirTip()
                        + "')";
                Log.w("EmirAyrinti>IslemeBaslaZamaniGonder>SQL=", sqlx);

                db2.sendRemoteQuery("J", "-1", null, "OK",
                        AppSession.getCihazImei(mContext), sqlx);
                db2.sendRemoteQuery("J", "-1", null, "OK",
                        AppSession.getCihazImei(mContext), sqlx2);
            }
        }
        data.close();
        db.close();
    }

    //ArzBkmEmr tablosunda emrin GidSnc_ID alanını günceller.
    private void updateArzBkmEmr(long itemId, String emrTip, int emirId) {
        ContentValues cv2 = new ContentValues();
        SQLiteDatabase sql = new DatabaseHelper(mContext).getWritableDatabase();
        cv2.put("GidSnc_ID", itemId);

        // itemId is either the current gidenSonucId or -1 to detach; the row is found by order
        // type and id, not by result.
        sql.update("ArzBkmEmr", cv2, "EmirTip = '" + emrTip + "' AND EmirID = " + emirId, null);
        sql.close();

    }

    //İşlem sürelerine giriş yapılması gereken metod.
    private void insertIslemSure(int barkodId) {
        // The start notice runs first so that its open-interval check does not see the row
        // inserted below.
        sendWorkStartTime(barkodId);
        ContentValues cv = new ContentValues();
        SQLiteDatabase sql = dbHelper.getWritableDatabase();
        cv.put("GidSnc_ID", AppSession.getGidenSonucId(mContext));
        // Only the start time and starting barcode are written. The open-interval queries then
        // match the row while its BitisSaat equals '0000-00-00 00:00:00'.
        cv.put("BaslamaSaat", DateUtil.now("yyyy-MM-dd HH:mm:ss"));
        cv.put("BaslatBarkodID", barkodId);
        sql.insert("IslemSure", null, cv);


        sql.close();
    }

    //Giden sonuc tablosunun oluşturulması ve güncelleştirilmesi için metod.
    private void saveGidenSonuc(String emirTip, int emirId) {
        SQLiteDatabase sql = new DatabaseHelper(mContext).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("EmirTip", emirTip);
        cv.put("EmirID", emirId);

        // Updates the current result row in place. If no row matches, for instance while
        // gidenSonucId is still 0, a new row is inserted and its id adopted. AppSession is updated
        // only for a successful insert, yet the field takes -1 even when the insert fails.
        int result = sql.update("GidenSonuc", cv, "GidSnc_ID = "
                + gidenSonucId, null);
        if (result == 0) {
            long id = insertGidenSonuc(emirTip, emirId);
            gidenSonucId = (int) id;
            if (id != -1)
                AppSession.setGidenSonucId(gidenSonucId, mContext);
        }

        sql.close();
    }

    //İşlem sürelerinin sonlandırılması için metod
    final void closeIslemSure(int barkodId) {
        int id = 0;

        // A closing scan has already set the exit time; without one, the close happens at the
        // current time.
        if (mCikisSaati == null || mCikisSaati.isEmpty()) {
            mCikisSaati = DateUtil.now("yyyy-MM-dd HH:mm:ss");
        }

        String sql = "SELECT * FROM IslemSure s WHERE s.GidSnc_ID= "
                + gidenSonucId + " " +
                "AND s.[BaslamaSaat] > '0000-00-00 00:00:00'  " +
                "AND ( s.[BitisSaat] = '0000-00-00 00:00:00' )";
        Log.w("EmirAyrinti>IslemSureKapat>sql= ", sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);
        // With more than one open interval, only the last one read is closed.
        while (data.moveToNext()) {
            id = data.getInt(data
                    .getColumnIndex("IslemSure_ID"));
        }


        if (data.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("BitisSaat", mCikisSaati);
            cv.put("KapatBarkodID", barkodId);

            SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
            writeDb.update("IslemSure", cv, "IslemSure_ID = "
                    + id, null);

            ContentValues cv2 = new ContentValues();
            // GidenSonuc gets a null start and the current time as its end; finalizeGidenSonuc
            // then overwrites both with the span of all intervals.
            cv2.put("BaslamaSaat", (String) null);
            cv2.put("BitisSaat", DateUtil.now("yyyy-MM-dd HH:mm:ss"));
            writeDb.update("GidenSonuc", cv2, "GidSnc_ID = "
                    + AppSession.getGidenSonucId(mContext), null);

            writeDb.close();
        }
        db.close();
        data.close();
    }

    final void showCompleteDialog() {
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(this);
        alertUyari.setTitle(getString(R.string.OnayVeriniz));
        alertUyari.setMessage(getString(R.string.IsemriTamamlansinmi));
        alertUyari.setPositiveButton(
                getString(R.string.BilgileriGonder),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The close must come before finalizeGidenSonuc so that the just-closed
                        // interval counts in its latest end time.
                        closeIslemSure(kapatanBarkodID);
                        finalizeGidenSonuc();
                    }
                });
        alertUyari.setNegativeButton(getString(R.string.Hayir), null);

        alertUyari.show();
    }

    /**
     * Both buttons continue to showCompleteDialog; they differ only in the servISEAl value later
     * written to GidenSonuc.
     */
    private void showServiceDialog() {
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(this);
        alertUyari.setTitle(getString(R.string.OnayVeriniz));
        alertUyari.setMessage(getString(R.string.ServisDisiDevreyeAlSor));
        alertUyari.setPositiveButton(
                getString(R.string.ServiseAl),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        servISEAl = 1;
                        showCompleteDialog();
                    }
                });
        alertUyari.setNegativeButton(
                getString(R.string.ServiseAlma),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        servISEAl = 0;
                        showCompleteDialog();

                    }
                });

        alertUyari.show();
    }

    //İşlem süresine göre takip json oluşturmak için metod.
    private JSONArray buildIslemSureJson() {
        JSONArray jsonArray = new JSONArray();
        // Takes only the newest interval of the result (highest IslemSure_ID) together with the
        // order type, id and facility of its GidenSonuc row.
        String sql = "SELECT i.*, gs.TesisID, gs.EmirID, gs.EmirTip " +
                "FROM IslemSure i " +
                "LEFT JOIN [GidenSonuc] gs ON gs.[GidSnc_ID] = i.[GidSnc_ID]" +
                "WHERE i.GidSnc_ID= " + AppSession.getGidenSonucId(mContext) + " ORDER BY i.IslemSure_ID DESC LIMIT 1";
        Log.w("Ayrintilar21>TakilanMalzemeJSON>sql= ", sql);
        //Open the database
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);
        while (data.moveToNext()) {
            String arzBkmId = "#arzbkmid#";
            String TesisID = data.getString(data.getColumnIndex("TesisID"));

            String BitisSaat = data.getString(data
                    .getColumnIndex("BitisSaat"));

            String BaslatBarkodID = data.getString(data
                    .getColumnIndex("BaslatBarkodID"));
            String KapatBarkodID = data.getString(data
                    .getColumnIndex("KapatBarkodID"));
            String EmirTip = data.getString(data
                    .getColumnIndex("EmirTip"));
            String EmirID = data.getString(data
                    .getColumnIndex("EmirID"));
            // Sends the newest interval's BitisSaat with its starting and closing barcodes. The
            // result placeholder stays as the literal token #arzbkmid#.
            jsonArray
                    .put("CALL "
                            + mSchemaAdi
                            + ".mbl64_gonder_arzbkm_islemsure_ekle('64','"
                            + arzBkmId
                            + "','"
                            + AppSession.getCihazImei(mContext)
                            + "','"
                            + TesisID
                            + "','"
                            + AppSession.getPersonelId(mContext)
                            + "','0','"
                            + BitisSaat
                            + "','','"
                            + BaslatBarkodID
                            + "','"
                            + KapatBarkodID + "','5','" + EmirTip + "','" + EmirID + "','" + "" + "')");
            Log.w("EmirAyrinti>IslemSureJSON>jarray=", jsonArray.toString());

        }
        db.close();
        data.close();
        return jsonArray;
    }

    /**
     * Always produces exactly one statement, built from the session order id and type plus the
     * #arzbkmid# token.
     */
    private JSONArray buildSetArzBkmIdJson() {
        JSONArray jsonArray = new JSONArray();
        jsonArray
                .put("CALL "
                        + mSchemaAdi
                        + ".mbl64_islemsure_setarzbkmid('64', '" + AppSession.getEmirId() + "', '" + AppSession.getEmirTip() + "', '" + "#arzbkmid#" + "')");

        Log.w("EmirAyrinti>SetArzBkmIdJSON>jarray=", jsonArray.toString());
        return jsonArray;
    }

    //Ariza takip json oluşturmak için metod.
    private JSONArray buildArizaJson() {
        JSONArray jsonArray = new JSONArray();
        // The parts summary is built before the query and is placed unchanged into every statement
        // below.
        String malzemeBildirim = buildTakilanMalzemeSummary();
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase sql = db.getReadableDatabase();

        // The inner join needs the session order to exist in vw_TumEmirler, otherwise no statement
        // is produced. The left join brings EmirID from the ArzBkmEmr A row that points at this
        // result.
        String sql_bkm = " SELECT gs.[GidSnc_ID] AS GidSnc_ID, " +
                "ab.[EmirID] AS EmirID,  " +
                "gs.[BaslamaSaat] AS BaslamaSaat, " +
                "gs.[BitisSaat] AS BitisSaat, " +
                "gs.[SonucID] AS SonucID,  " +
                "gs.[PersonelGorus] AS PersonelGorus, " +
                "gs.[TeslimAlan] AS TeslimAlan, " +
                "gs.[ServiseAl] AS ServiseAl  " +
                "FROM GidenSonuc gs   " +
                "INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + AppSession.getEmirTip() + "' AND vt.[EmirID] = " + AppSession.getEmirId() + " )  " +
                "LEFT JOIN ArzBkmEmr ab ON (ab.[GidSnc_ID] = gs.[GidSnc_ID]  " +
                "AND ab.[EmirTip]='A')  " +
                "WHERE gs.GidSnc_ID = " + AppSession.getGidenSonucId(mContext);

        String results = "";
        String bildirim = "EmirID: ";
        Cursor data = sql.rawQuery(sql_bkm, null);
        Log.w("EmirAyrinti>ArizaJson>sql= ", sql_bkm);
        while (data.moveToNext()) {

            String basSaat = data.getString(data.getColumnIndex("BaslamaSaat"));
            String bitSaat = data.getString(data.getColumnIndex("BitisSaat"));
            String sonucId = data.getString(data.getColumnIndex("SonucID"));
            String teslimAlan = data.getString(data.getColumnIndex("TeslimAlan"));
            teslimAlan = sqlText(teslimAlan);
            String perGrs = data.getString(data.getColumnIndex("PersonelGorus"));
            perGrs = sqlText(perGrs);

            int servisAlma = data.getInt(data.getColumnIndex("ServiseAl"));

            String emirId = data.getString(data.getColumnIndex("EmirID"));
            bildirim += emirId;
            // With a bakim also checked, the staff note is replaced by the fixed
            // arizabakimilegiderildi text.
            if (!bakimCheckBox.isChecked()) {
                perGrs = data.getString(data
                        .getColumnIndex("PersonelGorus"));
                perGrs = sqlText(perGrs);
            } else {
                perGrs = sqlText(getString(R.string.arizabakimilegiderildi));
            }
            // Each text value goes through sqlText so that quotes and backslashes cannot end the
            // quoted arguments early.
            results = "SELECT " + mSchemaAdi + ".mbl716_gonder_arzbkm" + "('" + "64" + "','" + sqlText(emirId) + "','" + "-1"
                    + "','" + sqlText(basSaat) + "','" + sqlText(bitSaat) + "','" + sqlText(sonucId)
                    + "','" + sqlText(malzemeBildirim) + "','" + perGrs + "','" + teslimAlan + "','" + servisAlma + "') AS id";
            jsonArray.put(results);

        }
        sql.close();
        data.close();

        Log.v("EmirAyrinti>ArizaJSON>JSON=", jsonArray.toString() + "\n" + bildirim);
        return jsonArray;
    }

    //Takılan malzeme ve parçasız müdahalelerin özet metnini oluşturur.
    private String buildTakilanMalzemeSummary() {
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase sql = db.getReadableDatabase();
        String results = "";

        Cursor data;
        // Parts are grouped by name, with the total quantity and unit and the dash-joined install
        // places; parcasiz entries are grouped by Mudahale with no unit.
        String stokString = "SELECT m.StokAd, CASE \tWHEN m.TakilanYer > '' THEN '[' || GROUP_CONCAT(m.TakilanYer, '-') || ']' \tELSE ''" +
                " END AS TakilanYer," +
                " '(' || SUM(m.Adet) || ' '  || s.Birim || ')' AS Birim" +
                " FROM GidenTakilanMlz m" +
                " LEFT JOIN Stok s ON s.StokID = m.StokID" +
                " WHERE m.GidSnc_ID = " + AppSession.getGidenSonucId(mContext) +
                " GROUP BY m.StokAd" +
                " UNION ALL" +
                " SELECT p.Mudahale AS StokAd, CASE" +
                " WHEN p.TakilanYer > '' THEN '[' || GROUP_CONCAT(p.TakilanYer, '-') || ']'" +
                " ELSE ''" +
                " END AS TakilanYer," +
                " '' AS Birim" +
                " FROM GidenParcasizMdhl p" +
                " WHERE p.GidSnc_ID = " + AppSession.getGidenSonucId(mContext) +
                " GROUP BY p.Mudahale";

        data = sql.rawQuery(stokString, null);
        while (data.moveToNext()) {
            String StokAd = data.getString(data
                    .getColumnIndex("StokAd"));
            String takilanYer = data.getString(data
                    .getColumnIndex("TakilanYer"));

            String StokBirim = data.getString(data.getColumnIndex("Birim"));

            // Entries are joined with " + ". Two Filtre rows of 1 and 2 Adet at Sol and Sag plus a
            // Temizlik entry give "Filtre (3 Adet) [Sol-Sag] + Temizlik  ", and trim removes the
            // trailing spaces.
            if (results == "")
                results = StokAd + " " + StokBirim + " " + takilanYer;
            else
                results += " + " + StokAd + " " + StokBirim + " "
                        + takilanYer;

        }
        data.close();
        sql.close();

        return results.trim();
    }

    //Bakım takip formu oluşturmak için metod.
    private JSONArray buildBakimJson() {
        // If the query returns no row, result stays null and the array still gets that single null
        // element.
        String result = null;
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase sql = dbHelper.getReadableDatabase();

        // Joins the result to the session order's view row for the facility and month, and to
        // Sonuc for the result text.
        String sql_bkm = " SELECT vt.[GidSnc_ID] AS GidSnc_ID, " +
                "vt.[TesisID] AS TesisID, " +
                "vt.[TesisAdi] AS TesisAdi," +
                " vt.[Ay] AS BakimAy," +
                " vt.[Yil] AS BakimYil,  " +
                "  gs.[BaslamaSaat] AS BaslamaSaat," +
                " gs.[BitisSaat] AS BitisSaat," +
                " gs.[SonucID] AS SonucID,  " +
                "  s.[Sonuc] AS Sonuc," +
                " gs.[PersonelGorus] AS PersonelGorus," +
                " gs.[TeslimAlan] AS TeslimAlan, " +
                "gs.[ServiseAl] AS ServiseAl" +
                "  FROM GidenSonuc gs  " +
                "INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + AppSession.getEmirTip() + "' AND vt.[EmirID] = " + AppSession.getEmirId() + " )  " +
                "LEFT JOIN Sonuc s ON s.[SonucID] = gs.[SonucID]  " +
                "WHERE gs.GidSnc_ID =" + AppSession.getGidenSonucId(mContext);

        Log.w("EmirAyrinti>BakimJSON>sql = ", sql_bkm);
        Cursor data = sql.rawQuery(sql_bkm, null);

        while (data.moveToNext()) {
            String TesisID = data.getString(data
                    .getColumnIndex("TesisID"));
            String DevIDs = String.valueOf(AppSession.getPersonelId(mContext));

            String AL = data.getString(data
                    .getColumnIndex("BaslamaSaat"));

            String SL = data.getString(data
                    .getColumnIndex("BitisSaat"));

            String ID = data.getString(data
                    .getColumnIndex("SonucID"));

            String Sonuc = data.getString(data.getColumnIndex("Sonuc"));

            String Ay = data.getString(data.getColumnIndex("BakimAy"));
            // The period text comes from AppSession.getBakimDonemi for the view's month.
            String Sene = AppSession.getBakimDonemi(Integer.valueOf(Ay));

            String PersonelNot = data.getString(data
                    .getColumnIndex("PersonelGorus"));
            // Ters bölü ve tek tırnakların önüne ters bölü ekle
            StringBuilder sb2 = new StringBuilder(sqlText(PersonelNot));

            String TeslimAlan = data.getString(data.getColumnIndex("TeslimAlan"));
            TeslimAlan = sqlText(TeslimAlan);

            String Servis = data.getString(data
                    .getColumnIndex("ServiseAl"));

            // The start time AL fills two argument slots. The numeric and 'BKM' literals are
            // passed unchanged, and only the last row read is kept.
            result = "SELECT "
                    + AppSession.getSchemaAdi(mContext) +
                    ".arzbkm_bakim_iu("
                    + "'0'," +
                    "'-1'," +
                    "'"
                    + AL
                    + "'," +
                    "'"
                    + TesisID
                    + "'," +
                    "'"
                    + DevIDs
                    + "'," +
                    "'"
                    + AL
                    + "'," +
                    "'"
                    + SL
                    + "'," +
                    "'"
                    + sqlText(ID)
                    + "'," +
                    "'"
                    + sqlText(Sonuc)
                    + "'," +
                    "'"
                    + Ay
                    + "'," +
                    "'"
                    + sb2
                    + "'," +
                    "'"
                    + TeslimAlan
                    + "'," +
                    "'" + 1 + "'," +
                    "'" + 3 + "',"
                    + "'BKM',"     //Bakim
                    + "'"
                    + Sene
                    + "',"
                    + "'18',"
                    + "'" + Servis
                    + "'" + ")" + " as id";
        }
        jsonArray.put(result);
        sql.close();
        data.close();
        return jsonArray;
    }

    //Bakım kriterlerinin oluşturulması için json hazırlayan metod.
    private JSONArray buildBakimKriterJson() {
        JSONArray jsonArray = new JSONArray();

        SQLiteDatabase sql = dbHelper.getReadableDatabase();

        // Unlike the other builders, this one joins the view on GidSnc_ID rather than on the
        // session order type and id.
        String sqlData = " SELECT gs.[TesisID] AS TesisID, " +
                "vt.[Ay] AS BakimAy, " +
                "vt.[Yil] AS BakimYil  " +
                "FROM GidenSonuc gs  " +
                "INNER JOIN vw_TumEmirler vt ON gs.[GidSnc_ID] = vt.[GidSnc_ID]  " +
                "WHERE gs.GidSnc_ID = " + AppSession.getGidenSonucId(mContext);

        Log.w("EmirAyrinti>BakimKriterOluştur>sql = ", sqlData);

        Cursor data = sql.rawQuery(sqlData, null);
        while (data.moveToNext()) {
            String Ay = data.getString(data
                    .getColumnIndex("BakimAy"));
            String Yil = data.getString(data
                    .getColumnIndex("BakimYil"));
            String TesisID = data.getString(data.getColumnIndex("TesisID"));

            // One creation call per row, with facility, year and month and the #arzbkmid# token.
            jsonArray.put(" SELECT " + AppSession.getSchemaAdi(mContext)
                    + ".mbl64_bakimkriter_olustur('64','#arzbkmid#','" + TesisID
                    + "','" + Yil + "','" + Ay + "') as id");
        }

        sql.close();
        data.close();
        return jsonArray;
    }

    //İş emri takip json oluşturmak için metod.
    private JSONArray buildIsEmirJson() {
        JSONArray jsonArray = new JSONArray();
        // Used only as a test for whether this result has any installed part.
        int sonMalzemeId = getSonTakilanMalzemeId();
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase sql = db.getReadableDatabase();

        String sqlIsEmir = " SELECT vt.[GidSnc_ID] AS GidSnc_ID, " +
                "vt.[TesisID] AS TesisID, " +
                "vt.[TesisAdi] AS TesisAdi, " +
                "vt.[EmirAciklama] AS EmirAciklama,  " +
                "  gs.[BaslamaSaat] AS BaslamaSaat," +
                " gs.[BitisSaat] AS BitisSaat," +
                " gs.[SonucID] AS SonucID,  " +
                "  s.[Sonuc] AS Sonuc," +
                " gs.[PersonelGorus] AS PersonelGorusu," +
                " gs.[TeslimAlan] AS TeslimAlan, " +
                "gs.[ServiseAl] AS ServiseAl" +
                "  FROM GidenSonuc gs  " +
                "INNER JOIN vw_TumEmirler vt ON ( vt.[EmirTip] = '" + AppSession.getEmirTip() + "' AND vt.[EmirID] = " + AppSession.getEmirId() + " )  " +
                "LEFT JOIN Sonuc s ON s.[SonucID] = gs.[SonucID]  " +
                "WHERE gs.GidSnc_ID =" + AppSession.getGidenSonucId(mContext);

        Log.w("EmirAyrinti>IsEmirJSON>sql = ", sqlIsEmir);
        Cursor data = sql.rawQuery(sqlIsEmir, null);
        Log.w("Ayrintilar21>IsEmirJSON>sql =", sqlIsEmir);
        while (data.moveToNext()) {
            String TesisID = data.getString(data.getColumnIndex("TesisID"));
            int DevID = AppSession.getPersonelId(mContext);
            String BaslamaSaat = data.getString(data.getColumnIndex("BaslamaSaat"));
            String BitisSaat = data.getString(data.getColumnIndex("BitisSaat"));
            String SonucID = data.getString(data.getColumnIndex("SonucID"));
            String Sonuc = data.getString(data.getColumnIndex("Sonuc"));
            String EmirAciklama = data.getString(data.getColumnIndex("EmirAciklama"));
            String PersonelGorus = sqlText(data.getString(data.getColumnIndex("PersonelGorusu")));
            int servisAlma = data.getInt(data.getColumnIndex("ServiseAl"));

            String arzBkmId = "#arzbkmid#";
            // For isEmri orders the arzBkmId argument is this fixed text instead of the token.
            if (AppSession.getEmirTip().contentEquals("I")) {
                arzBkmId = "2147483647";
            }

            String query;
            // İş emrinde takılan malzeme varsa emir tamamlama kaydı gönderilir
            if (sonMalzemeId > 0 && AppSession.getEmirTip().contentEquals("I")) {
                query = "SELECT " + mSchemaAdi + ".mbl64_gonder_ikazemir('64','1','" + emrId + "','" + sqlText(TesisID) + "','" + sqlText(BitisSaat)
                        + "','0','VERILEN IS EMRINI TAMAMLA+(" + sqlText(EmirAciklama) + ")','" + DevID + "','0000-00-00','" + sqlText(BaslamaSaat)
                        + "','" + sqlText(BitisSaat) + "','" + sqlText(SonucID) + "','" + sqlText(Sonuc) + "','" + PersonelGorus + "','" + servisAlma + "') as id";
            } else {
                query = "SELECT " + mSchemaAdi + ".mbl64_gonder_ikazemir('64','0','" + emrId + "','" + sqlText(TesisID) + "','" + sqlText(BitisSaat) + "','"
                        + arzBkmId + "','','" + DevID + "','','','','" + sqlText(SonucID) + "','" + sqlText(Sonuc) + "','','" + servisAlma + "') as id";
            }
            Log.w("EmirAyrinti>IsEmirJSON>SQL", query);
            jsonArray.put(query);
        }
        sql.close();
        data.close();
        return jsonArray;
    }

    //Bu sonuç kaydına ait son takılan malzeme kaydının ID'sini döndürür, yoksa 0.
    private int getSonTakilanMalzemeId() {
        int id = 0;
        SQLiteDatabase sql = new DatabaseHelper(this).getReadableDatabase();
        // Returns the TklMlz_ID of the last row read, or 0 when the result has no installed parts.
        Cursor data = sql.rawQuery("SELECT * FROM GidenTakilanMlz a WHERE a.GidSnc_ID = "
                + AppSession.getGidenSonucId(mContext), null);
        while (data.moveToNext()) {
            id = data.getInt(data.getColumnIndex("TklMlz_ID"));
        }
        sql.close();
        data.close();
        return id;
    }

    //Bakım kontrol kriteri sonuçları için json hazırlayan metod.
    private JSONArray buildBakimKontrolKriterJson() {
        JSONArray jsonArray = new JSONArray();
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase sql2 = db.getReadableDatabase();

        // Only criteria with Sonuc 1 or 2 for this result are sent.
        String s = " SELECT kk.*  "
                + "FROM BakimKriterKontrol kk  "
                + "LEFT JOIN GidenSonuc gs ON gs.[GidSnc_ID] = kk.[GidSnc_ID]  "
                + "WHERE ( kk.[Sonuc] = 1 OR kk.[Sonuc] = 2 )  "
                + "AND gs.[GidSnc_ID] = " + AppSession.getGidenSonucId(mContext);

        Log.w("Ayrintilar21>BakimKontrolKriterJSON>sql= ", s);
        Cursor cursor = sql2.rawQuery(s, null);
        while (cursor.moveToNext()) {
            int tesisID1 = cursor.getInt(cursor.getColumnIndex("TesisID"));
            int kriterID = cursor.getInt(cursor.getColumnIndex("KriterID"));
            int kat = cursor.getInt(cursor.getColumnIndex("Kat"));
            int yil = cursor.getInt(cursor.getColumnIndex("Yil"));
            int ay = cursor.getInt(cursor.getColumnIndex("Ay"));
            String sonuc = cursor.getString(cursor.getColumnIndex("Sonuc"));
            String diger = cursor.getString(cursor.getColumnIndex("Diger"));
            // The "--" value is sent as an empty string.
            if (diger.contentEquals("--"))
                diger = "";

            String ilkArzBkmID = cursor.getString(cursor.getColumnIndex("IlkArzBkmID"));
            String perGrs = cursor.getString(cursor.getColumnIndex("SebepAckList"));
            perGrs = sqlText(perGrs);
            String sebepIdList = cursor.getString(cursor.getColumnIndex("SebepIdList"));

            // A missing first id ("0" or empty) becomes the #arzbkmid# token; the second argument
            // is always the token.
            if (ilkArzBkmID.contentEquals("0") || ilkArzBkmID.length() == 0)
                ilkArzBkmID = "#arzbkmid#";

            String content = "SELECT " + mSchemaAdi + ".mbl64_gonder_bakimkriter_kontrol('64','" + "#arzbkmid#" + "','" + tesisID1 + "','" + kriterID + "','" + kat + "','" + yil + "','" + ay + "',"
                    + "'" + sqlText(sonuc) + "','" + sqlText(diger) + "','" + sqlText(ilkArzBkmID) + "','" + sqlText(sebepIdList) + "','" + perGrs + "') AS id";

            Log.v("--------EmirAyrinti>BakimKontrolKriterSonucJSON>SQL:", content);
            jsonArray.put(content);
        }

        sql2.close();
        cursor.close();

        return jsonArray;

    }

    //Takılan malzemelerin json olarak oluşturulması için metod.
    private JSONArray buildTakilanMalzemeJson() {
        JSONArray jsonArray = new JSONArray();
        DatabaseHelper db = new DatabaseHelper(this);
        SQLiteDatabase sql = db.getReadableDatabase();

        // Each installed part is enriched with the result's BitisSaat as its date, the facility's
        // FiyatTipi and the stock unit, VAT and currency.
        String btSString = " SELECT gm.*, gs.[BitisSaat] AS Tarih," +
                " st.[DovizTipi] AS DovizTipi," +
                " st.[Birim] AS StokBirim," +
                " st.[Kdv] AS StokKdv," +
                " t.[FiyatTipi] AS FiyatTipi  " +
                "FROM GidenTakilanMlz gm  " +
                "LEFT JOIN [GidenSonuc] gs ON gs.[GidSnc_ID] = gm.[GidSnc_ID]  " +
                "LEFT JOIN [vw_Tesis] t ON t.[TesisID] = gm.[TesisID]  " +
                "LEFT JOIN [Stok] st ON st.[StokID] = gm.[StokID]" +
                " WHERE gm.[GidSnc_ID] = " + AppSession.getGidenSonucId(mContext);
        Log.w("Ayrintilar21>TakilanMalzemeJSON>sql= ", btSString);

        Cursor data = sql.rawQuery(btSString, null);

        while (data.moveToNext()) {

            String AL = data.getString(data.getColumnIndex("Tarih"));
            String ID = data.getString(data.getColumnIndex("StokID"));
            String CID = data.getString(data.getColumnIndex("StokKod"));
            String MAD = data.getString(data.getColumnIndex("StokAd"));
            MAD = sqlText(MAD);
            String BRM = data.getString(data.getColumnIndex("StokBirim")); // Stok Birimi
            String KDV = data.getString(data.getColumnIndex("StokKdv"));
            String KR = data.getString(data.getColumnIndex("DovizTipi"));//Doviz tip

            String SRN = data.getString(data.getColumnIndex("SeriNo"));
            String TKY = data.getString(data.getColumnIndex("TakilanYer"));
            TKY = sqlText(TKY);

            String FT = data.getString(data.getColumnIndex("FiyatTipi"));//FiyatTipi
            //Tutar
            String TR = data.getString(data.getColumnIndex("BirimFiyat"));
            String MKR = data.getString(data.getColumnIndex("Adet"));//adet
            String TID = data.getString(data.getColumnIndex("TesisID"));
            String GR = data.getString(data.getColumnIndex("Garanti")); //garantidurumu

            // One call per part. MAD and TKY were escaped above, the other values are escaped
            // inline, and one argument slot is left empty.
            String query2 = "SELECT " + mSchemaAdi + ".mbl64_gonder_arzbkm_detay_stok(" +
                    "'" + "64" + "'," +
                    "'" + "#arzbkmid#" + "'," +
                    "'" + sqlText(TID) + "'," +
                    "'" + sqlText(AL) + "'," +
                    "'" + sqlText(ID) + "'," +
                    "'" + sqlText(CID) + "'," +
                    "'" + MAD + "'," +
                    "'" + sqlText(BRM) + "'," +
                    "'" + "" + "'," +
                    "'" + sqlText(SRN) + "'," +
                    "'" + TKY + "'," +
                    "'" + sqlText(FT) + "'," +
                    "'" + sqlText(GR) + "'," +
                    "'" + sqlText(TR) + "'," +
                    "'" + sqlText(KR) + "'," +
                    "'" + sqlText(MKR) + "'," +
                    "'" + sqlText(KDV) + "') " + "as id";

            jsonArray.put(query2);
            Log.w("EmirAyrinti>TakilanMalzemeJSON>jarray=", jsonArray.toString());
        }

        sql.close();
        data.close();

        return jsonArray;
    }

    //Parçasız müdahalelerin takıldığı yerlerin gönderilmesi için json hazırlama metod.
    private JSONArray buildParcasizMudahaleJson() {
        JSONArray jsonArray = new JSONArray();

        String sqlString = " SELECT pm.[TesisID], pm.[Mudahale], pm.[MudahaleID], pm.[TakilanYer]  " +
                "FROM GidenParcasizMdhl pm  " +
                "WHERE pm.[GidSnc_ID] = " + AppSession.getGidenSonucId(mContext);

        Log.w("Ayrintilar21>ParcasizMudahaleJSON>sql= ", sqlString);

        SQLiteDatabase sql = dbHelper.getReadableDatabase();


        Cursor data = sql.rawQuery(sqlString, null);
        while (data.moveToNext()) {
            int id = data.getInt(data.getColumnIndex("MudahaleID"));
            String StokAd = data.getString(data
                    .getColumnIndex("Mudahale"));
            String takilanYer = data.getString(data
                    .getColumnIndex("TakilanYer"));
            takilanYer = sqlText(takilanYer);

            // Uses the tesisId field, not the row's TesisID, and escapes the place and name texts.
            jsonArray.put("SELECT " + mSchemaAdi + ".mbl64_gonder_arzbkm_detay_parcasizmudahale('" + "64" + "','" + tesisId + "','" + "#arzbkmid#" + "'," + "'" + id + "'," + "'" + sqlText(StokAd) + "'," + "'" + takilanYer + "') as id");
        }
        sql.close();
        data.close();
        return jsonArray;
    }

    //Sunucuya gönderilen sorgulardaki metin değerlerinde ters bölü ve tek tırnakların önüne ters bölü ekler.
    private static String sqlText(String value) {
        // null passes through unchanged; string concatenation then writes it as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a\b's becomes a\\b\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    //Bilgilerin gönderildiğini bildiren dialog.
    private void showSuccessDialog() {
        AlertDialog.Builder alertUyari = new AlertDialog.Builder(mContext);
        alertUyari.setTitle("Ba\u015far\u0131l\u0131..");
        alertUyari.setMessage(getString(R.string.BilgiGonderildi));
        alertUyari.setPositiveButton(
                getString(R.string.Tamam),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button queues the package and closes the screen.
                        saveJsonPackage();
                        finish();
                    }
                });
        alertUyari.show();
    }

    final boolean hasKapatBarkod() {

        // True when any interval of the current result already has a closing barcode; the finish
        // button then skips a new scan.
        String sql = "SELECT a.[KapatBarkodID]  " +
                "FROM IslemSure a  " +
                "WHERE a.[GidSnc_ID] = " + AppSession.getGidenSonucId(mContext) +
                " AND a.[KapatBarkodID] > 0";

        Log.w("EmirAyrinti>kapatBarkodKontrol>sql= ", "" + sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);

        boolean ret = data.getCount() > 0;

        db.close();
        data.close();
        return ret;
    }

    private int updateStartButtonText() {

        // Counts the open intervals of the current result, meaning rows with a start time and the
        // zero end time.
        String sql = "SELECT * FROM IslemSure s WHERE s.GidSnc_ID= "
                + gidenSonucId
                + " AND s.[BaslamaSaat] > '0000-00-00 00:00:00' " +
                " AND ( s.[BitisSaat] = '0000-00-00 00:00:00' )";
        Log.w("EmirAyrinti>MudahaleBekletKontrol>sql= ", sql);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);

        // The label reads IslemeBasla with no open interval and IslemeDevamEt otherwise;
        // startOperasyonFlow and validateBarcode act on the returned count.
        if (data.getCount() == 0) {
            startWorkButton.setText(getResources().getString(R.string.IslemeBasla));
        } else {
            startWorkButton.setText(getResources().getString(R.string.IslemeDevamEt));
        }

        data.close();
        db.close();
        return data.getCount();
    }

    //Sms gönderme için kontrol metodu.
    private void sendEmirBaslamaSms() {
        // Unlike the open-interval checks, this has no BitisSaat condition, so the SMS goes out
        // only before the first interval of the result ever starts.
        String sql = "SELECT * FROM IslemSure s WHERE s.GidSnc_ID= " + gidenSonucId
                + " AND s.[BaslamaSaat] > '0000-00-00 00:00:00' ";

        Log.w("EmirAyrinti>SmsGonderKontrol>sql= ", sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = db.rawQuery(sql, null);
        if (data.getCount() == 0)//Daha önce başlatılmış işlem yoksa gönder.
        {
            int emirId = 0;
            int emirTip = 0;
            // A sends type 1 with ariId, and B sends type 2 with the facility id instead of an
            // order id. Any other type, isEmri included, sends nothing.
            if (AppSession.getEmirTip().contentEquals("A")) {
                emirId = ariId;
                emirTip = 1;

            } else if (AppSession.getEmirTip().contentEquals("B")) {
                emirId = AppSession.getTesisId(mContext);
                emirTip = 2;
            } else {
                emirId = -9;
                emirTip = -9;
            }

            if (emirTip != -9) {
                DatabaseHelper db2 = new DatabaseHelper(mContext);

                String sqlx = "CALL " + AppSession.getSchemaAdi(mContext) + ".arzbkm_baslama_sms(" + "'" + emirTip + "', '" + emirId + "', '" + bkmAy + "')";
                System.out.println("EmirAyrinti>EmirBaslamaSmsGonder>SQL:" + sqlx);
                db2.sendRemoteQuery("J", "-1", null, "OK",
                        AppSession.getCihazImei(mContext), sqlx);
            }

        }

        data.close();
        db.close();


    }

    private void checkGidenSonucTable() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Restores the facility's unsent results (BilgileriGonder 0), the rows that
        // saveJsonPackage has not yet marked.
        String sql = "SELECT gs.[EmirTip], gs.[SonucID], gs.[GidSnc_ID] " +
                "FROM GidenSonuc gs " +
                "WHERE gs.[TesisID] = " + tesisId + " " +
                "AND gs.[BilgileriGonder] = 0";
        Log.w("EmirAyrinti>GidenSonucTabloKontrol>sql= ", sql);
        Cursor data = db.rawQuery(sql, null);
        int itemId = 0;
        String itemType = null;

        while (data.moveToNext()) {
            itemId = data.getInt(data.getColumnIndex("SonucID"));
            itemType = data.getString(data.getColumnIndex("EmirTip"));
            // gidenSonucId is set before setChecked, so the onCheckedChanged that fires updates
            // this row instead of inserting another. kapatmaBasarili is still false during the
            // loop, so the selection branch runs.
            gidenSonucId = data.getInt(data.getColumnIndexOrThrow("GidSnc_ID"));


            if (itemType != null && itemType.contentEquals("A")) {
                arizaCheckBox.setChecked(true);

            }
            if (itemType != null && itemType.contentEquals("B")) {
                bakimCheckBox.setChecked(true);

            }
            if (itemType != null && itemType.contentEquals("I")) {
                isEmriCheckBox.setChecked(true);

            }
        }

        // With no unsent row, a new row is created only if a box is still checked from an earlier
        // pass of onStart, using the AppSession order.
        if (data.getCount() <= 0) {
            if (arizaCheckBox.isChecked() || bakimCheckBox.isChecked() || isEmriCheckBox.isChecked()) {
                gidenSonucId = (int) insertGidenSonuc(AppSession.getEmirTip(),
                        AppSession.getEmirId());
            }

        }


        // Copied after the loop so that AppSession holds the id of the last row read, or the new
        // one.
        AppSession.setGidenSonucId(gidenSonucId, mContext);
        data.close();
        db.close();
        // A SonucID on the last row read means a result was already recorded. The finish button is
        // enabled, the note blinks, and the box of that type is locked while the other two stay
        // usable.
        if (itemId > 0) {
            kapatmaBasarili = true;

            finishWorkButton.setEnabled(kapatmaBasarili);
            noteText.setText(getResources().getString(
                    R.string.EmirAyrinti_Uyari03));
            noteText.setAnimation(createBlinkAnimation());

            if (itemType.contentEquals("A")) {
                arizaCheckBox.setEnabled(false);
                bakimCheckBox.setEnabled(true);
                isEmriCheckBox.setEnabled(true);
                arizaCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                bakimCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                isEmriCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
            }
            if (itemType.contentEquals("B")) {
                arizaCheckBox.setEnabled(true);
                bakimCheckBox.setEnabled(false);
                isEmriCheckBox.setEnabled(true);
                arizaCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                bakimCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                isEmriCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
            }
            if (itemType.contentEquals("I")) {
                arizaCheckBox.setEnabled(true);
                bakimCheckBox.setEnabled(true);
                isEmriCheckBox.setEnabled(false);
                arizaCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                bakimCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
                isEmriCheckBox.setText(getResources().getString(
                        R.string.EmirAyrintiChk_Mesaj04));
            }
        }
    }

    private void loadEmirList() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // Every order of the facility is read; for each type, the last row read sets its fields.
        String sql = "SELECT * FROM vw_TumEmirler WHERE TesisID = " + tesisId;

        Cursor data = database.rawQuery(sql, null);
        while (data.moveToNext()) {

            String emirType = data.getString(data.getColumnIndex("EmirTip"));
            // Read from every row, so the last row read decides both the out-of-service status and
            // the number to dial.
            servisdisiDurum = data.getInt(data
                    .getColumnIndex("DurumServisDisi"));
            mTelefon = data.getString(data
                    .getColumnIndex("Telefon"));

            if (emirType.contentEquals("A")) {
                arizaLayout.setVisibility(View.VISIBLE);
                arizaDateText.setText(data.getString(data
                        .getColumnIndex("PlanTarih")));
                arizaCallerText
                        .setText(data.getString(data
                                .getColumnIndex("Arayan"))
                                + "\n"
                                + data.getString(data
                                .getColumnIndex("Telefon")));
                arizaRegisterText
                        .setText(data.getString(data
                                .getColumnIndex("KayitAlanAdi")));
                arizaEmirText
                        .setText(data.getString(data
                                .getColumnIndex("EmirAciklama")));

                ariId = data.getInt(data.getColumnIndex("EmirID"));
                if (mTelefon != null && mTelefon.length() > 0) {
                    phoneButton.setVisibility(View.VISIBLE);
                }
            }
            if (emirType.contentEquals("B")) {
                bakimLayout.setVisibility(View.VISIBLE);
                // Ekrana bakım emri bilgisi gönderildiyse onu kullan
                if (bkmEmirId > 0) {
                    bakimDateText.setText(bkmPlanTarih);
                    bakimEmirText.setText(bkmAciklama);
                    bakimId = bkmEmirId;
                    bkmAy = bkmBundleAy;
                } else {
                    bakimDateText.setText(data
                            .getString(data.getColumnIndex("PlanTarih")));
                    bakimEmirText.setText(data.getString(data
                            .getColumnIndex("EmirAciklama")));
                    bakimId = data.getInt(data.getColumnIndex("EmirID"));
                    bkmAy = data.getInt(data.getColumnIndex("Ay"));
                }
            }
            if (emirType.contentEquals("I")) {
                isEmriLayout.setVisibility(View.VISIBLE);
                isEmriDateText.setText(data.getString(data
                        .getColumnIndex("PlanTarih")));
                isEmriAckText
                        .setText(data.getString(data
                                .getColumnIndex("EmirAciklama")));
                emrId = data.getInt(data.getColumnIndex("EmirID"));
            }
        }

        data.close();
        database.close();
    }


}
