package net.evdavex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The drawer rows, one title each, in the platform's one-line row; MainActivity passes 0 for
 * both ids.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

	public MenuListAdapter(Context context, int resource, int textViewResourceId, String[] titles) {
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1, titles);
	}
}
