/*
 * Shows each Contact's name in a row. The base adapter inflates or reuses the row from the given
 * resource, which must itself be a TextView, and getView replaces the toString text it set with
 * the name.
 */
package net.fenvazo.book.saoudi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A name a row; the row layout is a TextView.
 */
public class IncommingCallResultAdapter extends ArrayAdapter<Contact> {

	public IncommingCallResultAdapter(Context context, int resource, List<Contact> contacts) {
		super(context, resource, contacts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).name);
		return row;
	}
}
