/*
 * Parses one feed entry into an event. The type string goes to EventType, and the value string is
 * cut left to right by a chain of private parsers; each scans from an offset, stores one field and
 * hands the next offset on. The chain reads the start date, an optional bracketed extra, then the
 * link, name, location and an optional end date. A field whose delimiter is never found stays null
 * and ends the chain. Dates carry no year, so one is chosen from the current month. Events sort by
 * start date, then by name.
 */
package at.synorix.grazevents.event;

import android.text.Html;

import at.synorix.grazevents.eventType.EventType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CultureEvent implements Comparable<CultureEvent> {
    public Date mStartDate = null;
    public Date mEndDate;
    public String mLink, mName, mExtra, mLocation;
    public final EventType mType;

    /**
     * Name and location are unescaped from HTML only after parseValue has filled them.
     */
    public CultureEvent(String type, String value) {
        mType = new EventType(type);
        parseValue(value);
        mName = Html.fromHtml(mName).toString();
        mLocation = Html.fromHtml(mLocation).toString();
    }

    /**
     * Field initializers run before the constructor body, so these formats already exist when
     * parseValue calls parseDate.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM. HH:mm"), dateFormat = new SimpleDateFormat("dd.MM.");

    @Override
    public int compareTo(CultureEvent other) {
        int res = mStartDate.compareTo(other.mStartDate);

        // Ties on start date fall back to the name, so events at the same time list
        // alphabetically.
        if (res == 0) {
            res = mName.compareTo(other.mName);
        }

        return res;
    }

    private void parseValue(String val) {
        parseStartTime(val);
    }

    private Date parseDate(String str) {
        str = str.trim();

        Date date = null;

        try {
            date = dateTimeFormat.parse(str);
        } catch (ParseException e) {
        }

        // try a different parsing
        if (date == null) {
            try {
                date = dateFormat.parse(str);
            } catch (ParseException e) {
            }
        }

        // Neither format matched, for example an empty prefix when the value has no '[' or '<'.
        if (date == null) return null;

        final Calendar now = Calendar.getInstance();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The parsed date has no year. A month before the current one is taken as next year: read
        // in March, "15.01." becomes January of next year, while "15.03." or "20.05." stay in this
        // year.
        int year = now.get(Calendar.YEAR);
        if (cal.get(Calendar.MONTH) < now.get(Calendar.MONTH)) {
            year += 1;
        }
        // Only year, month and day are reset, so a parsed hour and minute survive.
        cal.set(year, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        return cal.getTime();
    }

    private void parseStartTime(String val) {
        String startDate = "";
        // The start date is everything before the first '[' or '<'. The fixed skips passed on here
        // and below (9, 11, 6) jump over a set number of characters between fields, so the input
        // layout must match exactly.
        for (int i = 0; i < val.length(); i++) {
            if (val.toCharArray()[i] == '[') {
                startDate = val.substring(0, i);
                parseExtra(val, i + 1);
                break;
            } else if (val.toCharArray()[i] == '<') {
                startDate = val.substring(0, i);
                parseLink(val, i + 9);
                break;
            }
        }
        mStartDate = parseDate(startDate);
    }

    private void parseExtra(String val, int from) {
        for (int i = from; i < val.length(); i++) {
            if (val.toCharArray()[i] == ']') {
                mExtra = val.substring(from, i);
                parseLink(val, i + 11);
                break;
            }
        }
    }

    private void parseLink(String val, int from) {
        for (int i = from; i < val.length(); i++) {
            if (val.toCharArray()[i] == '>') {
                mLink = val.substring(from, i - 1);
                parseName(val, i + 1);
                break;
            }
        }
    }

    private void parseName(String val, int from) {
        for (int i = from; i < val.length(); i++) {
            if (val.toCharArray()[i] == '<') {
                mName = val.substring(from, i);
                parseLocation(val, i + 6);
                break;
            }
        }
    }

    private void parseLocation(String val, int from) {
        for (int i = from; i < val.length(); i++) {
            if (val.toCharArray()[i] == ',') {
                mLocation = val.substring(from, i);
                parseEndDate(val, i + 6);
                break;
            } else if (i == val.length() - 1) {
                mLocation = val.substring(from, i + 1);
                break;
            }
        }
    }

    private void parseEndDate(String val, int from) {
        for (int i = from; i < val.length(); i++) {
            if (i == val.length() - 1) {
                mEndDate = parseDate(val.substring(from, i + 1));
                break;
            }
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
