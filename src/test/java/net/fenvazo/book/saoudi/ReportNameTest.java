/*
 * Robolectric tests of ReportNameActivity: each test opens the activity with the extras a tapped
 * name carries, fills the name and message fields, clicks send, then checks the dialog, toast,
 * field errors or server message and whether the activity finishes. The TestBackend rule sits on
 * an instance field, and JUnit builds a new instance for every test, so each test gets its own
 * backend. The assertions expect contact 102 to be accepted and contact 999 to be refused with a
 * message.
 */
package net.fenvazo.book.saoudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.evdavex.rest.request.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportNameTest {
	@Rule
	public TestBackend backend = new TestBackend();

	/** Opened as ResultFragment opens it for a tapped name. */
	private static ReportNameActivity open(String contactId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportNameActivity.class);
		intent.putExtra("contact_name", "Abu Fahad");
		intent.putExtra("contact_id", contactId);
		// setup() runs the activity through create, start and resume, so its views exist before
		// findViewById is called.
		return Robolectric.buildActivity(ReportNameActivity.class, intent).setup().get();
	}

	private static void send(ReportNameActivity activity, String name, String message) {
		((EditText) activity.findViewById(R.id.editText2)).setText(name);
		((EditText) activity.findViewById(R.id.editText1)).setText(message);
		activity.findViewById(R.id.SendBtn).performClick();
	}

	@Test
	public void validReportIsSentThenCloses() throws Exception {
		final ReportNameActivity activity = open("102");
		send(activity, "Fahad Al Harbi", "This is my neighbour");
		// The dialog is checked right after the click, before any idling, while the request is
		// still outstanding.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A successful report finishes the activity, so the test waits on isFinishing rather than
		// on the toast.
		TestBackend.idleUntil(activity::isFinishing);
		assertEquals(activity.getString(R.string.send_report_successfull), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedReportShowsTheServersMessage() throws Exception {
		ReportNameActivity activity = open("999");
		TextView message = (TextView) activity.findViewById(R.id.appmsg);
		send(activity, "Fahad Al Harbi", "This is my neighbour");
		// A refusal shows the server's text in the appmsg view instead of a toast, so the test
		// waits for that view to become visible.
		TestBackend.idleUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("No contact 999 is known", message.getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void invalidFieldsSendNothingAndFailuresSaySo() throws Exception {
		ReportNameActivity activity = open("102");
		EditText name = (EditText) activity.findViewById(R.id.editText2);
		EditText message = (EditText) activity.findViewById(R.id.editText1);
		// Both fields are empty, so a single click must set both errors at once.
		send(activity, "", "");
		assertEquals(activity.getString(R.string.enter_right_name), name.getError());
		assertEquals(activity.getString(R.string.enter_report_msg), message.getError());
		// Errors stay set until cleared, so they are reset by hand; each later assertion then sees
		// only what the next click sets.
		name.setError(null);
		message.setError(null);
		// A digit in the name is refused while this message passes.
		send(activity, "Fahad 2", "This is my neighbour");
		assertEquals(activity.getString(R.string.enter_right_name), name.getError());
		assertNull(message.getError());
		name.setError(null);
		// This message is refused while the plain name passes.
		send(activity, "Fahad", "call me on 0501234567");
		assertNull(name.getError());
		assertEquals(activity.getString(R.string.enter_report_msg), message.getError());
		// No dialog was ever shown, so none of the invalid sends started a request.
		assertNull(ShadowDialog.getLatestDialog());

		// With the backend stopped, the test expects the send-error toast and an activity that
		// stays open until Cancel closes it.
		backend.stop();
		send(activity, "Fahad", "This is my neighbour");
		TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.error_during_send_request), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.CancelBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
