/*
 * Shows one recorded intervention read-only, filled from intent extras. The lower-cased mudTip
 * picks the layout: "ariza" puts the fault and complaint in the intervention field, and "bakim"
 * relabels that field as maintenance month and shows the month. The other fields come straight
 * from extras, and the back button closes the screen.
 */
package com.valtevel.ashizmet.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

public class MudahaleAyrinti extends Activity {
	TextView tipView, dateView, registeredByView, personnelView, formNoView,
			interventionView, resultView, installedMaterialView,
			partFreeInterventionView;
	EditText dateEdit, registeredByEdit, personnelEdit, formNoEdit,
			interventionEdit, resultEdit, installedMaterialEdit,
			partFreeInterventionEdit;
	/**
	 * Defaults to "", so without extras neither type branch matches.
	 */
	String tip = "";
	String unusedText = "";
	/**
	 * Both start empty and are not filled from extras, so their fields show empty text.
	 */
	String installedMaterialText = "";
	String partFreeInterventionText = "";
	/**
	 * Parsed with Integer.parseInt, so a non-numeric arzBkmId throws NumberFormatException.
	 */
	int recordId = 0;
	Button backButton;
	Context context = this;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mudahale_ayrinti);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context, 
				MudahaleAyrinti.class.getName()));
		tipView = findViewById(R.id.mudahaleayrinti_tvmudtip);
		dateView = findViewById(R.id.mudahaleayrinti_tvtarih);
		registeredByView = findViewById(R.id.mudahaleayrinti_tvkaydialan);
		personnelView = findViewById(R.id.mudahaleayrinti_tvpersonel);
		formNoView = findViewById(R.id.mudahaleayrinti_tvfisno);
		interventionView = findViewById(R.id.mudahaleayrinti_tvmudahale);
		resultView = findViewById(R.id.mudahaleayrinti_tvsonuc);
		installedMaterialView = findViewById(R.id.mudahaleayrinti_tvtakilanmalzeme);
		partFreeInterventionView = findViewById(R.id.mudahaleayrinti_tvparcasizmudahale);

		dateEdit = findViewById(R.id.mudahaleayrinti_ettarih);
		registeredByEdit = findViewById(R.id.mudahaleayrinti_etkaydialan);
		personnelEdit = findViewById(R.id.mudahaleayrinti_etpersonel);
		formNoEdit = findViewById(R.id.mudahaleayrinti_etfisno);
		interventionEdit = findViewById(R.id.mudahaleayrinti_etmudahale);
		resultEdit = findViewById(R.id.mudahaleayrinti_etsonuc);
		installedMaterialEdit = findViewById(R.id.mudahaleayrinti_ettakilanmalzeme);
		partFreeInterventionEdit = findViewById(R.id.mudahaleayrinti_etparcasizmudahale);

		backButton = findViewById(R.id.mudahaleayrinti_btngeri);
		backButton.setOnClickListener(new MudahaleAyrintiBackClickListener(this));

		extras = getIntent().getExtras();

		if (extras != null) {
			// Lower-cased so that e.g. "Ariza" or "ARIZA" still matches "ariza".
			tip = extras.getString("mudTip").toLowerCase();
			recordId = Integer.parseInt(extras.getString("arzBkmId"));
		}

		System.out.println("MUDAHALE TIP:" + tip);

		if (tip.contentEquals("ariza")) {
			tipView.setText(getString(R.string.Ariza));
			// Fault and complaint are joined by a space, e.g. "Pump" and "noise" give "Pump
			// noise"; a missing extra appears as the text "null".
			interventionEdit.setText(extras.getString("ariza") + " "
					+ extras.getString("sikayet"));
		} else if (tip.contentEquals("bakim")) {
			tipView.setText(getString(R.string.Bakim));
			interventionView.setText(getString(R.string.BakimAyi));
			interventionEdit.setText(extras.getString("bakimAy"));
		}

		// These fields are filled for every type, including types that match neither branch.
		dateEdit.setText(extras.getString("tarih"));
		registeredByEdit.setText(extras.getString("kayitAlan"));
		personnelEdit.setText(extras.getString("personel"));
		formNoEdit.setText(extras.getString("fisNo"));
		resultEdit.setText(extras.getString("mudahaleAck"));
		installedMaterialEdit.setText(installedMaterialText);
		partFreeInterventionEdit.setText(partFreeInterventionText);
		super.onCreate(savedInstanceState);
	}

	/** The back button closes the screen. */
	static class MudahaleAyrintiBackClickListener implements View.OnClickListener {
		/**
		 * Holds the activity so that the click can finish it.
		 */
		final MudahaleAyrinti activity;

		MudahaleAyrintiBackClickListener(MudahaleAyrinti activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
