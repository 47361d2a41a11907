/*
 * Checks DateParser's opening-hours rules. The first range applies on working days and the second
 * on weekends; an empty range means open all day, and a range may cross midnight. getStartTime
 * returns the part before the dash.
 */
package com.lanrerio.common.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateParserTest {

	// 2026-12-16 is a Wednesday, 2026-12-19 a Saturday
	private static Calendar at(int day, int hour, int minute) {
		// Calendar.DECEMBER supplies the zero-based month GregorianCalendar expects; only day,
		// hour and minute vary.
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute);
	}

	@Test
	public void workDayHoursApplyFromMondayToFriday() {
		assertTrue(DateParser.isWorkDay(at(16, 12, 0)));
		assertFalse(DateParser.isWorkDay(at(19, 12, 0)));
		assertTrue(DateParser.parseDate("10:00-22:00", "12:00-14:00", at(16, 10, 0)));
		assertFalse(DateParser.parseDate("10:00-22:00", "12:00-14:00", at(16, 9, 59)));
		// The start is included and the end excluded: 10:00 is open, while 9:59 and 22:00 are
		// closed.
		assertFalse(DateParser.parseDate("10:00-22:00", "12:00-14:00", at(16, 22, 0)));
	}

	@Test
	public void weekendUsesItsOwnHours() {
		assertTrue(DateParser.parseDate("10:00-11:00", "12:00-14:00", at(19, 13, 0)));
		// On a Saturday, 10:30 falls only in the working-day range, so it is closed.
		assertFalse(DateParser.parseDate("10:00-11:00", "12:00-14:00", at(19, 10, 30)));
	}

	@Test
	public void emptyHoursMeanAllDayAndLateHoursPassMidnight() {
		assertTrue(DateParser.parseDate("", "", at(16, 3, 0)));
		assertTrue(DateParser.parseDate("18:00-02:00", "", at(16, 1, 0)));
		assertFalse(DateParser.parseDate("18:00-02:00", "", at(16, 12, 0)));
	}

	@Test
	public void startTimeIsTheFirstHalf() {
		assertEquals("10:00", DateParser.getStartTime("10:00-22:00"));
		assertEquals("", DateParser.getStartTime(""));
	}
}
