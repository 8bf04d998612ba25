/*
 * Shows the cache's log rows in a list built from getLogResults. Tapping a row starts MainActivity
 * with its name and number. A row's remove button deletes that entry from the cache and rebuilds
 * the whole list, and the empty view shows once no rows remain.
 */
package net.fenvazo.book.saoudi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.SearchCase;

/**
 * Lists the cached look-ups; a row opens its result in MainActivity, its button removes it.
 */
public class LogActivity extends AppCompatActivity {
	private CashingSqlitOpenHelper cache;
	private ListView logList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		cache = CashingSqlitOpenHelper.getInstance(this);
		logList = (ListView) findViewById(R.id.log_list);
		logList.setEmptyView(findViewById(R.id.log_empty));
		logList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the LogResult objects the adapter was built with, so the cast holds.
				LogResult result = (LogResult) parent.getItemAtPosition(position);
				Intent intent = new Intent(LogActivity.this, MainActivity.class);
				intent.putExtra("name", result.name);
				// Stored with 966 in front; MainActivity's ResultFragment takes the national number.
				intent.putExtra("number", result.number.substring(3));
				startActivity(intent);
			}
		});
		refresh();
	}

	private void refresh() {
		// A new adapter re-reads the cache each time, so a removal shows at once; refresh has to
		// run after the remove call, not before.
		logList.setAdapter(new LogAdapter(cache.getLogResults()));
	}

	private class LogAdapter extends ArrayAdapter<LogResult> {

		LogAdapter(List<LogResult> results) {
			super(LogActivity.this, R.layout.list_item_log, results);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the remove listener is set again on every bind so it
			// targets the row's current result.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.list_item_log, parent, false);
			final LogResult result = getItem(position);
			((TextView) row.findViewById(R.id.log_number)).setText("+" + result.number);
			((TextView) row.findViewById(R.id.log_name)).setText(result.name);
			// Any flag other than CALL's ordinal is labelled as a search.
			int source = result.callSearchFlag == SearchCase.CALL.ordinal() ? R.string.log_from_call : R.string.log_from_search;
			((TextView) row.findViewById(R.id.log_details)).setText(getString(source, result.date));
			row.findViewById(R.id.log_remove).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cache.logRemoveNum(result.id, result.number);
					refresh();
				}
			});
			return row;
		}
	}
}
