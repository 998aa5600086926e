/*
 * Shows the current facility's orders next to the full staff list. onCreate loads the orders from
 * the local view vw_TumEmirler into emirMaps (data) and emirItems (labels for EmirListAdapter). It
 * then loads all staff, sorted by name, into personelMaps and personelNames. The send button goes
 * to SendClickListener. sendViewTime builds a stored-procedure CALL string and queues it through
 * DatabaseHelper instead of running it locally.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevel.ashizmet.R;
import com.valtevel.settings.AppSession;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.DatabaseHelper;
import com.valtevel.clss.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmirPersonelDegistir extends Activity {

	ListView emirListView;
	Button sendButton;
	TextView tesisNameView;
	DatabaseHelper dbHelper;
	Context context = this;
	/**
	 * Created once with the activity. loadEmirler only appends to it.
	 */
	ArrayList emirItems = new ArrayList();
	/**
	 * Only personelNames is created here. emirMaps and personelMaps stay null until the load
	 * methods run.
	 */
	List emirMaps, personelMaps, personelNames = new ArrayList();
	HashMap personelMap;

	private void loadPersonel() {

		dbHelper = new DatabaseHelper(context);
		personelMaps = new ArrayList();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT * FROM Personel ORDER BY AdiSoyadi";
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			String perid = c.getString(c.getColumnIndex("PerID"));
			String peradi = c.getString(c.getColumnIndex("AdiSoyadi"));

			personelMap = new HashMap();
			personelMap.put("PerID", perid);
			personelMap.put("PerAdi", peradi);

			personelMaps.add(personelMap);
			// On the first call, personelNames and personelMaps grow together, so index i of one
			// matches index i of the other.
			personelNames.add(c.getString(c.getColumnIndex("AdiSoyadi")));
		}

		db.close();
		c.close();
	}

	private void loadEmirler(int tesisid) {

		dbHelper = new DatabaseHelper(context);
		emirMaps = new ArrayList();
		String tesisName = "";

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// tesisid is an int written into the text; for example, 12 gives WHERE v.[TesisID] = 12.
		String sql = "SELECT v.[TesisAdi] AS TesisAdi, v.[EmirTip] AS EmirTip, v.[EmirID] AS EmirID, v.[EmirAciklama] AS EmirAciklama"
				+ " FROM [vw_TumEmirler] v "
				+ " WHERE v.[TesisID] = " + String.valueOf(tesisid);

		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			// Overwritten on every row, so the header shows the last row's facility name. With no
			// rows it stays "".
			tesisName = c.getString(c.getColumnIndex("TesisAdi"));

			HashMap emirMap = new HashMap();
			emirMap.put("EmirTip", c.getString(c.getColumnIndex("EmirTip")));
			emirMap.put("EmirID", c.getString(c.getColumnIndex("EmirID")));
			// Label text: the order type in parentheses, then the description. For example, type
			// "A" with "Pump" gives "(A) Pump".
			emirMap.put(	"EmirAck",
							"("	+ c.getString(c.getColumnIndex("EmirTip")) + ") "
									+ c.getString(c.getColumnIndex("EmirAciklama")));
			// Every order gets the signed-in staff id from AppSession, not a value read from the
			// row.
			emirMap.put("PerID", String.valueOf(AppSession.getPersonelId(context)));

			emirMaps.add(emirMap);

			EmirItem emirItem = new EmirItem(this);
			emirItem.setLabel(	"(" + c.getString(c.getColumnIndex("EmirTip")) + ") "
										+ c.getString(c.getColumnIndex("EmirAciklama")));
			emirItems.add(emirItem);
		}

		db.close();
		c.close();

		tesisNameView.setText(tesisName);

	}

	/**
	 * Builds a CALL with the fixed first arguments '64','0', then the device, facility, staff and
	 * order ids, the current time as yyyy-MM-dd HH:mm:ss, three empty fields, '6', the type and
	 * the description. Single quotes inside emirtip and emirack are doubled so they stay inside
	 * their literal: O'Brien becomes O''Brien. dbHelper has to be set first, which the load
	 * methods do.
	 */
	final void sendViewTime(int emirid, String emirtip, String emirack) {
		String sql = "CALL "
				+ AppSession.getDbName(context)
				+ ".mbl64_gonder_arzbkm_islemsure_ekle('64','0','"
				+ AppSession.getDeviceId(context)
				+ "','"
				+ AppSession.getTesisId(context)
				+ "','"
				+ String.valueOf(AppSession.getPersonelId(context))
				+ "','"
				+ String.valueOf(emirid)
				+ "', '"
				+ DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss")
				+ "','','','','6', '"
				+ String.valueOf(emirtip).replace("'", "''")
				+ "', '"
				+ String.valueOf(emirack).replace("'", "''")
				+ "','')";

		Log.w("EmirAyrinti>GorulmeZamaniGonder>SQL=", sql);

		dbHelper.queueRequest("J", "-1", null, "OK", AppSession.getDeviceId(context), sql);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.emir_personel_degistir);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, EmirPersonelDegistir.class.getName()));

		tesisNameView = findViewById(R.id.tesisad_tv_emirperdegis);
		sendButton = findViewById(R.id.gonder_btn_emirperdegis);
		emirListView = findViewById(R.id.lv_emirperdegis);

		// tesisNameView has to be found before this call, because loadEmirler writes the facility
		// name into it.
		loadEmirler(AppSession.getTesisId(context));
		loadPersonel();

		EmirListAdapter emirListAdapter = new EmirListAdapter(this, context, emirItems);
		emirListView.setAdapter(emirListAdapter);

		sendButton.setOnClickListener(new SendClickListener(this));

		super.onCreate(savedInstanceState);
	}

}
