package net.fenvazo.book.saoudi;

/**
 * One row of the log: a looked-up number (with 966) and one of its names.
 */
public class LogResult {
	public int id;
	public String number;
	public String name;
	public String date;
	/** SearchCase.SEARCH or SearchCase.CALL, by ordinal. */
	public int callSearchFlag;
}
