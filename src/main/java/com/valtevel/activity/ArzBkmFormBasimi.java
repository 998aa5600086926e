/*
 * Shows the fault or maintenance forms for one chosen facility in a list. The facility is chosen
 * on the TesisSec64 screen. onActivityResult stores the returned id and name and then calls
 * loadForms. loadForms fetches JSON for the facility and the selected radio button, turns each
 * element into a row map, and replaces the list adapter. The rows keep the columnNames keys plus
 * the id, result text and month, so other code can read them.
 */
package com.valtevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevel.ashizmet.R;
import com.valtevel.common.AppSession;
import com.valtevel.clss.AppDataManager;
import com.valtevel.clss.CrashHandler;
import com.valtevel.clss.MessageUtil;
import com.valtevel.clss.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArzBkmFormBasimi extends Activity {
	
	Context context = this;
	/**
	 * These request codes tell the facility selection result apart from the form result in
	 * onActivityResult.
	 */
	int tesisRequestCode = 1;
	int formRequestCode = 2;
	
	/**
	 * -1 means no facility is selected; a cancelled selection sets it back to -1.
	 */
	int tesisId = -1;
	String tesisAdi;
	
	TextView tesisAdiText;
	ImageButton tesisAraButton;
	Button sorgulaButton;
	RadioButton arizaRadio;
	RadioButton bakimRadio;
	ListView listView;
	
	HashMap dizi;
	List listeItemleri;
	
	/**
	 * columnNames and columnViewIds are parallel arrays: key i of each row map is shown in view i,
	 * so both must change together.
	 */
	String[] columnNames = new String[]{"Tarih","FisNo","EmirAck"};
	int[] columnViewIds = new int[]{R.id.tarih_tv_arzbkmformbas_grid,R.id.formno_tv_arzbkmformbas_grid,R.id.aciklama_tv_arzbkmformbas_grid};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.arzbkm_form_basimi);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, ArzBkmFormBasimi.class.getName()));

		tesisAdiText = findViewById(R.id.tesisadi_tv_arzbkmformbas);
		tesisAraButton = findViewById(R.id.tesisara_ibtn_arzbkmformbas);
		sorgulaButton = findViewById(R.id.sorgula_btn_arzbkmformbas);
		arizaRadio = findViewById(R.id.ariza_rdb_arzbkmformbas);
		bakimRadio = findViewById(R.id.bakim_rdb_arzbkmformbas);
		listView = findViewById(R.id.lv_arzbkmformbas);
		
		tesisAraButton.setOnClickListener(new TesisAraClickListener(this));
		sorgulaButton.setOnClickListener(new SorgulaClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

        super.onCreate(savedInstanceState);
	}

	final void postFormSelection(HashMap item){
		// A Handler built with no argument uses the current thread's looper, so the task runs
		// after the current event finishes.
		new Handler().post(new FormSelectionTask(this, item));
	}

	final void loadForms(){
		AppDataManager sync = new AppDataManager(context);
		String jSon = null;
		
		// A fresh list on every call means a failed or skipped fetch shows an empty list instead
		// of the previous results.
		listeItemleri = new ArrayList();
		
		// 0 when the fault radio is checked and 1 otherwise, so having neither checked also asks
		// for maintenance forms.
		int formTur = 0; 
		if(!arizaRadio.isChecked()){
			formTur = 1;
		}
		
		if(new NetworkChecker(context).isConnected(true)){
			try {
				jSon = sync.getArzBkmForms(tesisId, formTur);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
				
		if(jSon == null){
			// no data could be fetched, the list stays empty
		}else if(jSon.trim().startsWith("[") || jSon.indexOf("Hata") == -1){
			try{
				JSONArray arzbkm = new JSONArray(jSon);
				
				for (int i = 0; i < arzbkm.length(); i++) {
					JSONObject arzbkmJson = arzbkm.getJSONObject(i);
					
					String arzBkmId = arzbkmJson.getString("ArzBkmId");
					String tarih = arzbkmJson.getString("Tarih");
					String saat = arzbkmJson.getString("Saat");
					String fisNo = arzbkmJson.getString("FisNo");
					int bakimay = arzbkmJson.getInt("BakimAy");
					String emirAck = arzbkmJson.getString("EmirAck");
					String sonucAck = arzbkmJson.getString("SonucAck");
					// A positive month prefixes the month name; for example, 3 gives the name from
					// AppSession.getMonthName(3), then " AYI ", then the original text.
					if(bakimay > 0){
						emirAck = AppSession.getMonthName(bakimay)+" AYI "+emirAck;
					}
					
					dizi = new HashMap();
					dizi.put("ArzBkmID", arzBkmId);
					// The Tarih column shows date and time joined by a single space.
					dizi.put("Tarih", tarih+" "+saat);
					dizi.put("FisNo", fisNo);
					dizi.put("EmirAck", emirAck);
					dizi.put("Sonuc", sonucAck);
					dizi.put("BakimAy", String.valueOf(bakimay));
					listeItemleri.add(dizi);
				}
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("ArzBkmFormBasimi>TesisFormlariAl>OnStart>JSON HATA: ", e.getMessage());
				MessageUtil.showError(getString(R.string.ArzBkmFormAlJSONHata)+e.getMessage(), context);
			}
		}else{
			MessageUtil.showError(getString(R.string.CariEkstre)+" : "+jSon, context);
		}
		
		// The adapter is set even when the list is empty, which clears what the list showed
		// before.
		ArzBkmGridAdapter adapter = new ArzBkmGridAdapter(this, context, listeItemleri, 
				R.layout.arzbkm_form_basimi_grid, columnNames, columnViewIds);
		listView.setAdapter(adapter);
	}

	protected void openTesisSelector(){
        Intent tesisintent = new Intent(context,TesisSec64.class);
        tesisintent.putExtra("IslemTip", "tesis");
        startActivityForResult(tesisintent,tesisRequestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==tesisRequestCode){
    		if(resultCode == Activity.RESULT_OK){
    			// The ID extra must be a decimal string; Integer.valueOf throws on anything else.
    			tesisId = Integer.valueOf(data.getStringExtra("ID"));
    			tesisAdi = data.getStringExtra("Adi");
    			
    			tesisAdiText.setText(tesisAdi);
    			loadForms();
    		} else {
    			Toast.makeText(context, getString(R.string.AsansorSecilmedenIslemYapilamaz),Toast.LENGTH_LONG).show();
    			tesisAdiText.setText(getString(R.string.AsansorSeciniz));
    			tesisId = -1;
    			tesisAdi = "";
    			loadForms();
    		}
    	} 
		
    	if(requestCode == formRequestCode){
    		// The form request only reports failure; a successful result needs no action here.
    		if(resultCode != Activity.RESULT_OK){
    			Toast.makeText(context, getString(R.string.FormAlinamadi),Toast.LENGTH_LONG).show();
    		}
    	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
