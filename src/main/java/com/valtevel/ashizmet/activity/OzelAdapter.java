/*
 * SimpleAdapter variant that stripes rows: each view gets its position as tag, a background from
 * GloPreferences.rowColors chosen by even or odd position, and a minimum height.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.valtevel.ashizmet.global.GloPreferences;

import java.util.List;
import java.util.Map;

class OzelAdapter extends SimpleAdapter {

	public OzelAdapter(Context context, List<? extends Map<String, ?>> data,
					   int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		view.setTag(position);
		// Even positions use rowColors[0] and odd ones rowColors[1]; for example, position 5 gives
		// 5 % 2 = 1.
		int colorPos = position % 2;
		view.setBackgroundColor(GloPreferences.rowColors[colorPos]);
		view.setMinimumHeight(65);
		return view;
	}
}
