/*
 * Lets the user report a corrected name and a message for a contact passed in through the intent
 * extras "contact_name" and "contact_id". Send validates both fields locally, then posts them,
 * with the stored user id and the account from Utils, to the report URL through PostTask. The
 * callback either closes the screen on success or shows the server's message in errorMsgTv.
 * errorMsgTv is hidden before each send and whenever either field's focus changes, since this
 * activity is the focus listener of both.
 */
package net.fenvazo.book.saoudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evdavex.rest.request.PostTask;
import net.evdavex.rest.request.RestTaskCallback;
import net.evdavex.utils.RestFulUrls;
import net.evdavex.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportNameActivity extends Activity implements OnFocusChangeListener {
	EditText nameEditText, messageEditText;
	Button cancelButton, sendButton;
	/**
	 * Read from the "numberBook" preferences in onCreate; 0 when no user id has been stored.
	 */
	int userId = 0;
	AdView adView;
	String reportedName = "";
	String reportedContactId = "";

	SharedPreferences pref;
	TextView reportMsgTextView, errorMsgTv;
	TextView headerTextView;
	Context context;
	String mobile;

	/**
	 * Matches 2 to 80 characters that are each a Unicode letter or a space: "Ali Hassan" passes,
	 * "Ali2" fails on the digit and "A" is too short.
	 */
	private static final String USERNAME_PATTERN = "^[\\p{L} ]{2,80}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though it contains text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_reportname);

		Utils.changeStatusBar(this);

		headerTextView = (TextView) findViewById(R.id.HeaderTitle);

		reportMsgTextView = (TextView) findViewById(R.id.ReportMessageHint);

		errorMsgTv = (TextView) findViewById(R.id.appmsg);

		messageEditText = (EditText) findViewById(R.id.editText1);
		messageEditText.setOnFocusChangeListener(this);
		cancelButton = (Button) findViewById(R.id.CancelBtn);
		sendButton = (Button) findViewById(R.id.SendBtn);

		nameEditText = (EditText) findViewById(R.id.editText2);
		nameEditText.setOnFocusChangeListener(this);
		// The extras are required: without them getExtras returns null and reading the contact
		// fields throws.
		Bundle bundle = getIntent().getExtras();
		reportedName = bundle.getString("contact_name");
		reportedContactId = bundle.getString("contact_id");

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("D68A4A99B4D98631844CC6CA166EBE66").addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5")
				.addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755").addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13").build();
		try {
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pref = this.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
		userId = pref.getInt("user_id", 0);
		// The application context outlives this activity, so the callbacks use it for their
		// messages.
		context = getApplicationContext();

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String rightName = nameEditText.getText().toString();
				String msg = messageEditText.getText().toString();
				// Both empty fields are flagged in one pass before any format check.
				if (TextUtils.isEmpty(rightName) || TextUtils.isEmpty(msg)) {
					if (TextUtils.isEmpty(rightName)) {
						nameEditText.setError(getString(R.string.enter_right_name));
					}
					if (TextUtils.isEmpty(msg)) {
						messageEditText.setError(getString(R.string.enter_report_msg));
					}

				} else {
					// The name is checked before the message, and only the first failure is shown.
					// The message is held to the same letters-and-spaces pattern, so one
					// containing digits or punctuation, or longer than 80 characters, is rejected.
					if (!isValidFullName(rightName)) {
						nameEditText.setError(getString(R.string.enter_right_name));
						rightName.replace("!@#$%^&*()!.+-~/'\"", "");
					} else if (!isValidFullName(msg)) {
						messageEditText.setError(getString(R.string.enter_report_msg));
						rightName.replace("!@#$%^&*()!.+-~/'\"", "");
					} else {
						// Form fields for the report; user_message is read again from the field,
						// which holds the same text as msg.
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("user_id", userId + ""));
						param.add(new BasicNameValuePair("user_email", Utils.getUserAccount(ReportNameActivity.this)));
						param.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));
						param.add(new BasicNameValuePair("contact_name", reportedName));
						param.add(new BasicNameValuePair("contact_id", reportedContactId));
						param.add(new BasicNameValuePair("user_message", messageEditText.getText().toString()));
						param.add(new BasicNameValuePair("name", rightName));
						// Not cancelable; both callbacks dismiss it.
						final ProgressDialog progress = new ProgressDialog(ReportNameActivity.this);
						progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progress.setMessage(getString(R.string.sending_request));
						progress.setCancelable(false);
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.show();
						errorMsgTv.setVisibility(View.GONE);
						PostTask task = new PostTask(RestFulUrls.reportContactsUrl(), new RestTaskCallback() {

							@Override
							public void onTaskNotComplete() {
								progress.dismiss();
								Utils.showErrorMsg(context, getString(R.string.error_during_send_request));

							}

							@Override
							public void onTaskComplete(String result) {
								progress.dismiss();
								// A body that is not JSON or lacks "success" (or "message" on
								// failure) throws JSONException and shows the generic
								// unexpected-response text.
								try {
									JSONObject response = new JSONObject(result);
									boolean success = response.getBoolean("success");
									// On success a message is shown and the screen closes;
									// otherwise the server's "message" is shown inline and the
									// form stays open for another try.
									if (success) {
										Utils.showErrorMsg(context, getString(R.string.send_report_successfull));
										finish();
									} else {
										errorMsgTv.setVisibility(TextView.VISIBLE);
										errorMsgTv.setText(response.getString("message"));
									}
								} catch (JSONException e) {
									errorMsgTv.setVisibility(TextView.VISIBLE);
									errorMsgTv.setText(getString(R.string.unexepected_response));
									e.printStackTrace();
								}
							}
						});
						task.execute(param);
					}
				}
			}
		});

	}
	
	/**
	 * Compiles the pattern on each call and requires the whole string to match, not just part of
	 * it.
	 */
	private boolean isValidFullName(String name) {
		  Pattern pattern = Pattern.compile(USERNAME_PATTERN);
		  Matcher matcher = pattern.matcher(name);
		  return matcher.matches();
		 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		errorMsgTv.setVisibility(View.GONE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		errorMsgTv.setVisibility(View.GONE);
	}
}
