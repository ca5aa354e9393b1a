package com.Dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

public class DateFormatterTest extends AppTestBase {

	static String format(LocalDate date, String pattern) {
		return date.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	// Today and tomorrow by name (also across a month or year end when tomorrow falls there), other
	// days as "EEE, MMM d"; the server's "yyyy-M-d" parsed with or without leading zeros
	@Test
	public void relativeDates() {
		DateFormatter formatter = new DateFormatter();
		LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1), later = today.plusDays(2);
		assertEquals("Today, " + format(today, "MMM d"), formatter.formatDateRelative(format(today, "yyyy-M-d")));
		assertEquals("Tomorrow, " + format(tomorrow, "MMM d"), formatter.formatDateRelative(format(tomorrow, "yyyy-MM-dd")));
		assertEquals(format(later, "EEE, MMM d"), formatter.formatDateRelative(format(later, "yyyy-M-d")));
		assertEquals("Fri, Jun 14", formatter.formatDateRelative("2030-6-14"));
		// a date that doesn't parse is none, not the last one parsed, and is shown as it came
		assertNull(formatter.formatToDate("June 14"));
		assertEquals("", new DateFormatter().formatDateRelative(""));
	}
}
