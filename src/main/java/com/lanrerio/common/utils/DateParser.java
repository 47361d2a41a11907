/*
 * Decides from the device clock whether delivery is open now. The day of the week picks the
 * work-day or the weekend hours string, and parseDate compares minutes since midnight with the
 * parsed range. The package-private overloads take a Calendar, so the rule can be checked for a
 * fixed moment.
 */
package com.lanrerio.common.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Delivery hours as the server gives them, "10:00-22:00": one string for work days, one for
 * weekends. An empty string means all day.
 */
public final class DateParser {

	private static final Pattern HOURS = Pattern.compile("\\s*(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})\\s*");

	public static boolean isWorkDay() {
		return isWorkDay(Calendar.getInstance());
	}

	static boolean isWorkDay(Calendar now) {
		int day = now.get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}

	/**
	 * True when now lies inside today's hours.
	 */
	public static boolean parseDate(String workDays, String holyDays) {
		return parseDate(workDays, holyDays, Calendar.getInstance());
	}

	static boolean parseDate(String workDays, String holyDays, Calendar now) {
		String hours = isWorkDay(now) ? workDays : holyDays;
		Matcher m = HOURS.matcher(hours == null ? "" : hours);
		// A null string, or one that does not match, counts as open all day.
		if (!m.matches()) {
			return true;
		}
		int start = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
		int end = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// hours past midnight, e.g. "18:00-02:00"
		if (end <= start) {
			// For 18:00-02:00, start is 1080 and end is 120, so 01:30 (90) is open and 12:00 (720)
			// is not; when start and end are equal, every minute is open.
			return minute >= start || minute < end;
		}
		// The end is exclusive: with 10:00-22:00, 22:00 itself (1320) is closed.
		return minute >= start && minute < end;
	}

	/**
	 * "10:00-22:00" gives "10:00".
	 */
	public static String getStartTime(String hours) {
		if (hours == null) {
			return "";
		}
		int dash = hours.indexOf('-');
		// Only the text before the first dash is kept; without a dash, the whole trimmed string
		// comes back.
		return (dash < 0 ? hours : hours.substring(0, dash)).trim();
	}
}
