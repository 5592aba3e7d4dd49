/*
 * Robolectric tests drive MainActivity's startup against a feed file kept below folder's root. A
 * good start shows the main icons, and the all-events list then holds the feed's items in a fixed
 * order with their parsed fields. A deleted or truncated feed must end in an error dialog whose
 * neutral button finishes the activity. The about menu shows the app's name and version.
 */
package at.synorix.grazevents.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import at.synorix.grazevents.AppTest;
import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.eventType.EventType;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void startLoadsAndSortsTheFeed() throws Exception {
        MainActivity main = launch();
        for (int id : new int[]{R.id.imageEventType, R.id.imageSearch, R.id.imageFavorites}) {
            assertTrue(main.findViewById(id).isShown());
        }
        ListView list = (ListView) open(main, R.id.imageAllEvents, ResultActivity.class).findViewById(R.id.listViewResult);
        // Items are copied out of the adapter in list order, so one Arrays.toString comparison
        // checks both the titles and their sorting.
        CultureEvent[] events = new CultureEvent[list.getAdapter().getCount()];
        for (int i = 0; i < events.length; i++) {
            events[i] = (CultureEvent) list.getAdapter().getItem(i);
        }
        // Only the items count, not the channel's own description; escaped and CDATA lines alike.
        assertEquals("[Stadtbilder, Jazz & Blues, Kurzfilmnacht, Altstadtführung]", Arrays.toString(events));
        assertEquals("Kunsthaus Graz", events[0].mLocation);
        assertEquals("http://kulturserver-graz.at/kalender/event/2", events[0].mLink);
        assertTrue(events[0].mType.isType(EventType.T_AUSSTELLUNG));
        assertEquals("Premiere", events[2].mExtra);
        assertEquals("Rechbauerkino", events[2].mLocation);
        assertTrue(events[3].mType.isType(EventType.T_UNBEKANNT));
    }

    private void assertStartFails(String error) throws Exception {
        // The dialog is awaited instead of read at once; only the start of its message is
        // compared, so any detail after the error text is allowed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Graz Events kann nicht starten", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(error));
        // Pressing the neutral button must close the app; await keeps polling isFinishing until it
        // becomes true.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(main::isFinishing);
    }

    @Test
    public void startFailsOnMissingFeed() throws Exception {
        // With the feed file gone, the start has to fail with the internet access error.
        new File(folder.getRoot(), "kalender_rss/ksv3_30tage.xml").delete();
        assertStartFails("Fehler beim Zugriff aufs Internet");
    }

    @Test
    public void startFailsOnBrokenFeed() throws Exception {
        // An item that is never closed makes the feed unparsable, which gives the parse error.
        write("kalender_rss/ksv3_30tage.xml", "<rss><channel><item><category>Musik</item>");
        assertStartFails("Fehler beim Parsen der Website");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = next(main, AboutActivity.class).get();
        assertEquals("Graz Events\nVersion 1.0.8", ((TextView) about.findViewById(R.id.textAbout)).getText().toString());
    }
}
