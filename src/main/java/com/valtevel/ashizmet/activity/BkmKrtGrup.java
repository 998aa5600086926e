/*
 * Builds a scrolling list of maintenance criteria groups for the current order and opens
 * BkmKrtGrupKriter for the tapped group. onCreate first clears the BkmKrtGrpRenk table.
 * TesisBilgiAl then loads the order's stop count, month, year and facility type into fields.
 * BakimKriterGrupAl uses those fields to choose the groups, adding one entry per stop for groups
 * whose KatKontrol is '1'. Each entry takes its text color from RenkAl and becomes a TextView in
 * llRoot. Its click listener passes the shared fields, plus that entry's group and stop, to the
 * next screen.
 */
package com.valtevel.ashizmet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

public class BkmKrtGrup extends AppCompatActivity {
	SqlTablolar sqlTablo;
	Context con = this;
	ScrollView sc;
	LinearLayout llRoot;
	/**
	 * Filled by TesisBilgiAl and read by the group query, the stop loop and the click listeners;
	 * durakNo and renk are scratch values for the loop.
	 */
	int tesisID, durakNo = 0, durakSayisi, bakimAy, bakimYil, renk = Color.WHITE, rowColor = Color.BLACK;
	String grupID, grupAdi, katKontrol, tesisTipID;
	public static ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, BkmKrtGrup.class.getName()));

		sqlTablo = new SqlTablolar(this);
		tesisID = glo.getTesisID(con);
		
		sc = new ScrollView(this);
		llRoot = new LinearLayout(this);
		llRoot.setOrientation(LinearLayout.VERTICAL);
		sc.addView(llRoot);


		SQLiteDatabase db = new SqlTablolar(this).getReadableDatabase();
		// Clears every stored group color each time the screen is created, so RenkAl starts from
		// an empty table on each visit.
		db.delete("BkmKrtGrpRenk", null, null);
		db.close();

		BakimGrupOlustur();
		setContentView(sc);
	}

	protected void BakimGrupOlustur(){	
		// onCreate runs on the UI thread, so runOnUiThread executes this block immediately, and
		// every row is already in llRoot when setContentView(sc) shows it.
		runOnUiThread(()->{


			// Must come first: the group query and the stop loop use bakimAy, bakimYil and
			// durakSayisi, which TesisBilgiAl sets.
			TesisBilgiAl();
			BakimKriterGrupAl();



		});
		
	}
	

	protected void TesisBilgiAl(){
		SQLiteDatabase db = sqlTablo.getReadableDatabase();
		// Joins the order with its facility; if several rows match, the last one wins, and if none
		// match, the fields keep their defaults (0 for the numbers, null for tesisTipID).
		String sqlBakimBilgi = "SELECT t.[Durak] AS Durak, t.[TipID] AS TipID,  b.[Ay] AS BakimAy, b.[Yil] as BakimYil"
				+" FROM vw_TumEmirler b"
				+" LEFT JOIN vw_Tesis t ON t.[TesisID] = b.[TesisID]"
				+" WHERE b.[EmirTip] = '"+glo.getEmirTip()+"'"
				+"   AND b.[EmirID] = "+glo.getEmirID() +";";
		Log.v("BkmKrtGrup>TesisBilgiAl>SQL:", sqlBakimBilgi);
		Cursor cBakim = db.rawQuery(sqlBakimBilgi, null);

		while(cBakim.moveToNext()) {
			durakSayisi = cBakim.getInt(cBakim.getColumnIndexOrThrow("Durak"));
			bakimYil = cBakim.getInt(cBakim.getColumnIndexOrThrow("BakimYil"));
			// Ay is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException.
			bakimAy = Integer.valueOf(cBakim.getString(cBakim.getColumnIndexOrThrow("BakimAy")));
			tesisTipID = cBakim.getString(cBakim.getColumnIndexOrThrow("TipID"));
		}
		db.close();
		cBakim.close();
		}




	private void BakimKriterGrupAl() {
		sqlTablo = new SqlTablolar(con);

		SQLiteDatabase db = sqlTablo.getReadableDatabase();
		String sqlKriterGrup = null;

		String strDurakListesi = TesisDurakList();

		if (glo.getEmirTip().contentEquals("B")) {
			// For maintenance orders, a group qualifies through either of two criteria. The first
			// is a criterion whose period Ay divides the order month and whose KriterID is linked
			// in BakimKriterAsansorTip to the facility's TipId. The second is a criterion recorded
			// in BakimKriterKontrol for this facility in the previous month of the same year.
			// Example: month 6 matches periods 1, 2, 3 and 6, plus criteria recorded for month 5.
			// UNION ALL can repeat a GrupID, but IN still returns each group once.
			sqlKriterGrup = "SELECT GrupID, GrupAdi, KatKontrol "
					+ "   FROM BakimKriterGrup "
					+ "WHERE GrupID IN ( "
					+ " SELECT GrupID FROM BakimKriterleri bk "
					+ "WHERE " + bakimAy + " % bk.Ay = 0 "
					+ "AND bk.KriterID IN ( "
					+ "SELECT KriterID FROM BakimKriterAsansorTip "
					+ "WHERE AsansorTipi = ( SELECT TipId FROM Tesis WHERE TesisId = " + tesisID + " ) "
					+ ")"
					+ " UNION ALL "
					+ "SELECT GrupID FROM BakimKriterleri WHERE KriterID IN ( "
					+ "SELECT KriterID FROM BakimKriterKontrol WHERE TesisId = " + tesisID
					+ " AND Yil = " + bakimYil + " AND Ay  = ( " + bakimAy + " - 1 ) "
					+ " )"
					+ ")";
		} else {
			// Fault and work orders ('A', 'I') list every group.
			sqlKriterGrup = "SELECT GrupID, GrupAdi, [KatKontrol] FROM BakimKriterGrup " ;
			Log.w("BkmKrtGrup>BakimKriterGrupAl>Ariza = SqlSorgu= ", sqlKriterGrup);
		}

		Cursor cBakimGrup = db.rawQuery(sqlKriterGrup,null);


		while(cBakimGrup.moveToNext()) {
			grupID = cBakimGrup.getString(cBakimGrup.getColumnIndexOrThrow("GrupID"));
			grupAdi  = cBakimGrup.getString(cBakimGrup.getColumnIndexOrThrow("GrupAdi"));
			katKontrol = cBakimGrup.getString(cBakimGrup.getColumnIndexOrThrow("KatKontrol"));
						if (katKontrol.equals("1")) {
							// Stop n takes entry n-1 of the list. For example, the generated list
							// '0|1|2' labels stop 1 as '0. Kat'. When durakSayisi is 0, the loop
							// adds nothing for the group.
							String DuraklarList[]=strDurakListesi.split("\\|");
							for(durakNo = 1; durakNo <= durakSayisi; durakNo++) {
								renk = RenkAl(grupID, durakNo);
								// -1 means no color row exists for this group and stop. -1 is also
								// the int value of Color.WHITE, so the entry is drawn white, and
								// that -1 is handed to BakimGrupRenkEkle.
								if(renk == -1){
									sqlTablo.BakimGrupRenkEkle(tesisID, grupID, durakNo, renk);
								}
								FormaEkle(grupAdi +" ("+DuraklarList[durakNo-1] +". Kat)",grupID, renk, katKontrol, durakNo);

							}
						}else {
							renk = RenkAl(grupID, 0);
							if (renk == -1) {
								sqlTablo.BakimGrupRenkEkle(tesisID, grupID, 0, renk);
							}
							FormaEkle(grupAdi, grupID, renk, katKontrol, 0);
						}
			}
		db.close();
		cBakimGrup.close();
		}

	private String TesisDurakList() {
		SqlTablolar sqlTablolar = new SqlTablolar(con);		
		SQLiteDatabase db = sqlTablolar.getReadableDatabase();

		String sqlDurakList = "SELECT DurakList FROM vw_Tesis WHERE TesisID = " + tesisID;	
		Cursor c1Tesis = db.rawQuery(sqlDurakList, null);
		String DurakList="";
		while(c1Tesis.moveToNext()) {
			DurakList = c1Tesis.getString(c1Tesis.getColumnIndexOrThrow("DurakList"));
		}
		c1Tesis.close();
		db.close();
		
		// Kat listesi yoksa 0'dan başlayan sıra numaraları kullanılır
		if(DurakList == null || DurakList.contentEquals("")){
			DurakList="0";
			for(int i = 1; i < durakSayisi; i++){
				DurakList += "|"+String.valueOf(i);
			}
		}
		
		return DurakList;
	}

	private int RenkAl(String BakimKriterGrupID, int SeciliDurak) {
		SQLiteDatabase db = sqlTablo.getReadableDatabase();
		String sqlBakimGrupRenk = "SELECT * FROM BkmKrtGrpRenk WHERE GrpID="+BakimKriterGrupID+" AND Durak="+ SeciliDurak;		
		Cursor cBakimGrupRenk = db.rawQuery(sqlBakimGrupRenk, null);

		// Only the first matching row is used; -1 is returned when the group has no row for this
		// stop.
		if(cBakimGrupRenk.moveToNext()) {
			int kayitliRenk = cBakimGrupRenk.getInt(cBakimGrupRenk.getColumnIndexOrThrow("Renk"));
			cBakimGrupRenk.close();
			return kayitliRenk;
		}
		cBakimGrupRenk.close();
		db.close();

		return -1;
	}

	private void FormaEkle(String strTitle,String GrupID, int ForeColor, String KatKontrol, int SeciliDurakNo){
		
		LinearLayout.LayoutParams llpLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llpLinearLayout.setMargins(5, 20, 0, 0);

		TextView tvText = new TextView(this);
		tvText.setText(strTitle);
		tvText.setTextSize(18);
		tvText.setTextColor(ForeColor);	
		llRoot.addView(tvText, llpLinearLayout);
		tvText.setOnClickListener(onClikText(tvText, GrupID, KatKontrol, SeciliDurakNo));
	}

	/**
	 * Each entry keeps its own text, group and stop; the order-wide values are read from the
	 * fields at click time.
	 */
	View.OnClickListener onClikText(final TextView tv, final String GrupID, final String KatKontrol, final int SeciliDurakNo){
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is shown on the UI thread; a separate thread then builds the intent,
				// starts BkmKrtGrupKriter and dismisses the dialog through the pDialog field.
				pDialog = ProgressDialog.show(BkmKrtGrup.this, "", getString(R.string.IslemBaslatildiLutfenBekleyin), true);
				new Thread(){

					@Override
					public void run(){
						Log.w("BkmKrtGrup>View.OnClickListener onClikText",

								"GrupAdi="+tv.getText().toString()+"/GrupID="+GrupID+"/BakimAy="+bakimAy+"/durakSayısı="+durakSayisi+"/pDurak="+SeciliDurakNo+"/tesistipID="+tesisTipID+"/pKatKontrol="+KatKontrol);
						Intent k = new Intent(BkmKrtGrup.this, BkmKrtGrupKriter.class);
						k.putExtra("GrupAdi", tv.getText().toString());
						k.putExtra("GrupID", GrupID);
						k.putExtra("BakimYil", bakimYil);
						k.putExtra("BakimAy", bakimAy);
						k.putExtra("KatKontrol", KatKontrol);
						k.putExtra("DurakSayisi", durakSayisi);
						k.putExtra("DurakNo", SeciliDurakNo);
						k.putExtra("TesisTipID", tesisTipID);
						startActivity(k);
						pDialog.dismiss();
					}
				}.start();

			}
		};
	}
}
