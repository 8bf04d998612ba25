/*
 * Robolectric tests of number search in MainActivity, of Contact parsing and of the
 * CashingSqlitOpenHelper cache. search() types a national number and clicks search, and shown()
 * reads the fragment in content_frame, which the tests expect to switch from SearchFragment to
 * ResultFragment when names arrive. The cache test ages rows by rewriting number_date to 30 hours
 * earlier, using the same MM/dd/yyyy HH:mm:ss form that ago() writes.
 */
package net.fenvazo.book.saoudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.TestBackend;
import net.fenvazo.book.saoudi.fragment.ResultFragment;
import net.fenvazo.book.saoudi.fragment.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public TestBackend backend = new TestBackend();

	static void search(MainActivity activity, String number) {
		((EditText) activity.findViewById(R.id.number_edit)).setText(number);
		activity.findViewById(R.id.search_btn).performClick();
	}

	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void knownNumberShowsItsNamesThenComesFromTheCache() throws Exception {
		final MainActivity activity = MainActivityTest.start(null);
		search(activity, "501234567");
		// The search is asynchronous, so the test waits until the result fragment replaces the
		// search fragment.
		TestBackend.idleUntil(() -> shown(activity) instanceof ResultFragment);
		// The header prefixes the entered number with +966: 501234567 becomes +966501234567.
		assertEquals("+966501234567", ((TextView) activity.findViewById(R.id.result_number)).getText().toString());
		ListView names = (ListView) activity.findViewById(R.id.result_list);
		// This number has two names; Abu Fahad is the second, at position 1.
		assertEquals(2, names.getAdapter().getCount());
		assertEquals("Abu Fahad", ((Contact) names.getAdapter().getItem(1)).name);

		// Tapping position 1 should start ReportNameActivity with the same contact_name and
		// contact_id extras that ReportNameTest.open supplies.
		names.performItemClick(null, 1, 1);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportNameActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("Abu Fahad", report.getStringExtra("contact_name"));
		assertEquals("102", report.getStringExtra("contact_id"));

		activity.onBackPressed();
		// The fragment change after back runs on the main looper, so it is idled before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof SearchFragment);
		// The backend is stopped before the second search, so the two names can only come from the
		// cache the first search filled; idling the main looper is enough.
		backend.stop();
		search(activity, "501234567");
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof ResultFragment);
		assertEquals(2, ((ListView) activity.findViewById(R.id.result_list)).getAdapter().getCount());
	}

	@Test
	public void badEntriesUnknownNumbersAndFailedRequestsSaySo() throws Exception {
		MainActivity activity = MainActivityTest.start(null);
		EditText field = (EditText) activity.findViewById(R.id.number_edit);
		// Empty, eight digits, ten digits, and nine characters with a letter: each is refused, so
		// only exactly nine digits reach a request.
		for (String entry : new String[] { "", "50123456", "5012345678", "50123456a" }) {
			field.setError(null);
			search(activity, entry);
			assertEquals(activity.getString(R.string.wrong_number), field.getError());
		}
		// No toast appeared, so none of the refused entries sent anything.
		assertNull(ShadowToast.getLatestToast());

		search(activity, "599999999");
		TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.no_names_found), ShadowToast.getTextOfLatestToast());
		// An unknown number is not cached: its names list reads back as null.
		assertNull(CashingSqlitOpenHelper.getInstance(activity).getNumberNamesList("599999999"));

		backend.stop();
		search(activity, "551112223");
		// A no_names_found toast already exists, so the wait must match the error text instead of
		// a non-null toast.
		TestBackend.idleUntil(() -> activity.getString(R.string.error_during_send_request).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(activity) instanceof SearchFragment);
	}

	@Test
	public void parsingTakesNamesAndRefusesOtherAnswers() {
		List<Contact> contacts = Contact.ParseToUsersList("[{\"id\":\"7\",\"name\":\"Ali\"},{\"id\":\"8\",\"name\":\"Omar\"}]");
		assertEquals(2, contacts.size());
		assertEquals("8", contacts.get(1).id);
		assertEquals("Omar", contacts.get(1).name);
		// An empty array, a non-JSON answer and an entry without a name each give null, not an
		// empty list.
		assertNull(Contact.ParseToUsersList("[]"));
		assertNull(Contact.ParseToUsersList("<html>error</html>"));
		assertNull(Contact.ParseToUsersList("[{\"id\":\"7\"}]"));
	}

	@Test
	public void cacheDropsEntriesOlderThanADay() {
		CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		List<Contact> names = Contact.ParseToUsersList("[{\"id\":\"7\",\"name\":\"Ali\"}]");
		// AddNumber returns the row id, and checkNumberExistence gives that id back for a fresh
		// entry and -1 for a number never stored.
		int id = cache.AddNumber("501234567", 0);
		cache.AddNumberNamesList(names, id, "501234567");
		assertEquals(id, cache.checkNumberExistence("501234567"));
		assertEquals("Ali", cache.getNumberNamesList("501234567").get(0).name);
		assertEquals(-1, cache.checkNumberExistence("551112223"));

		age(cache);
		// Once aged past a day, the first check returns -2 and the next -1, so the expired entry
		// is removed by that first check.
		assertEquals(-2, cache.checkNumberExistence("501234567"));
		assertEquals(-1, cache.checkNumberExistence("501234567"));
		cache.AddNumberNamesList(names, cache.AddNumber("501234567", 0), "501234567");
		age(cache);
		// An aged entry also yields null names, and the log results come back empty.
		assertNull(cache.getNumberNamesList("501234567"));
		assertTrue(cache.getLogResults().isEmpty());
		// calculateDuration counts whole days: -1 for an unparsable date, 0 for three hours ago,
		// 400 for 400 days ago.
		assertEquals(-1, Number.calculateDuration("not a date"));
		assertEquals(0, Number.calculateDuration(ago(3 * 3600000L)));
		assertEquals(400, Number.calculateDuration(ago(400 * 86400000L)));
	}

	private static String ago(long millis) {
		// The timestamp is formatted in the device's default time zone.
		return new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - millis));
	}

	private static void age(CashingSqlitOpenHelper cache) {
		// This sets every row's number_date 30 hours back, past the one-day limit the test checks.
		cache.getWritableDatabase().execSQL("UPDATE NumbersTable SET number_date = ?", new Object[] { ago(30 * 3600000L) });
	}
}
