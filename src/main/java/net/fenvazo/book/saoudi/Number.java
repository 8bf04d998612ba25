package net.fenvazo.book.saoudi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Number {
	
	/**
	 * Returns the whole days elapsed since the moment, or -1 when the text does not parse as
	 * MM/dd/yyyy HH:mm:ss or the moment is not before now.
	 */
	public static int calculateDuration(String numberDate) {
		Calendar thatDay = Calendar.getInstance();
		Calendar today  = Calendar.getInstance();
	
		int elapsedDays = -1;
		try {
			DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			thatDay.setTime(format.parse(numberDate));

			if (thatDay.getTimeInMillis() < today.getTimeInMillis()) {
				
				elapsedDays = (int) ((today.getTimeInMillis() - thatDay.getTimeInMillis()) / (24 * 60 * 60 * 1000L));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return elapsedDays;

	}
}
