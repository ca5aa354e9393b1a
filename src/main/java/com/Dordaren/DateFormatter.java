/*
 * Converts between Date objects and the text forms the app uses: formatToDate parses yyyy-M-d
 * strings, the four formatDate methods print a Date in fixed patterns, and formatDateRelative
 * turns a yyyy-M-d string into a label reading Today or Tomorrow when it falls on those days. Each
 * method also leaves its last result in a matching field.
 */
package com.Dordaren;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    // Variables for all date formatters
    Date formattedDate;
    String formattedDate1, formattedDate2, formattedDate3, formattedDate4, formattedRelativeDate;

    Singleton singleton;

    // Create a date object formatted in the request format from a string in the format yyyy-M-d
    public Date formatToDate(String dateString) {
        // The pattern has no time part, so a parsed Date is local midnight of that day, which
        // formatDateRelative relies on when comparing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
        try {
            formattedDate = df.parse(dateString);
        } catch (ParseException e) {
            // a string that doesn't parse gives null, never an earlier result
            e.printStackTrace();
            formattedDate = null;
        }
        return formattedDate;
    }

    /**
     * Month and day are unpadded, so month 3 day 5 prints as ending -3-5; AppointmentDetails uses
     * this form for its date strings.
     */
    public String formatDate1(Date date) {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-M-d");
        formattedDate1 = df1.format(date);
        return formattedDate1;
    }

    public String formatDate2(Date date) {
        SimpleDateFormat df2 = new SimpleDateFormat("MMM d, yyyy");
        formattedDate2 = df2.format(date);
        return formattedDate2;
    }

    public String formatDate3(Date date) {
        SimpleDateFormat df3 = new SimpleDateFormat("EEE, MMM d");
        formattedDate3 = df3.format(date);
        return formattedDate3;
    }

    /**
     * Same fields as formatDate1 but zero-padded, so month 3 day 5 ends -03-05; the two forms
     * don't match as string keys.
     */
    public String formatDate4(Date date) {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate4 = df1.format(date);
        return formattedDate4;
    }

    public String formatDateRelative(String dateString) {

        // Initialize the date variables
        Date testDate = formatToDate(dateString);
        Date currentDate = new Date();

        // Both calendars are cut to midnight so that equals, which compares exact milliseconds,
        // can match the midnight Date from formatToDate; tomorrow is then moved one calendar day
        // on.
        Calendar today = Calendar.getInstance();
        today.setTime(currentDate);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(currentDate);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.add(Calendar.DATE, 1);

        // A string that doesn't parse is given back as it came.
        if (testDate == null) {
            return dateString;
        }
        // Today and tomorrow get a prefix plus abbreviated month and day; any other day, past or
        // future, gets weekday, month and day instead.
        if (testDate.equals(today.getTime())) {
            SimpleDateFormat df = new SimpleDateFormat("MMM d");
            formattedRelativeDate = "Today, " + df.format(testDate);
        } else if (testDate.equals(tomorrow.getTime())) {
            SimpleDateFormat df = new SimpleDateFormat("MMM d");
            formattedRelativeDate = "Tomorrow, " + df.format(testDate);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d");
            formattedRelativeDate = df.format(testDate);
        }
        return formattedRelativeDate;

    }
}
