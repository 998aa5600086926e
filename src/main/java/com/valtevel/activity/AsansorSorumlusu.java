/*
 * Shows one facility's responsible-contact details from the local SQLite view vw_Tesis, lets the
 * user edit them, and builds a remote stored-procedure call from edited values. onCreate binds
 * every view, attaches SaveClickListener, then calls loadData, which fills the fields and stores a
 * key of the loaded contact fields via buildKey(1). A later buildKey call with any other argument
 * stores the current state in savedKey instead. sendCariUpdate turns a ContentValues into a CALL
 * statement and returns what DatabaseHelper.sendCommand returns.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.base.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AsansorSorumlusu extends Activity {

	Context context = this;

	TextView tvbolge;
	TextView tvadi;
	TextView tgarantibitistrh;
	EditText etadres;
	EditText etyadi;
	EditText etyunvan;
	EditText etydepartman;
	EditText etykat;
	EditText etydaire;
	EditText etytelefon;
	EditText etycep;
	EditText etyposta;
	EditText etyfaks;
	EditText etgadi;
	EditText etgtelefon;
	EditText etgcep;
	Button btnkaydet;

	/**
	 * tesisID and cariID are set only by loadData, from the last matching row; they stay 0 if no
	 * row matched, and sendCariUpdate embeds cariID, so it depends on loadData having run.
	 */
	int tesisID;
	int cariID;
	List gelenKayitlist = new ArrayList();
	List etlist = new ArrayList();
	DatabaseHelper db;

	/**
	 * loadedKey is set only by buildKey(1), savedKey by buildKey with any other value.
	 */
	private String loadedKey;
	private String savedKey;

	/**
	 * Reads nine contact columns from cv by name, escapes each and quotes it as a string argument
	 * after the fixed '64' and cariID; for example a Yetkili of O'Neil is sent as 'O''Neil'.
	 */
	protected String sendCariUpdate(ContentValues cv) {
		String sorgu = "CALL " + AppSession.getSchemaName(context)
				+ ".mbl64_gonder_cari('64','" + cariID + "','"
				+ escape(cv.getAsString("Yetkili")) + "','"
				+ escape(cv.getAsString("YUnvan")) + "','"
				+ escape(cv.getAsString("YDepartman")) + "','"
				+ escape(cv.getAsString("YKat")) + "','" + escape(cv.getAsString("YDaire"))
				+ "','" + escape(cv.getAsString("YTelefon")) + "','"
				+ escape(cv.getAsString("YCep")) + "','" + escape(cv.getAsString("YFaks"))
				+ "','" + escape(cv.getAsString("YEposta")) + "')";
		return db.sendCommand("J",
				"-1", "cari", "OK",
				AppSession.getConnectionInfo(context), sorgu);
	}

	// Escapes a value for use inside a quoted SQL string literal.
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Example: a\b'c becomes a\\b''c; replacing quotes adds no backslash, so the two steps
		// never double a character twice.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	// Prefixes a field with its length so that field boundaries stay distinct in the key.
	private static String part(String value) {
		// Example: "Ali" gives "3:Ali" and an empty field gives "0:"; the value must be non-null,
		// which getText().toString() ensures.
		return value.length() + ":" + value;
	}

	// Concatenates the contact fields; 1 stores the loaded state, otherwise the current state.
	private void buildKey(int isFirst) {
		String yetkili_key = etyadi.getText().toString().trim();
		String unvan_key = etyunvan.getText().toString().trim();
		String departman_key = etydepartman.getText().toString().trim();
		String kat_key = etykat.getText().toString().trim();
		String daire_key = etydaire.getText().toString().trim();
		String telefon_key = etytelefon.getText().toString().trim();
		String cep_key = etycep.getText().toString().trim();
		String faks_key = etyfaks.getText().toString().trim();
		String posta_key = etyposta.getText().toString().trim();

		// Each field is prefixed with its length, so moving text between fields changes the key.
		// Trimming means surrounding whitespace never changes the key.
		String key = part(yetkili_key) + part(unvan_key) + part(departman_key) + part(kat_key)
				+ part(daire_key) + part(telefon_key) + part(cep_key) + part(faks_key) + part(posta_key);
		if (isFirst == 1) {
			loadedKey = key.intern();
		} else {
			savedKey = key.intern();
		}
	}

	// Trimmed text of a column; an empty string when the column is null.
	private static String text(Cursor cr, String column) {
		String value = cr.getString(cr.getColumnIndex(column));
		return value == null ? "" : value.trim();
	}

	/**
	 * The loop copies every matching row into the views, so with several rows the last one wins;
	 * with none the views keep their layout text.
	 */
	private void loadData() {
		db = new DatabaseHelper(this);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		String sorgu = "SELECT * FROM vw_Tesis WHERE TesisID = "
				+ AppSession.getTesisId(null);
		Cursor cr = sqlDb.rawQuery(sorgu, null);
		while (cr.moveToNext()) {
			tesisID = cr.getInt(cr.getColumnIndex("TesisID"));
			cariID = cr.getInt(cr.getColumnIndex("CariID"));
			tvbolge.setText(text(cr, "Bolge"));
			tvadi.setText(text(cr, "AsansorAd"));
			etadres.setText(text(cr, "Adres"));
			etyadi.setText(text(cr, "Yetkili"));
			// These two columns skip text(), so they keep surrounding whitespace in the view;
			// buildKey trims, so the key is the same either way.
			etyunvan.setText(cr.getString(cr.getColumnIndex("YUnvan")));
			etydepartman.setText(cr.getString(cr.getColumnIndex("YDepartman")));
			etykat.setText(text(cr, "YKat"));
			etydaire.setText(text(cr, "YDaire"));
			etytelefon.setText(text(cr, "YTelefon"));
			etycep.setText(text(cr, "YCep"));
			etyposta.setText(text(cr, "YEposta"));
			etyfaks.setText(text(cr, "YFaks"));

		}
		// Runs after the views are filled, so loadedKey describes the trimmed values the user
		// sees.
		buildKey(1);
		sqlDb.close();
		cr.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asansor_sorumlu);
		// The handler is installed for the whole process, not only this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				AsansorSorumlusu.class.getName()));
		tvbolge = findViewById(R.id.tvbolge_asnsorumlu);
		tvadi = findViewById(R.id.tvasnadi_asnsorumlu);
		tgarantibitistrh = findViewById(R.id.tvgarantitrh_asnsorumlu);
		etadres = findViewById(R.id.etadres_asnsorumlu);
		etadres.setEnabled(false);
		etyadi = findViewById(R.id.etyadi_asnsorumlu);
		etyunvan = findViewById(R.id.etyunvan_asnsorumlu);
		etydepartman = findViewById(R.id.etydepartman_asnsorumlu);
		etykat = findViewById(R.id.etykat_asnsorumlu);
		etydaire = findViewById(R.id.etydaire_asnsorumlu);
		etytelefon = findViewById(R.id.etytelefon_asnsorumlu);
		etycep = findViewById(R.id.etycep_asnsorumlu);
		etyposta = findViewById(R.id.etyposta_asnsorumlu);
		etyfaks = findViewById(R.id.etyfaks_asnsorumlu);
		etgadi = findViewById(R.id.etgadi_asnsorumlu);
		etgcep = findViewById(R.id.etgceptel_asnsorumlu);
		etgtelefon = findViewById(R.id.etgtel_asnsorumlu);
		btnkaydet = findViewById(R.id.btnkaydet_asnsorumlu);
		btnkaydet.setOnClickListener(new SaveClickListener(this));
		// The listener is attached before loading, and loading runs synchronously on the UI thread
		// while the screen is created.
		loadData();

	}

}
