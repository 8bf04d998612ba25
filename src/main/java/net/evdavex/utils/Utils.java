/*
 * Small helpers shared by screens: a status-bar colouring gated on API level, a lookup of the
 * device's first Google account name, and a long toast for error text.
 */
package net.evdavex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.fenvazo.book.saoudi.R;

public class Utils {

	/** Colours the status bar as MainActivity does; only from API 21. */
	public static void changeStatusBar(Activity activity) {
		// setStatusBarColor exists only from Lollipop, so older devices keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The translucent flag has to be cleared and the bar-background flag set, or the
			// colour set below is not drawn.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.statusBar));
		}
	}

	/** The device's first Google account name, or "" when it has none. */
	public static String getUserAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	public static void showErrorMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
