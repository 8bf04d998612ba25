package net.evdavex.rest.request;

/**
 * Told on the main thread how a PostTask ended.
 */
public interface RestTaskCallback {
	/** The response body of a request the server answered. */
	void onTaskComplete(String result);

	/** The request failed or the server answered with an error status. */
	void onTaskNotComplete();
}
