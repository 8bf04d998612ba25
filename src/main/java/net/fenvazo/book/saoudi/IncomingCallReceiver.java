/*
 * Reacts to phone-state broadcasts. Idle stops ResultsService. Ringing with a usable number looks
 * up its names, cache first, and starts ResultsService with the number and the names as a JSON
 * array string. Cached names are rebuilt into the same id/name array the server returns, so the
 * service gets one format either way. Server answers that hold names are stored in the cache as a
 * CALL look-up before they are shown.
 */
package net.fenvazo.book.saoudi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.PostResponseCallback;
import net.evdavex.rest.request.ResultsService;
import net.evdavex.rest.request.SearchCase;
import net.evdavex.rest.request.SearchRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On a ringing call shows the caller's names over other apps through ResultsService, from the
 * cache or else from the server; when the call ends the overlay closes. Does nothing while
 * deactivate_whos_call is set.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		// The search callback below runs after onReceive returns, so it keeps the application
		// context rather than the receiver's.
		final Context context = receiverContext.getApplicationContext();
		if (context.getSharedPreferences("numberBook", Context.MODE_PRIVATE).getBoolean("deactivate_whos_call", false)) {
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Idle is handled before the number check, so the overlay closes whether or not the
		// broadcast carries a number.
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			context.stopService(new Intent(context, ResultsService.class));
			return;
		}
		String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state) || incoming == null) {
			return;
		}
		// The national number is the last nine digits, whatever prefix the network gives.
		String digits = incoming.replaceAll("\\D", "");
		// E.g. "+966 55 111 2223" strips to 966551112223 and keeps 551112223. Fewer than nine
		// digits shows nothing and looks nothing up.
		if (digits.length() < 9) {
			return;
		}
		final String number = digits.substring(digits.length() - 9);
		final CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInstance(context);
		List<Contact> cached = cache.getNumberNamesList(number);
		if (cached != null) {
			JSONArray results = new JSONArray();
			for (Contact contact : cached) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("id", contact.id);
				item.put("name", contact.name);
				results.put(new JSONObject(item));
			}
			showNames(context, number, results.toString());
			return;
		}
		new SearchRequest(context, SearchCase.CALL).searchNumber(number, new PostResponseCallback() {
			@Override
			public void onDataPosted(String response) {
				List<Contact> names = Contact.ParseToUsersList(response);
				if (names != null) {
					// AddNumber's result is the id the names are stored under, so the number row
					// is written before its names.
					cache.AddNumberNamesList(names, cache.AddNumber(number, SearchCase.CALL.ordinal()), number);
					showNames(context, number, response);
				}
			}

			@Override
			public void onExceptionThrown() {
				// An unknown or unreachable caller shows nothing.
			}
		});
	}

	private static void showNames(Context context, String number, String results) {
		Intent intent = new Intent(context, ResultsService.class);
		intent.putExtra("mobile_number", number);
		intent.putExtra("contacts_results", results);
		new ResultsService().start(context, intent);
	}
}
