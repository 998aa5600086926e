/*
 * Hosts two tabs, current nonconformities and maintenance criteria groups, each filling its tab by
 * launching its own activity, and selects the first tab on load. tabHost is a public static field
 * assigned in each onCreate, so it refers to the most recently created instance.
 */
package com.valtevel.ashizmet.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.YakalanamayanHata;

public class UygunsuzluklarTab extends TabActivity {
	public static TabHost tabHost;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context,
				UygunsuzluklarTab.class.getName()));
		tabHost = findViewById(android.R.id.tabhost);

		TabHost.TabSpec spec, spec1;// Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		spec = tabHost.newTabSpec("Mevcut Uygunsuzluklar");
		spec1 = tabHost.newTabSpec("Bakım Kriterleri");

		intent = new Intent(this, OperasyonMevcutUygunsuzluklar.class);

		// setContent keeps this Intent object, so assigning a new Intent to the variable next
		// leaves the first tab unchanged.
		spec.setIndicator("Mevcut Uygunsuzluklar").setContent(intent);
		intent = new Intent(this, BkmKrtGrup.class);

		spec1.setIndicator("Bakım Kriterleri").setContent(intent);
		tabHost.addTab(spec);
		tabHost.addTab(spec1);
		tabHost.setCurrentTab(0); // Setting Tab 0 as default on tab activity
									// load
	}
}
