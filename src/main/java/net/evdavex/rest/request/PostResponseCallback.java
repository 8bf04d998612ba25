package net.evdavex.rest.request;

/**
 * Told how a SearchRequest ended.
 */
public interface PostResponseCallback {
	void onDataPosted(String response);

	void onExceptionThrown();
}
