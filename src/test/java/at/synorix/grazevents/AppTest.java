package at.synorix.grazevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import at.synorix.grazevents.activity.DetailedViewActivity;
import at.synorix.grazevents.activity.MainActivity;
import at.synorix.grazevents.activity.ResultActivity;
import at.synorix.grazevents.event.CultureEvent;
import calendarserver.CalendarServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the calendar server stand-in on a free loopback port with the feed below, points the
 * app's HTTP at it, and starts the app as Android's launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    /** dd.MM. of the day that lies the given number of days from today. */
    protected static String day(int offset) {
        return day(offset, "dd.MM.");
    }

    /** The day that lies the given number of days from today, in the given date pattern (German names). */
    protected static String day(int offset, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.GERMAN).format(cal.getTime());
    }

    protected static String line(String start, int id, String name, String place) {
        return start + " <a href=\"http://kulturserver-graz.at/kalender/event/" + id + "\">" + name + "</a>, " + place;
    }

    protected static String item(String category, String line) {
        return "<item><title>x</title><category>" + category + "</category><description>"
                + line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</description></item>\n";
    }

    /** The feed, out of order: sorted, it is Stadtbilder, Jazz, Kurzfilmnacht, Altstadtführung. */
    protected static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
            + "<title>Kalender</title><description>Die nächsten 30 Tage</description>\n"
            + item("Film/Neue Medien", day(2) + " 20:00 [Premiere]" + line("", 3, "Kurzfilmnacht", "Rechbauerkino"))
            + item("Musik", line(day(1) + " 19:30", 1, "Jazz &amp; Blues", "Orpheum"))
            + item("Stadtspaziergang", line(day(3) + " 00:00", 4, "Altstadtführung", "Hauptplatz"))
            + "<item><category>Ausstellungen</category><description><![CDATA["
            + line(day(1), 2, "Stadtbilder", "Kunsthaus Graz") + ", bis " + day(20) + "]]></description></item>\n"
            + "</channel></rss>";

    protected static final String[] PLACES = {"Orpheum", "Kunsthaus Graz", "Rechbauerkino", "Hauptplatz"};

    protected void write(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws Exception {
        write("kalender_rss/ksv3_30tage.xml", FEED);
        // Event pages in the server's line layout, each naming its place and an image number.
        for (int id = 1; id <= 4; id++) {
            write("kalender/event/" + id, "<html><body>\n<div id=\"kategorie\">x</div>\n<h1>Event " + id + "</h1>\n"
                    + "<div id=\"teaser\"></div>\n<div id=\"ort\" class=\"o\"><a href=\"/ort\">" + PLACES[id - 1]
                    + "</a></div>\n<div data-eid=\"" + id + "\" data-img=\"470" + id + "\"></div>\n</body></html>");
        }
        server = CalendarServer.start(0, folder.getRoot().toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The loaded feed is kept in a static field for the process: each test starts a new one.
        java.lang.reflect.Field result = MainActivity.class.getDeclaredField("mResult");
        result.setAccessible(true);
        result.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Starts the app: the splash shows until the feed is loaded, then the start screen. */
    protected MainActivity launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity main = controller.get();
        assertNull(main.findViewById(R.id.imageAllEvents));
        controller.start().postCreate(null).resume().visible();
        await(() -> main.findViewById(R.id.imageAllEvents) != null);
        return main;
    }

    /** The controller of the activity that the given one asked for, with that intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps the view and starts the activity that it asks for. */
    protected static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        return next(from, cls).get();
    }

    /** The names of the events listed by the ResultActivity that the given one started. */
    protected static List<String> results(Activity from) {
        ListView list = (ListView) next(from, ResultActivity.class).get().findViewById(R.id.listViewResult);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CultureEvent) list.getAdapter().getItem(i)).mName);
        }
        return names;
    }

    /**
     * Lists all events and taps the one at the given position: its page loads, then shows. Null
     * where the page can't be loaded and a toast shows instead.
     */
    protected static DetailedViewActivity details(MainActivity main, int position) throws Exception {
        final ResultActivity result = open(main, R.id.imageAllEvents, ResultActivity.class);
        ((ListView) result.findViewById(R.id.listViewResult)).performItemClick(null, position, position);
        await(() -> shadowOf(result).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return ShadowToast.getLatestToast() != null ? null : next(result, DetailedViewActivity.class).get();
    }
}
