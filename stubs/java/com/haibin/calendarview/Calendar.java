/*
 * Stand-in for CalendarView's Calendar day object (com.haibin:calendarview is not served by Maven
 * Central): a year/month/day with an optional scheme (mark) text; toString() is the
 * "yyyyMMdd" key the view files marks under.
 */
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.Locale;

/**
 * This stub keeps only year, month, day and scheme text, unlike the library's Calendar, which also
 * carries a scheme colour and lunar fields.
 */
public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private String scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month
                && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d%02d%02d", year, month, day);
    }
}
