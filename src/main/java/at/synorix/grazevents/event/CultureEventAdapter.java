/*
 * Renders events as list rows and puts a German weekday-and-date header above the first event of
 * each day. A header shows whenever an event starts on a different calendar day from the previous
 * item, so the list must be ordered by start date to get one header per day. The start shows as a
 * date alone at midnight and as date and time otherwise; the end always shows as a date alone.
 */
package at.synorix.grazevents.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.synorix.grazevents.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CultureEventAdapter extends ArrayAdapter<CultureEvent> {
    /**
     * The separator format uses the German locale, so its weekday name is German; the other two
     * formats print digits only.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm"), dateFormat = new SimpleDateFormat("dd.MM.yyyy"), dateFormatSeparator = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN);
    private final ArrayList<CultureEvent> mEvents;

    public CultureEventAdapter(Context context, int textViewResourceId, ArrayList<CultureEvent> objects) {
        super(context, textViewResourceId, objects);
        this.mEvents = objects;
    }

    /**
     * Same day means an equal year and day of year, so the times are ignored.
     */
    private static boolean isSameDay(CultureEvent e1, CultureEvent e2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(e1.mStartDate);
        cal2.setTime(e2.mStartDate);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View getView(final int pos, final View covView, final ViewGroup parent) {
        View cView = covView;

        // Rows are recycled, so every view property below is set on each call, not only when the
        // row is inflated.
        if (cView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cView = vi.inflate(R.layout.listview_result_row, null);
        }

        final CultureEvent ev = mEvents.get(pos);

        if (ev != null) {
            TextView name = (TextView) cView.findViewById(R.id.name),
                    location = (TextView) cView.findViewById(R.id.location),
                    from = (TextView) cView.findViewById(R.id.from),
                    to = (TextView) cView.findViewById(R.id.to);
            final ImageView img = (ImageView) cView.findViewById(R.id.image);

            final TextView separator = (TextView) cView.findViewById(R.id.tv_separator);

            // reset onclick listener for the separator of a reused row view
            separator.setOnClickListener(null);

            // The first row always gets a header; later rows get one only when the day differs
            // from the row above.
            if (pos != 0 && isSameDay(ev, mEvents.get(pos - 1))) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
                separator.setText(dateFormatSeparator.format(ev.mStartDate));
            }

            name.setText(ev.mName);
            location.setText(ev.mLocation);
            Calendar cal = Calendar.getInstance();
            cal.setTime(ev.mStartDate);
            int hour = cal.get(Calendar.HOUR_OF_DAY), minute = cal.get(Calendar.MINUTE), second = cal.get(Calendar.SECOND);
            // A start of exactly 00:00:00 is treated as having no time, which is what dates parsed
            // without a time get.
            if (hour == 0 && minute == 0 && second == 0) {
                from.setText(dateFormat.format(cal.getTime()));
            } else {
                from.setText(dateTimeFormat.format(ev.mStartDate));
            }
            // The empty string clears end text left over in a recycled row.
            to.setText(ev.mEndDate != null ? "bis " + dateFormat.format(ev.mEndDate) : "");
            img.setImageResource(ev.mType.mImageID);
        }

        return cView;
    }
}
