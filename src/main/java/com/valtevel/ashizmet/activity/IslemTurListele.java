/*
 * Loads one of two lists for the current tesis, chosen by the IslemTip extra, on a worker thread
 * and shows it in the ListActivity. The worker updates the progress dialog text, then calls
 * MySqlAl for either installed materials or performed interventions. Every UI change is posted
 * through handle to the main thread. An empty result shows a dialog that closes the screen. With
 * no internet, nothing is loaded.
 */
package com.valtevel.ashizmet.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;

import java.util.ArrayList;
import java.util.List;

public class IslemTurListele extends ListActivity{
	
	Context con = this;
	ListView lv;
	List<Spanned> list = new ArrayList<Spanned>();
	ProgressDialog pDialog;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	Handler handle = new Handler();
    String islemTip=null;
    int tesisID=-1;
    TextView tvTesisAd;
	MySqlAl MySqlAl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, IslemTurListele.class.getName()));
		MySqlAl = new MySqlAl(con);
		InternetKontrol ik = new InternetKontrol(con);

		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			islemTip = extras.getString("IslemTip");
		}

		tesisID = glo.getTesisID(con);

		if(ik.InternetVarmi(true)) {
		    pDialog = ProgressDialog.show(this,getString(R.string.LutfenBekleyiniz),getString(R.string.BaglantiKuruldu), true);
		    // The dialog is shown before the thread starts, so MesajiDegistir can use pDialog.
		    new Thread() {
			    @Override
			    public void run() {
				//Seçilen rapor takılan malzeme ise 
				    if (islemTip.contentEquals("takilanmalzeme")) {
					    MesajiDegistir(IslemTurListele.this.getString(R.string.TakilanMalzemelerAliniyor));
					    try {
						list = MySqlAl.TakilanMalzemeler(tesisID);
					    } catch (InterruptedException e) {
						e.printStackTrace();
					    }
				    }

				// Seçilen rapor YAPILAN MÜDAHALE ise
				    if (islemTip.contentEquals("yapilanmudahale")) {
					    MesajiDegistir(IslemTurListele.this.getString(R.string.YapilanMudahalelerAliniyor));
					    try {
						list = MySqlAl.YapilanMudahale(tesisID);
					    } catch (InterruptedException e) {
						e.printStackTrace();
					    }
				    }
				handle.post(new Runnable() {
					@Override
					public void run() {
						pDialog.dismiss();
					}
				});
				// The list stays empty if islemTip matches neither value or the call was
				// interrupted, which leads to the not-found dialog.
				if (list.size() > 0) {
					ListeyiDoldur();
				} else {
					KayitBulunamadi();
				}
			}
		}.start();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Pressing OK closes the activity, so an empty result never leaves a blank list on screen.
	 */
	private void KayitBulunamadi(){
		handle.post(new Runnable() {
            @Override
            public void run() {
            	
				AlertDialog.Builder builder = new AlertDialog.Builder(con);
				builder.setTitle(IslemTurListele.this.getString(R.string.KayitBulunamadi))
				.setMessage(IslemTurListele.this.getString(R.string.IstenilenKayitBulunamadi))
				.setPositiveButton(IslemTurListele.this.getString(R.string.Tamam),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IslemTurListele.this.finish();
					}
				});
				builder.show();
            }
        });
	}

	public void ListeyiDoldur() {
		
		handle.post(new Runnable() {
            @Override
            public void run() {
            	
            	// Each Spanned item is shown as one row; setting the adapter on the main thread
            	// avoids changing views from the worker.
            	ArrayAdapter<Spanned> adptr = new ArrayAdapter<Spanned>(IslemTurListele.this, android.R.layout.simple_list_item_1, list);
        		IslemTurListele.this.setListAdapter(adptr);
        		
            }
        });
	}
	
	/**
	 * Posts the text change to the main thread, because it is called from the worker thread.
	 */
	public void MesajiDegistir(final String Mesaj) {
		
		handle.post(new Runnable() {
            @Override
            public void run() {
            	pDialog.setMessage(Mesaj);
            }
        });
	}
}
