/*
 * Exercises MainActivity under Robolectric. It covers the start screen, the permission requests
 * and the settings screens opened when they are denied, the drawer toggle and its four rows, and
 * the preferences stored by the settings dialog. start grants the activity's permissions and
 * overlay drawing first, so callers, LogActivityTest included, open straight to search.
 */
package net.fenvazo.book.saoudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.balysv.materialmenu.MaterialMenuView;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.evdavex.rest.request.TestBackend;
import net.fenvazo.book.saoudi.fragment.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TestBackend backend = new TestBackend();

	/** Starts the app as a user who has granted its permissions. */
	static MainActivity start(Intent intent) {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.requiredPermissions);
		ShadowSettings.setCanDrawOverlays(true);
		// setup runs create, start and resume, so the activity is fully shown when returned.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void startShowsSearchAndBanner() {
		MainActivity activity = start(null);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.rel_layout);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		// No started activity means no permission or overlay screen was opened.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missingPermissionsAreRequestedThenOpenTheSettingsScreens() {
		// Built without start, so no permission has been granted beforehand.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		// The permission request comes first and the overlay settings screen second, and nothing
		// else is started.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The search screen shows even while permissions are missing.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);

		String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// Denying both asked permissions sends the user to this package's app details settings,
		// with a toast.
		activity.onRequestPermissionsResult(123, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:net.fenvazo.book.saoudi", settings.getDataString());
		assertEquals("Please grant all permissions", ShadowToast.getTextOfLatestToast());

		// With phone state granted, the accounts permission is still asked for.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Overlay drawing is allowed here, so the only screen started is the permission request.
		ShadowSettings.setCanDrawOverlays(true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		// Only membership is checked: GET_ACCOUNTS has to still be asked for when phone state is
		// already granted.
		assertTrue(Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(Manifest.permission.GET_ACCOUNTS));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuAreaTogglesDrawerAndRowsOpenTheirScreens() {
		MainActivity activity = start(null);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		MaterialMenuView menuIcon = (MaterialMenuView) activity.findViewById(R.id.action_bar_menu);
		View menuArea = activity.findViewById(R.id.menu_contaier);

		// The menu area toggles: the first click opens the drawer and turns the icon to X, and the
		// second closes it back to the burger.
		menuArea.performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(IconState.X, menuIcon.getState());
		menuArea.performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(IconState.BURGER, menuIcon.getState());

		ListView rows = (ListView) activity.findViewById(R.id.menu_list);
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Row 0 replaces the search screen with a new SearchFragment instance, not the one already
		// shown.
		rows.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		Fragment reopened = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(reopened instanceof SearchFragment);
		assertNotSame(shown, reopened);

		// Rows 1 to 3 open the log, the settings dialog, and a share chooser wrapping an
		// ACTION_SEND text that holds the package name.
		rows.performItemClick(null, 1, 1);
		assertEquals(LogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		rows.performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		rows.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("net.fenvazo.book.saoudi"));
	}

	/** Robolectric does not draw, so the drawer's slide is driven by hand. */
	private static void settle(DrawerLayout drawer) {
		// Idles a second of main-looper time for the slide. computeScroll then advances the
		// drawer's scroller to its open or closed state, and a last idle runs whatever that posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		drawer.computeScroll();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsDialogStoresAndShowsPositionAndDeactivation() {
		MainActivity activity = start(null);
		((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox deactivate = (CheckBox) dialog.findViewById(R.id.checkBox1);
		RadioGroup positions = (RadioGroup) dialog.findViewById(R.id.positions_radio_group);
		assertEquals(View.VISIBLE, positions.getVisibility());
		// Bottom is picked and deactivation ticked; ticking hides both the position group and its
		// label.
		dialog.findViewById(R.id.bottomRadioBtn).performClick();
		deactivate.performClick();
		assertEquals(View.INVISIBLE, positions.getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.choose_location_txt).getVisibility());
		// Saving closes the dialog and writes position 3 for bottom along with the deactivate
		// flag.
		dialog.findViewById(R.id.save).performClick();
		assertFalse(dialog.isShowing());

		SharedPreferences pref = activity.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
		assertEquals(3, pref.getInt("result_num_position", 0));
		assertTrue(pref.getBoolean("deactivate_whos_call", false));

		// Reopening reads the stored values back: the box ticked, the group hidden and bottom
		// selected.
		MainActivity.openSettingDialog(activity);
		dialog = ShadowDialog.getLatestDialog();
		deactivate = (CheckBox) dialog.findViewById(R.id.checkBox1);
		positions = (RadioGroup) dialog.findViewById(R.id.positions_radio_group);
		assertTrue(deactivate.isChecked());
		assertEquals(View.INVISIBLE, positions.getVisibility());
		assertEquals(R.id.bottomRadioBtn, positions.getCheckedRadioButtonId());
		// Unticking shows the group again. Saving with center then stores 2 and removes the
		// deactivate key rather than writing false.
		deactivate.performClick();
		assertEquals(View.VISIBLE, positions.getVisibility());
		dialog.findViewById(R.id.centerRadioBtn).performClick();
		dialog.findViewById(R.id.save).performClick();
		assertEquals(2, pref.getInt("result_num_position", 0));
		assertFalse(pref.contains("deactivate_whos_call"));
	}
}
