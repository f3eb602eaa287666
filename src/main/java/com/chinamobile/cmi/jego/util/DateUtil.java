/*
 * Converts timestamps and second counts into display strings and time intervals, using the
 * device's default time zone and locale. getDateTimeType classifies a time against now into one of
 * four private codes. getDateTimeString and getPrefixDateTimeString map those codes to formats or
 * localized words. getShowDateType uses its own 0 to 4 scale, built from the year and the distance
 * in days. Other helpers format call durations and dates, or compute minute, day and millisecond
 * differences.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.chinamobile.cmi.jego.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
    
    private static final int TOTAL_DAY_OF_LEAP_YEAR = 366;
    private static final int TOTAL_DAY_OF_COMMON_YEAR = 365;
    
    private static final String SAME_DAY_FORMAT = "k:mm";
    private static final String SAME_YEAR_FORMAT = "MM-dd";
    private static final String NOT_SAME_YEAR_FORMAT = "yyyy-MM-dd";
    private static final String OTHER_FORMAT = "yyyy-MM-dd k:mm";
    private static final int SAMEDAY = 2;
    private static final int NOTSAMEYEAR = 1;
    private static final int SAMEDAYNOTSAMEYEAR = 3;
    private static final int YESTERDAY = 4;
    
    /**
     * Computed in int arithmetic before widening to long; 86,400,000 fits in an int.
     */
    public static long DAY_TO_MILLISECONDS = 24 * 60 * 60 * 1000;
    public static long WEEK_TO_MILLISECONDS = 7 * DAY_TO_MILLISECONDS;
    public static long HOUR_TO_MILLISECONDS = 60 * 60 * 1000;
    public static long HALfHOUR_TO_MILLISECONDS = 30 * 60 * 1000;
    public static long MINUTE_TO_MILLISECONDS = 60 * 1000;
    public static long MINUTE_TO_SECONDS = 60;
    public static long HOUR_TO_SECONDS = 3600;

    /**
     * Returns milliseconds from midnight of the date's day to midnight today, or 0 for
     * non-positive, same-day or future dates; yesterday at 15:00 gives 86,400,000 unless a DST
     * change intervenes.
     */
    public static long getDateConmmon(long date) {
        if (date <= 0) {
            return 0;
        } else {
            long value = 0;
            // Formatting to a day-only pattern and parsing it back drops the time of day, so both
            // values land on local midnight.
            SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd");
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, 0);
            String sdate = d.format(cal.getTime());
            Date d1 = new Date(date);
            String ddate = d.format(d1);
            Date dstart = new Date();
            Date dend = new Date();
            try {
                dstart = d.parse(sdate);
                dend = d.parse(ddate);
                value = (dstart.getTime() - dend.getTime());
                if (value <= 0) {
                    return 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return value;
        }
    }
    
    public static long getMinsInterval(Date preDate , Date curDate){
   	 // Each time is truncated to whole minutes first, so 10:00:59 and 10:01:00 give 1 although
   	 // they are one second apart.
   	 return (Math.abs((curDate.getTime()/MINUTE_TO_MILLISECONDS - preDate.getTime()/MINUTE_TO_MILLISECONDS)));
    }
    
    public static long getDaysInterval(Date preDate , Date curDate){
    	 // Integer division truncates, so a 47-hour gap counts as 1 day.
    	 return (Math.abs((curDate.getTime() - preDate.getTime())/DAY_TO_MILLISECONDS));
     }
    
    /**
     * Returns 0 for the same calendar day, 1 or 2 for the same year within or beyond 5 days, and 3
     * or 4 for a different year within or beyond 5 days; Dec 30 to Jan 2 gives 3. A null argument
     * is taken as now.
     */
    public static int getShowDateType(Date preDate , Date curDate){
    	if(preDate==null){
    		preDate = new Date();
    	}
    	if(curDate==null){
    		curDate = new Date();
    	}
    	int preYear = preDate.getYear();
    	int curYear = curDate.getYear();
    	long days = getDaysInterval(preDate, curDate);
    	if(preYear == curYear ){
    		if(preDate.getMonth() ==curDate.getMonth() && preDate.getDate() ==curDate.getDate()){
    			return 0;
    		}else{
    			if(days <= 5){
    				return 1;
    			}
    			return 2;
    		}
    	}else{
    		if(days <= 5){
				return 3;
			}
			return 4;
    	}
    
    }
    /**
     * SAMEDAY shows the time, YESTERDAY the localized word, the same year the month and day, and
     * another year the full date; any other code yields an empty string.
     */
    public static CharSequence getDateTimeString(long millisecond, Context context) {
        CharSequence datetimeString = "";
        int type = getDateTimeType(millisecond);
        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(millisecond);
        switch (type) {
            case NOTSAMEYEAR:
                datetimeString = DateFormat.format(NOT_SAME_YEAR_FORMAT, date);
                break;
            case SAMEDAY:
                datetimeString = DateFormat.format(SAME_DAY_FORMAT, date);
                break;
            case SAMEDAYNOTSAMEYEAR:
                datetimeString = DateFormat.format(SAME_YEAR_FORMAT, date);
                break;
            case YESTERDAY:
                datetimeString = context.getString(R.string.yesterday);
                break;

            default:
                break;
        }
        return datetimeString;
    }

    /**
     * Today and yesterday get a localized word plus the time; every other date gets the full date
     * and time.
     */
    public static CharSequence getPrefixDateTimeString(long millisecond, Context context) {
        CharSequence datetimeString = "";
        int type = getDateTimeType(millisecond);

        switch (type) {
            case SAMEDAY:
                datetimeString = context.getString(R.string.today) + " "
                        + DateFormat.format(SAME_DAY_FORMAT, new Date(millisecond));
                break;
            case YESTERDAY:
                datetimeString = context.getString(R.string.yesterday) + " "
                        + DateFormat.format(SAME_DAY_FORMAT, new Date(millisecond));
                break;
            default:
                datetimeString = DateFormat.format(OTHER_FORMAT, new Date(millisecond));
                break;

        }
        return datetimeString;
    }

    /**
     * YESTERDAY when the day of year is one less than today's, or when today is day 1 and the date
     * is the last day of the previous year. SAMEDAY means today. SAMEDAYNOTSAMEYEAR covers any
     * other day of this year, past or future, and NOTSAMEYEAR everything else.
     */
    public static int getDateTimeType(long millisecond) { 
        // The current fields are read before d is reused for the argument, so d.getActualMaximum
        // below measures the argument's year, which is 366 when that year is a leap year.
        Calendar d = Calendar.getInstance();
        int currentyear = d.get(Calendar.YEAR);
        int currentmonth = d.get(Calendar.MONTH);
        int currentday = d.get(Calendar.DATE);
        int currentDayOfYear = d.get(Calendar.DAY_OF_YEAR);

        Date date = new Date(millisecond);
        d.setTime(date);
        int paraYear = d.get(Calendar.YEAR);
        int paraMonth = d.get(Calendar.MONTH);
        int paraDay = d.get(Calendar.DATE);
        int parDayOfYear = d.get(Calendar.DAY_OF_YEAR);
        if (currentyear == paraYear) {
            // The yesterday test runs before the same-day test; for example, today as day 60 and
            // the argument as day 59 gives YESTERDAY.
            if (currentDayOfYear - 1 == parDayOfYear) {
                return YESTERDAY;
            } else {
                if (paraMonth == currentmonth && paraDay == currentday) {
                    return SAMEDAY;
                } else {
                    return SAMEDAYNOTSAMEYEAR;
                }
            }
        } else {
            if (currentyear - 1 == paraYear) {
                // Covers Jan 1 against Dec 31 of the previous year, which the day-of-year
                // subtraction above cannot catch.
                if (currentDayOfYear == 1
                        && parDayOfYear == d.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                    return YESTERDAY;
                }
            }
            
            return NOTSAMEYEAR;
        } 
    }
    
    /**
     * Zero seconds gives "missed"; 125 gives "02:05" and 3725 gives "01:02:05", with hours shown
     * only when non-zero.
     */
    public static String getDateOnlyMS(int intsecTime) { 
        //  mins:s
        //  hh:mm:ss
        Logger.v("DateUtil getDateOnlyMS(int timeMillis) Access");
        String datetime = "";
        if(intsecTime == 0){
                datetime = "missed";
        }else{
            int ss = intsecTime % 60;
            int hh = intsecTime / 3600;
            
            int mm = intsecTime / 60;
            // Total minutes are reduced mod 60 only once an hour is reached, so shorter durations
            // keep their minute count.
            if(mm >= 60){
                mm = mm % 60;
            }
            if(hh == 0){
                datetime = String.format("%02d:%02d", mm, ss);
            }else{
                datetime = String.format("%02d:%02d:%02d", hh, mm, ss);
            }
        }
        return datetime; 
    }
    
    /**
     * Always gives three two-digit fields, so 45 gives "00:00:45" and 3725 gives "01:02:05"; 100
     * hours or more prints every digit of the hour.
     */
    public static String getDuration(int duration) {
    		String s;;
            long hour = duration / HOUR_TO_SECONDS;
            long minute = (duration - hour * HOUR_TO_SECONDS) / MINUTE_TO_SECONDS;
            long second = duration - hour * HOUR_TO_SECONDS - minute * MINUTE_TO_SECONDS;

            if (hour < 10) {
                s = "0" + hour;
            } else {
                s = hour + "";
            }

            s += ":";

            if (minute < 10) {
                s += ("0" + minute);
            } else {
                s += (minute + "");
            }

            s += ":";

            if (second < 10) {
                s += ("0" + second);
            } else {
                s += (second + "");
            }

            return s;
        
    }
    

    public static String getTodayTime(long date) {
        Logger.v("DateUtil getTodayTime(long timeMillis) Access");
        String s = "";
        // A non-positive time is returned as its number in text, for example "0", instead of a
        // date.
        if (date <= 0) {
            s = String.valueOf(date);
        } else {
            Date d = new Date(date);
            SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
            s = formator.format(d);
        }
        return s;
    }
    
    public static long getIntervalMilliSeconds(Date oldTime, Date newTime) {
        Logger.v("DateUtil getIntervalMilliSeconds(Date oldTime, Date newTime) Access");
        // The result is signed and negative when newTime is earlier; unlike getMinsInterval it is
        // not made absolute.
        long interval = newTime.getTime() - oldTime.getTime();
        return interval;
    }
}
