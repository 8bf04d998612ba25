/*
 * Hosts the app's main screen: a drawer menu, a custom action bar, a content frame holding either
 * a search fragment or a result fragment, and a banner ad. On creation it asks for the overlay and
 * runtime permissions. It then builds the action bar before wiring the drawer, because the drawer
 * callbacks and the menu button use views that setUpActionBar looks up. Finally it fills the
 * content frame through openFragment. The static showSearch flag records that the result fragment
 * is showing, so Back returns to search instead of leaving. The static settings dialog reads and
 * writes the shared "numberBook" preferences and needs only a Context.
 */
package net.fenvazo.book.saoudi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenu;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.evdavex.adapter.MenuListAdapter;
import net.fenvazo.book.saoudi.fragment.ResultFragment;
import net.fenvazo.book.saoudi.fragment.SearchFragment;

public class MainActivity extends AppCompatActivity {

	/**
	 * Checked only on API levels above 22, where one still missing once no request is pending, or
	 * after the request is answered, sends the user to this app's settings screen.
	 */
	public static final String[] requiredPermissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS };

	/**
	 * These three views and actionBarTitle are found in the custom action bar by setUpActionBar
	 * and stay null until it runs.
	 */
	private MaterialMenu img_actionBar_menu;
	private ImageView img_actionBar_back;
	private ViewGroup menuContainer;

	private TextView actionBarTitle;
	private AdView adView;

	DrawerLayout drawerLayout;

	private String[] menuListItemsTitles;
	String language;
	/**
	 * Static, so it is shared by every instance of this activity; it is true while the content
	 * frame shows the result fragment opened from a "name" extra.
	 */
	public static boolean showSearch = false;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2;
	private static final int PERMISSION_REQUEST_CODE = 123;
	/**
	 * Last position code saved by the settings dialog: 1 top, 2 center, 3 bottom.
	 */
	static int selectedPosition;

	/**
	 * Shows a settings dialog bound to the "numberBook" preferences: a checkbox stored under
	 * "deactivate_whos_call" and a top/center/bottom choice stored under "result_num_position" as
	 * 1, 2 or 3. Nothing is written until Save is pressed.
	 */
	public static void openSettingDialog(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
		final Dialog settingDialog = new Dialog(context);
		settingDialog.setTitle(context.getString(R.string.setting));
		settingDialog.setContentView(R.layout.dialog_settig);
		final CheckBox deActivateCheckbox = (CheckBox) settingDialog.findViewById(R.id.checkBox1);
		final TextView chooseLocationTxt = (TextView) settingDialog.findViewById(R.id.choose_location_txt);
		// A missing key reads as false, so the checkbox starts unchecked on first use.
		if (pref.getBoolean("deactivate_whos_call", false)) {
			deActivateCheckbox.setChecked(true);
		}
		final RadioGroup positionsGroup = (RadioGroup) settingDialog.findViewById(R.id.positions_radio_group);
		final RadioButton top = (RadioButton) positionsGroup.findViewById(R.id.topRadioBtn);
		final RadioButton center = (RadioButton) positionsGroup.findViewById(R.id.centerRadioBtn);
		final RadioButton bottom = (RadioButton) positionsGroup.findViewById(R.id.bottomRadioBtn);
		// While the checkbox is ticked, the position choice is hidden and made unclickable;
		// INVISIBLE keeps its space in the layout so the dialog does not resize.
		deActivateCheckbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deActivateCheckbox.isChecked()) {
					positionsGroup.setVisibility(View.INVISIBLE);
					chooseLocationTxt.setVisibility(View.INVISIBLE);
					top.setClickable(false);
					center.setClickable(false);
					bottom.setClickable(false);
				} else if (!deActivateCheckbox.isChecked()) {
					positionsGroup.setVisibility(View.VISIBLE);
					chooseLocationTxt.setVisibility(View.VISIBLE);
					top.setClickable(true);
					center.setClickable(true);
					bottom.setClickable(true);
				}

			}
		});
		// The checked state was set before the listener existed, and setChecked does not call
		// onClick, so the same visibility rules are applied once here for the initial state.
		if (deActivateCheckbox.isChecked()) {
			positionsGroup.setVisibility(View.INVISIBLE);
			chooseLocationTxt.setVisibility(View.INVISIBLE);
			top.setClickable(false);
			center.setClickable(false);
			bottom.setClickable(false);
		} else if (!deActivateCheckbox.isChecked()) {
			positionsGroup.setVisibility(View.VISIBLE);
			chooseLocationTxt.setVisibility(View.VISIBLE);
			top.setClickable(true);
			center.setClickable(true);
			bottom.setClickable(true);
		}
		// With no saved key none of the buttons is checked; a stored value outside 1 to 3 also
		// leaves them all unchecked.
		if (pref.contains("result_num_position")) {
			int position = pref.getInt("result_num_position", 1);
			if (position == 2) {
				center.setChecked(true);
			} else if (position == 3) {
				bottom.setChecked(true);
			} else if (position == 1) {
				top.setChecked(true);
			}
		}

		Button saveButton = (Button) settingDialog.findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than center or bottom, including no selection at all, is saved as
				// 1 (top); for example, pressing Save on a fresh dialog stores 1.
				if (positionsGroup.getCheckedRadioButtonId() == R.id.centerRadioBtn) {
					selectedPosition = 2;
				} else if (positionsGroup.getCheckedRadioButtonId() == R.id.bottomRadioBtn) {
					selectedPosition = 3;
				} else {
					selectedPosition = 1;
				}
				Editor editor = pref.edit();
				editor.putInt("result_num_position", selectedPosition);
				// The flag is removed rather than stored as false, so its absence means active,
				// matching the false default read above.
				if (deActivateCheckbox.isChecked()) {
					editor.putBoolean("deactivate_whos_call", true);
				} else {
					editor.remove("deactivate_whos_call");
				}

				// commit writes synchronously, so the values are stored before the dialog closes.
				editor.commit();
				settingDialog.dismiss();
			}
		});
		settingDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation one pop is queued per back stack entry; popBackStack is asynchronous, so
		// the count in the loop condition does not shrink while it runs (three entries give three
		// pops), and openFragment below then starts from an empty stack.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
		}

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Runs on every creation; on API 23 and above it opens the system overlay screen whenever
		// drawing over other apps is not yet allowed.
		manageOverlayPermission();
		// requestPermission is evaluated first. The settings screen opens only when no request was
		// just made, the API level is above 22 (checkSelfPermission in hasPermissions needs 23)
		// and some required permission is still missing.
		if (!requestPermission() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasPermissions(requiredPermissions)) {
			Toast.makeText(this, "Please grant all permissions", Toast.LENGTH_LONG).show();
			goToSettings();
		}

		setContentView(R.layout.main_activity);

		// Must come before the drawer wiring: menuContainer and img_actionBar_menu are assigned
		// here and used below and in the drawer callbacks.
		setUpActionBar();

		Window window = getWindow();
		// Status and navigation bar colours can only be set from Lollipop on; the translucent flag
		// is cleared so the colour is drawn.
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusBar));
			window.setNavigationBarColor(getResources().getColor(R.color.statusBar));
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		menuListItemsTitles = getResources().getStringArray(R.array.side_menu);
		ListView menuList = (ListView) findViewById(R.id.menu_list);
		menuList.setAdapter(new MenuListAdapter(this, 0, 0, menuListItemsTitles));

		menuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted by one before dispatch: item 0 maps to case 1
				// (openFragment), 1 to the log screen, 2 to settings and 3 to sharing.
				selectItemMenu(position + 1);
				if (drawerLayout.isDrawerOpen(Gravity.LEFT))
					drawerLayout.closeDrawer(Gravity.LEFT);
			}
		});

		// Only toggles the drawer from the home item and always returns false; opening and closing
		// animate the menu icon between X and burger and set the action bar title.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation, R.string.open_drawer, R.string.close_drawer) {

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				if (item != null) {
					switch (item.getItemId()) {
					case android.R.id.home:
						if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
							drawerLayout.closeDrawer(Gravity.LEFT);
						} else {
							drawerLayout.openDrawer(Gravity.LEFT);
						}
						break;
					}
				}

				return false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(null);
				img_actionBar_menu.animateState(MaterialMenuDrawable.IconState.X);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getSupportActionBar().setTitle(getString(R.string.app_name));
				img_actionBar_menu.animateState(MaterialMenuDrawable.IconState.BURGER);
			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

		// The custom menu button toggles the left drawer, since the standard home button is turned
		// off in setUpActionBar.
		menuContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		// Chosen from the launching intent on each creation, replacing whatever the content frame
		// held.
		openFragment();
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		// The banner is created in code and appended as the last child of this layout.
		LinearLayout layout = (LinearLayout) findViewById(R.id.rel_layout);
		layout.addView(adView);

		// Requests from the listed device IDs receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("D68A4A99B4D98631844CC6CA166EBE66").addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5").addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755")
				.addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13").addTestDevice("9B921A7EA31D97B3AB71ED74410A7C40").addTestDevice("30E726BB88FF897DD457F271B7C61A70")
				.addTestDevice("D35B3959CC200AA2B1096C2FA6FFAAB5").addTestDevice("6837D218F85CDF72E09C9A73FEF83C70").build();

		// A failing load is only logged, so activity creation does not fail because of the ad.
		try {
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the content from the launching intent. When its extras contain "name", the whole
	 * extras bundle becomes the ResultFragment arguments and showSearch is set; otherwise,
	 * including when there are no extras, SearchFragment is shown. replace discards the current
	 * fragment, and nothing is added to the back stack.
	 */
	private void openFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment mFragment;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("name")) {
			showSearch = true;
			mFragment = new ResultFragment();
			mFragment.setArguments(bundle);
		} else {
			mFragment = new SearchFragment();
		}
		fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).commit();

	}

	/**
	 * Codes follow the menu list shifted by one (see the item listener); code 0 shows a fresh
	 * SearchFragment regardless of the intent, and codes outside 0 to 4 do nothing.
	 */
	private void selectItemMenu(int position) {
		switch (position) {
		case 0:
			Fragment fragment = new SearchFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			break;

		case 1:
			openFragment();
			break;
		case 2:
			startActivity(new Intent(this, LogActivity.class));
			break;
		case 3:
			openSettingDialog(MainActivity.this);
			break;
		case 4:
			onShareSelected();
			break;
		}
	}

	/**
	 * Replaces the standard home, title and up parts with an inflated custom view, whose children
	 * are then looked up through findViewById on the activity.
	 */
	private void setUpActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_layout, null);

		getSupportActionBar().setCustomView(actionBarLayout);

		img_actionBar_menu = (MaterialMenu) findViewById(R.id.action_bar_menu);

		img_actionBar_back = (ImageView) findViewById(R.id.action_bar_back);

		actionBarTitle = (TextView) findViewById(R.id.title);

		menuContainer = (ViewGroup) findViewById(R.id.menu_contaier);

	}

	private void onShareSelected() {
		Intents.shareIntent(this);
	}

	private void onEvaluationSelected() {
		Intents.evaluationIntent(this);
	}

	/**
	 * Writes to the custom title view, so it may be called only after setUpActionBar has run in
	 * onCreate.
	 */
	public void setActionBarTitle(String actionBarTitle) {
		this.actionBarTitle.setText(actionBarTitle);
	}

	@Override
	public void onBackPressed() {
		// From the result fragment, Back drops the "name" extra so openFragment falls through to
		// SearchFragment; a second Back then leaves normally.
		if (showSearch) {
			getIntent().removeExtra("name");
			showSearch = false;
			openFragment();

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * READ_PHONE_STATE and GET_ACCOUNTS are requested together while either is missing (INTERNET
	 * needs no request); when a rationale for phone state is due, just a toast is shown and no
	 * request is made. Returns true when a request was made.
	 */
	private boolean requestPermission() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
				Toast.makeText(this, "please allow permission to use application. " + "Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS }, PERMISSION_REQUEST_CODE);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this activity's own request code is handled; the settings screen opens if any
		// required permission, INTERNET included, is still missing after the answer.
		if (requestCode == PERMISSION_REQUEST_CODE && !hasPermissions(requiredPermissions)) {
			Toast.makeText(this, "Please grant all permissions", Toast.LENGTH_LONG).show();
			goToSettings();
		}
	}

	public void manageOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				startActivity(myIntent);
			}
		}

	}

	/**
	 * The "package:" URI aims the system details screen at this app.
	 */
	private void goToSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Stops at the first permission not granted; an empty list returns true.
	 */
	public boolean hasPermissions(@NonNull String... permissions) {
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
				return false;
			}
		}

		return true;
	}
}
