/*
 * Drives IncomingCallReceiver through real phone-state broadcasts under Robolectric, against the
 * test backend. The first test checks the overlay after a ringing call's server look-up and that
 * the look-up is logged as a CALL. It then checks that a second ring is answered from the cache
 * once the backend stops, and that idle stops the service. The second test checks that the
 * deactivate preference blocks both the overlay and any caching.
 */
package net.evdavex.rest.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import net.fenvazo.book.saoudi.Contact;
import net.fenvazo.book.saoudi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	@Rule
	public TestBackend backend = new TestBackend();

	private final Application app = RuntimeEnvironment.getApplication();

	private void phoneState(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		// Every broadcast carries this number, which the receiver cuts to 551112223 and the
		// overlay shows as +966551112223.
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+966 55 111 2223");
		app.sendBroadcast(intent);
		// Runs the receiver's work queued on the main looper before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void ringingCallShowsTheCallersNamesUntilTheCallEnds() throws Exception {
		// Position 3 is what the bottom radio button stores, matching the CENTER_HORIZONTAL|BOTTOM
		// gravity asserted below.
		app.getSharedPreferences("numberBook", Context.MODE_PRIVATE).edit().putInt("result_num_position", 3).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// The server answer arrives on a background thread, so the main looper is pumped until the
		// receiver starts the service.
		TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
		// Robolectric only records started services; building one from the recorded intent runs
		// its create and start command.
		ServiceController<ResultsService> controller = Robolectric.buildService(ResultsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ResultsService overlay = controller.get();
		assertTrue(overlay.ll.getWindowToken() != null);
		assertEquals("+966551112223", overlay.mobileText.getText().toString());
		assertEquals("Sara Al Qahtani", overlay.nameTxt.getText().toString());
		assertEquals("103", ((Contact) overlay.usersListView.getAdapter().getItem(0)).id);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, overlay.params.gravity);
		assertEquals(SearchCase.CALL.ordinal(), CashingSqlitOpenHelper.getInstance(app).getLogResults().get(0).callSearchFlag);

		overlay.ll.findViewById(R.id.imageView1).performClick();
		assertNull(overlay.ll);

		// With the backend down, names on the second ring can only come from the cache written by
		// the first.
		backend.stop();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		overlay = Robolectric.buildService(ResultsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2).get();
		assertEquals("Sara Al Qahtani", overlay.nameTxt.getText().toString());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(ResultsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		overlay.onDestroy();
		assertNull(overlay.ll);
	}

	@Test
	public void deactivatedShowsNothing() throws Exception {
		app.getSharedPreferences("numberBook", Context.MODE_PRIVATE).edit().putBoolean("deactivate_whos_call", true).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// There is no callback to wait for, so a fixed pause gives any stray request time to
		// finish before the looper runs.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).peekNextStartedService());
		assertTrue(CashingSqlitOpenHelper.getInstance(app).getLogResults().isEmpty());
	}
}
