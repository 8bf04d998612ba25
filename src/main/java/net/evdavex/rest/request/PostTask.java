/*
 * Runs one form POST per execute call. doInBackground builds a url-encoded body from the first
 * pair list, sends it and reads the whole reply on a worker thread. onPostExecute then turns that
 * String into the callback's success or failure call on the main thread. A null result is the only
 * failure signal passed between the two halves.
 */
package net.evdavex.rest.request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * Posts the pairs form-encoded to the url off the main thread and hands the response body to the
 * callback on the main thread.
 */
public class PostTask extends AsyncTask<List<NameValuePair>, Void, String> {
	private final String url;
	private final RestTaskCallback callback;

	public PostTask(String url, RestTaskCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	/** Returns null when the request fails or the status is not 200. */
	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		try {
			StringBuilder body = new StringBuilder();
			// Only the first list is sent, and pairs are joined with '&'. So [("a
			// b","x&y"),("n","1")] becomes a+b=x%26y&n=1, and an empty list posts an empty body.
			for (NameValuePair pair : params[0]) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 counts as failure, 201 and 204 included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// \A matches only at the start of input, so the first token is the whole body. An
			// empty body gives no token and yields "" rather than null, which still counts as
			// success.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String response = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return response;
		} catch (IOException e) {
			Log.d("PostTask", e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			callback.onTaskNotComplete();
		} else {
			callback.onTaskComplete(result);
		}
	}
}
