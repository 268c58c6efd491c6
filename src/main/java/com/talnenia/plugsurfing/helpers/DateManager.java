package com.talnenia.plugsurfing.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's date texts ("yyyy-MM-dd HH:mm:ss") and formats dates for the screens.
 */
public class DateManager {
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Null when the text is not a date. */
	public static Date getDateForString(String text) {
		try {
			return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date as the server writes it, which getDateForString reads back. */
	public static String getStringForDate(Date date) {
		return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
	}

	public static String getShortDateString(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date);
	}

	public static String getTimeFromDate(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}
}
