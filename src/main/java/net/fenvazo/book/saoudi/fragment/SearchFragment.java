/*
 * Validates the typed number. When the cache already holds its names, ResultFragment is shown at
 * once; otherwise a search is posted, and names that come back are stored as a SEARCH look-up
 * before the result is shown. An answer with no names, or a failed request, ends in a toast and
 * the screen stays. The context, fragment manager and cache are captured before the request and
 * used inside the callback.
 */
package net.fenvazo.book.saoudi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.PostResponseCallback;
import net.evdavex.rest.request.SearchCase;
import net.evdavex.rest.request.SearchRequest;
import net.evdavex.utils.Utils;
import net.fenvazo.book.saoudi.Contact;
import net.fenvazo.book.saoudi.MainActivity;
import net.fenvazo.book.saoudi.R;

/**
 * Takes a number and shows its names in ResultFragment, from the cache or else from the server.
 */
public class SearchFragment extends Fragment {
	private EditText numberEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		numberEditText = (EditText) view.findViewById(R.id.number_edit);
		view.findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so " 501234567 " passes the nine-digit check.
				search(numberEditText.getText().toString().trim());
			}
		});
		return view;
	}

	/**
	 * The 9-digit national number, as encodeMobileNumber reads it and AddNumber stores it behind
	 * 966.
	 */
	private void search(final String number) {
		// Exactly nine digits and nothing else: "0501234567" (ten digits) or "+966..." fail, and
		// only the field's error is set.
		if (!number.matches("\\d{9}")) {
			numberEditText.setError(getString(R.string.wrong_number));
			return;
		}
		final Context context = getActivity().getApplicationContext();
		final FragmentManager fragmentManager = getFragmentManager();
		final CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInstance(context);
		// A cache hit skips the server, so on this path a number already found is not searched
		// again.
		if (cache.getNumberNamesList(number) != null) {
			showResult(fragmentManager, number);
			return;
		}
		new SearchRequest(context, SearchCase.SEARCH).searchNumber(number, new PostResponseCallback() {
			@Override
			public void onDataPosted(String response) {
				List<Contact> names = Contact.ParseToUsersList(response);
				if (names == null) {
					Utils.showErrorMsg(context, context.getString(R.string.no_names_found));
				} else {
					// AddNumber's return is the id the names are filed under, so the number is
					// written before its names.
					cache.AddNumberNamesList(names, cache.AddNumber(number, SearchCase.SEARCH.ordinal()), number);
					showResult(fragmentManager, number);
				}
			}

			@Override
			public void onExceptionThrown() {
				Utils.showErrorMsg(context, context.getString(R.string.error_during_send_request));
			}
		});
	}

	/** Back from the result returns to search through MainActivity.showSearch. */
	private static void showResult(FragmentManager fragmentManager, String number) {
		Bundle args = new Bundle();
		args.putString("number", number);
		ResultFragment result = new ResultFragment();
		result.setArguments(args);
		MainActivity.showSearch = true;
		// replace swaps out the search screen without a back-stack entry, so going back depends on
		// the flag set above.
		fragmentManager.beginTransaction().replace(R.id.content_frame, result).commit();
	}
}
