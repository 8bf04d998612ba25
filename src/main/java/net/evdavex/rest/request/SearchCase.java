package net.evdavex.rest.request;

/**
 * What a number is looked up for; the ordinal is the cache's call_search flag.
 */
public enum SearchCase {
	SEARCH, CALL
}
