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
			interventionView, resultView, takenMaterialView,
			partReplacementView;
	EditText dateEdit, registeredByEdit, personnelEdit, formNoEdit,
			interventionEdit, resultEdit, takenMaterialEdit,
			partReplacementEdit;
	String tip = "";
	String unusedText = "";
	String fieldText = "";
	String otherText = "";
	int recordId = 0;
	Button backButton;
	Context context = this;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mudahale_ayrinti);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context, 
				MudahaleAyrinti.class.getName()));
		tipView = (TextView) findViewById(R.id.mudahaleayrinti_tvmudtip);
		dateView = (TextView) findViewById(R.id.mudahaleayrinti_tvtarih);
		registeredByView = (TextView) findViewById(R.id.mudahaleayrinti_tvkaydialan);
		personnelView = (TextView) findViewById(R.id.mudahaleayrinti_tvpersonel);
		formNoView = (TextView) findViewById(R.id.mudahaleayrinti_tvfisno);
		interventionView = (TextView) findViewById(R.id.mudahaleayrinti_tvmudahale);
		resultView = (TextView) findViewById(R.id.mudahaleayrinti_tvsonuc);
		takenMaterialView = (TextView) findViewById(R.id.mudahaleayrinti_tvtakilanmalzeme);
		partReplacementView = (TextView) findViewById(R.id.mudahaleayrinti_tvparcasizmudahale);

		dateEdit = (EditText) findViewById(R.id.mudahaleayrinti_ettarih);
		registeredByEdit = (EditText) findViewById(R.id.mudahaleayrinti_etkaydialan);
		personnelEdit = (EditText) findViewById(R.id.mudahaleayrinti_etpersonel);
		formNoEdit = (EditText) findViewById(R.id.mudahaleayrinti_etfisno);
		interventionEdit = (EditText) findViewById(R.id.mudahaleayrinti_etmudahale);
		resultEdit = (EditText) findViewById(R.id.mudahaleayrinti_etsonuc);
		takenMaterialEdit = (EditText) findViewById(R.id.mudahaleayrinti_ettakilanmalzeme);
		partReplacementEdit = (EditText) findViewById(R.id.mudahaleayrinti_etparcasizmudahale);

		backButton = (Button) findViewById(R.id.mudahaleayrinti_btngeri);
		backButton.setOnClickListener(new MudahaleAyrintiBackClickListener(this));

		extras = getIntent().getExtras();

		if (extras != null) {
			tip = extras.getString("mudTip").toLowerCase();
			recordId = Integer.parseInt(extras.getString("arzBkmId"));
		}

		System.out.println("MUDAHALE TIP:" + tip);

		if (tip.contentEquals("ariza")) {
			tipView.setText(getString(R.string.Ariza));
			interventionEdit.setText(extras.getString("ariza") + " "
					+ extras.getString("sikayet"));
		} else if (tip.contentEquals("bakim")) {
			tipView.setText(getString(R.string.Bakim));
			interventionView.setText(getString(R.string.BakimAyi));
			interventionEdit.setText(extras.getString("bakimAy"));
		}

		dateEdit.setText(extras.getString("tarih"));
		registeredByEdit.setText(extras.getString("kayitAlan"));
		personnelEdit.setText(extras.getString("personel"));
		formNoEdit.setText(extras.getString("fisNo"));
		resultEdit.setText(extras.getString("mudahaleAck"));
		takenMaterialEdit.setText(fieldText);
		partReplacementEdit.setText(otherText);
		super.onCreate(savedInstanceState);
	}

	/** The back button closes the screen. */
	static class MudahaleAyrintiBackClickListener implements View.OnClickListener {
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
