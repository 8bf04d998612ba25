/*
 * Checks LogActivity end to end. Two real searches from MainActivity fill the cache, and the
 * drawer's second row opens the log. The tests then read its rows, remove them until the empty
 * view shows, and open a row's result back in MainActivity. Both tests start from a fresh cache
 * and backend through TestBackend.
 */
package net.fenvazo.book.saoudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.evdavex.rest.request.TestBackend;
import net.fenvazo.book.saoudi.fragment.ResultFragment;
import net.fenvazo.book.saoudi.fragment.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();

	/** Two searches from the app's start, then the log as the drawer opens it. */
	private static LogActivity logAfterTwoSearches() throws Exception {
		final MainActivity activity = MainActivityTest.start(null);
		SearchTest.search(activity, "501234567");
		// The search answer comes back on a worker thread, so the looper is idled until the result
		// screen replaces search.
		TestBackend.idleUntil(() -> SearchTest.shown(activity) instanceof ResultFragment);
		// Back returns to the search screen so the second number can be searched.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// The log keeps one row a look-up time, to the second, as a user's searches are apart.
		Thread.sleep(1100);
		SearchTest.search(activity, "551112223");
		TestBackend.idleUntil(() -> SearchTest.shown(activity) instanceof ResultFragment);
		((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		// Drawer row 1 opens the log. Robolectric only records the start, so LogActivity is built
		// from the recorded intent.
		return Robolectric.buildActivity(LogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static View row(ListView rows, int position) {
		// Binding with no recycled view gives the row the adapter would show at that position.
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void listsLookUpsAndRemovesOne() throws Exception {
		LogActivity log = logAfterTwoSearches();
		ListView rows = (ListView) log.findViewById(R.id.log_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Rows come by the length of the name, shortest first.
		View second = row(rows, 1);
		assertEquals("+966551112223", ((TextView) second.findViewById(R.id.log_number)).getText().toString());
		assertEquals("Sara Al Qahtani", ((TextView) second.findViewById(R.id.log_name)).getText().toString());
		assertTrue(((TextView) second.findViewById(R.id.log_details)).getText().toString().endsWith("from a search"));

		// Each removal rebuilds the adapter, so the count is read from the list again afterwards.
		second.findViewById(R.id.log_remove).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("+966501234567", ((TextView) row(rows, 0).findViewById(R.id.log_number)).getText().toString());
		row(rows, 0).findViewById(R.id.log_remove).performClick();
		assertEquals(View.VISIBLE, log.findViewById(R.id.log_empty).getVisibility());
	}

	@Test
	public void rowOpensItsResultAndBackReturnsToSearch() throws Exception {
		LogActivity log = logAfterTwoSearches();
		ListView rows = (ListView) log.findViewById(R.id.log_list);
		// Row 0 is the first search, 501234567, and its intent carries the number without the 966
		// prefix.
		rows.performItemClick(null, 0, 0);
		Intent intent = shadowOf(log).getNextStartedActivity();
		assertEquals("501234567", intent.getStringExtra("number"));
		MainActivity result = MainActivityTest.start(intent);
		assertTrue(SearchTest.shown(result) instanceof ResultFragment);
		// The result screen reads names from the cache the search filled, and finds two for this
		// number.
		assertEquals(2, ((ListView) result.findViewById(R.id.result_list)).getAdapter().getCount());
		result.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(SearchTest.shown(result) instanceof SearchFragment);
	}
}
