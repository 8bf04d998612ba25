package net.fenvazo.book.saoudi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Intents {

	/** A chooser over a text that names the app and links its store page. */
	public static void shareIntent(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_via)));
	}

	/** Opens the app's store page, where it can be rated. */
	public static void evaluationIntent(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
