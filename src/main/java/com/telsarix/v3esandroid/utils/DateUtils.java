/*
 * Parses, formats and compares date strings with SimpleDateFormat patterns; convertDateFormat
 * chains parseTime into formatTime, and parse errors turn into fallback values instead of
 * exceptions.
 */
package com.telsarix.v3esandroid.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Counts calendar days inclusively by stepping the right date forward one day while it is not
	 * after the left; with pattern "dd", right "01" and left "03" give 3, and equal dates give 1.
	 * Returns -1 if the right date is later or either string fails to parse.
	 */
	public static int getDaysBetween( String aFormat, String aLeftTime, String aRightTime ) {
        int aDays = -1;
		Calendar aRC;
		Calendar aSC;

		aRC = Calendar.getInstance();
		aSC = Calendar.getInstance();

		try {
			DateFormat aDF = new SimpleDateFormat(aFormat);
			aRC.setTime(aDF.parse(aLeftTime));
			aSC.setTime(aDF.parse(aRightTime));

			if( aSC.getTimeInMillis() > aRC.getTimeInMillis() ) {
				return -1;
			}

			aDays = 0;
			while (!aSC.after(aRC)) {
				aDays++;
				aSC.add(Calendar.DATE, 1);
			}
		}catch (Exception aException) {

		}
		return aDays;
	}

    public static String convertDateFormat( String aCurFormat, String aTime, String aNewFormat  ) {
		return formatTime(aNewFormat, parseTime( aCurFormat, aTime ));
    }

	public static String formatDateTime( long aTime ) {
		DateFormat aFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
		return aFormat.format(new Date(aTime));
	}

    public static String formatTime( String aFormat, long aTime ){
        SimpleDateFormat aForamter = new SimpleDateFormat(aFormat);

		return aForamter.format(new Date(aTime));
    }

    public static long parseTime( String aFormat, String aTime ){
		// An unparseable string yields 0, so convertDateFormat then formats the epoch instead of
		// failing.
		long mTime = 0;
		try {
			SimpleDateFormat aForamter = new SimpleDateFormat(aFormat);
			mTime = aForamter.parse(aTime).getTime();
		} catch ( Exception aEx ){
		}
        return mTime;
    }
}
