package com.valmefen.app.lockscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * List adapter of the lock type dialog: each row shows its text with its icon beside it.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	private final Integer[] icons;

	public ArrayAdapterWithIcon(Context context, String[] items, Integer[] icons) {
		super(context, android.R.layout.select_dialog_item, items);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		textView.setCompoundDrawablePadding(16);
		return view;
	}
}
