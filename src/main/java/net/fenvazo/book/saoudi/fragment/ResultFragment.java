/*
 * Builds the result screen from its "number" argument. The number is shown with +966 in front, and
 * its names are read from the cache rather than fetched, so a caller has to store them first.
 * Tapping a name starts ReportNameActivity with that contact's name and id.
 */
package net.fenvazo.book.saoudi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.fenvazo.book.saoudi.Contact;
import net.fenvazo.book.saoudi.IncommingCallResultAdapter;
import net.fenvazo.book.saoudi.R;
import net.fenvazo.book.saoudi.ReportNameActivity;

/**
 * Shows the "number" argument (without 966) and its cached names; a tapped name can be reported.
 */
public class ResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result, container, false);
		// The nine-digit number, e.g. 501234567, shown below as +966501234567.
		String number = getArguments().getString("number");
		((TextView) view.findViewById(R.id.result_number)).setText("+966" + number);
		ListView namesList = (ListView) view.findViewById(R.id.result_list);
		namesList.setEmptyView(view.findViewById(R.id.result_empty));
		List<Contact> names = CashingSqlitOpenHelper.getInstance(getActivity()).getNumberNamesList(number);
		// With no cached names no adapter is set, so the empty view shows.
		if (names != null) {
			namesList.setAdapter(new IncommingCallResultAdapter(getActivity(), R.layout.list_item_incoming_call_results, names));
		}
		namesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Rows are the cached Contacts, so the id passed is the one stored with that name.
				Contact contact = (Contact) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ReportNameActivity.class);
				intent.putExtra("contact_name", contact.name);
				intent.putExtra("contact_id", contact.id);
				startActivity(intent);
			}
		});
		return view;
	}
}
