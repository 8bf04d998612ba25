package net.evdavex.utils;

/**
 * The backend's endpoints, all under one base address.
 */
public class RestFulUrls {
	/** This machine, where the backend stand-in of stubs/backend listens by default. */
	public static String baseUrl = "http://localhost:8080/";

	public static String searchUrl() {
		return baseUrl + "search";
	}

	public static String reportContactsUrl() {
		return baseUrl + "report";
	}
}
