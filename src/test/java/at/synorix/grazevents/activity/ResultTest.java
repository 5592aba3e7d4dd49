/*
 * Robolectric tests of the event lists, the category and search screens and the detail screen,
 * using the four-event feed and event pages served by AppTest. Lists are read through the
 * ResultActivity that each screen starts. The details helper taps an entry, waits for the
 * background download, and either returns the detail activity or null when a toast is shown
 * instead. The detail tests check the HTML handed to the WebView, how links are routed, the
 * favorite toggles, the calendar intent and the share text.
 */
package at.synorix.grazevents.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import at.synorix.grazevents.AppTest;
import at.synorix.grazevents.R;
import at.synorix.grazevents.eventType.EventType;
import at.synorix.grazevents.storage.FavoriteManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ResultTest extends AppTest {

    /**
     * Full dates with the year, in the form shown in the rows' from and to fields.
     */
    private static String date(int offset) {
        return day(offset, "dd.MM.yyyy");
    }

    @Test
    public void allEventsShowDaysDatesAndIcons() throws Exception {
        ListView list = (ListView) open(launch(), R.id.imageAllEvents, ResultActivity.class).findViewById(R.id.listViewResult);
        String[] rows = new String[4];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView separator = (TextView) row.findViewById(R.id.tv_separator);
            // Each row is joined with "|", and the separator text comes first only when it is
            // visible. Row 0 therefore starts with tomorrow's weekday and date, while Jazz & Blues
            // on the same day has no prefix.
            rows[i] = (separator.getVisibility() == View.VISIBLE ? separator.getText() + "|" : "")
                    + ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.location)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.from)).getText() + "|" + ((TextView) row.findViewById(R.id.to)).getText()
                    + "|" + shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
        }
        String tomorrow = day(1, "EEEE dd.MM.yyyy");
        assertEquals(tomorrow + "|Stadtbilder|Kunsthaus Graz|" + date(1) + "|bis " + date(20) + "|" + R.drawable.ausstellung, rows[0]);
        // A timed event shows its date, two spaces and the time, and leaves the to field empty.
        assertEquals("Jazz & Blues|Orpheum|" + date(1) + "  19:30||" + R.drawable.musik, rows[1]);
        // endsWith accepts the row whether or not it carries a day separator.
        assertTrue(rows[2].endsWith("|Kurzfilmnacht|Rechbauerkino|" + date(2) + "  20:00||" + R.drawable.film));
        // A start of 00:00 shows the date alone. The category Stadtspaziergang is expected to get
        // the unbekannt icon.
        assertTrue(rows[3].endsWith("|Altstadtführung|Hauptplatz|" + date(3) + "||" + R.drawable.unbekannt));
    }

    @Test
    public void categoriesListTheirEventsOnly() throws Exception {
        CategoryActivity categories = open(launch(), R.id.imageEventType, CategoryActivity.class);
        categories.findViewById(R.id.iv_musik).performClick();
        assertEquals(Collections.singletonList("Jazz & Blues"), results(categories));
        categories.findViewById(R.id.iv_film).performClick();
        assertEquals(Collections.singletonList("Kurzfilmnacht"), results(categories));
        // No event in the feed is of the kabarett category, so the empty view is expected to show.
        ResultActivity empty = open(categories, R.id.iv_kabarett, ResultActivity.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.listViewResult)).getCount());
        assertTrue(empty.findViewById(R.id.viewNoResults).isShown());
    }

    @Test
    public void searchMatchesWordsAndFilters() throws Exception {
        SearchActivity search = open(launch(), R.id.imageSearch, SearchActivity.class);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView);
        // With both boxes checked, the suggestions are the four names plus the four places.
        // Unchecking location leaves the four names.
        assertEquals(8, field.getAdapter().getCount());
        ((CompoundButton) search.findViewById(R.id.checkBoxLocation)).setChecked(false);
        assertEquals(4, field.getAdapter().getCount());
        // the simple search looks in name and place whatever the boxes say
        assertEquals("[Stadtbilder]", searchFor(search, "kunsthaus"));

        // simple search: every word, in name or place; the keyboard's action searches too
        field.setText("JAZZ orpheum");
        // Each word has to match, ignoring case, in either the name or the place. JAZZ matches the
        // name and orpheum the place.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Collections.singletonList("Jazz & Blues"), results(search));
        // kino matches Rechbauerkino, but not on the event that jazz matches, so the result is
        // empty.
        assertEquals("[]", searchFor(search, "jazz kino"));

        // advanced search: only the checked fields, the chosen category and date
        ((CompoundButton) search.findViewById(R.id.switchAdvancedSearch)).setChecked(true);
        // With advanced search on and location unchecked, the place no longer matches.
        assertEquals("[]", searchFor(search, "kunsthaus"));
        ((CompoundButton) search.findViewById(R.id.checkBoxLocation)).setChecked(true);
        assertEquals("[Stadtbilder]", searchFor(search, "kunsthaus"));
        ((Spinner) search.findViewById(R.id.spinnerCat)).setSelection(EventType.T_FILM);
        // An empty query with the film category selected is expected to give only Kurzfilmnacht.
        assertEquals("[Kurzfilmnacht]", searchFor(search, ""));
        ((Spinner) search.findViewById(R.id.spinnerCat)).setSelection(0);
        search.findViewById(R.id.editTextDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 2);
        // Picks the day after tomorrow in the date picker.
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the picker's listener run before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Jazz & Blues, a day earlier, drops out. The exhibition running from tomorrow to day 20
        // and the later events stay.
        assertEquals("[Stadtbilder, Kurzfilmnacht, Altstadtführung]", searchFor(search, ""));
    }

    @Test
    public void advancedSearchSkipsAnEventWithoutDates() throws Exception {
        // Replaces the feed before launch with one event whose line starts with no date.
        write("kalender_rss/ksv3_30tage.xml", "<rss><channel>" + item("Literatur", line("", 5, "Lesung", "Literaturhaus")) + "</channel></rss>");
        SearchActivity search = open(launch(), R.id.imageSearch, SearchActivity.class);
        ((CompoundButton) search.findViewById(R.id.switchAdvancedSearch)).setChecked(true);
        assertEquals("[]", searchFor(search, ""));
    }

    /**
     * Types the query, taps the search icon and returns the names that the started ResultActivity
     * lists.
     */
    private static String searchFor(SearchActivity search, String query) {
        ((AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView)).setText(query);
        search.findViewById(R.id.iv_search).performClick();
        return results(search).toString();
    }

    @Test
    public void eventDetailsShowTheParsedPage() throws Exception {
        // Position 1 is Jazz & Blues, whose page has id 1.
        DetailedViewActivity detail = details(launch(), 1);
        WebView webView = (WebView) detail.findViewById(R.id.webViewDetailed);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The base URL is the event link without its last path segment.
        assertEquals("http://kulturserver-graz.at/kalender/event", page.baseUrl);
        assertTrue(page.data.contains("<a target=\"_blank\" href=\"http://kulturserver-graz.at/kalender/event/1\">"));
        // The image URL is built from the page's data-img value 4701 and its data-eid value 1.
        assertTrue(page.data.contains("<h1>Event 1</h1><div id=\"teaser\"></div><img style=\"float: right; margin: 0.7em;\" "
                + "src=\"http://static.kulturserver-graz.at/kal/bilder/4701_1.jpg\">"));
        // A maps search for graz plus the place name is expected after the place's div.
        assertTrue(page.data.contains("Orpheum</a></div><a href=\"https://maps.google.com/maps?q=graz+Orpheum\">"));

        // The client is expected to consume the link and start an ACTION_VIEW intent for it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/x"));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/x", view.getDataString());
        // a link that no app handles
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
        assertEquals("Fehler: Keine App für diesen Link gefunden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPageGivesAToast() throws Exception {
        // With page 3 gone, the server cannot serve Kurzfilmnacht, at position 2. ATLoadDetails
        // gets null and shows a toast.
        new java.io.File(folder.getRoot(), "kalender/event/3").delete();
        assertNull(details(launch(), 2));
        assertEquals("Fehler beim Laden der Event-Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailActions() throws Exception {
        DetailedViewActivity detail = details(launch(), 1);
        // A place toggle adds Orpheum and shows the added toast.
        shadowOf(detail).clickMenuItem(R.id.actions_add_fav_location);
        assertEquals(Collections.singleton("Orpheum"), FavoriteManager.retrieveFavorites("location"));
        assertEquals("Ort zu den Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).clickMenuItem(R.id.actions_add_fav_title);
        assertEquals(Collections.singleton("Jazz & Blues"), FavoriteManager.retrieveFavorites("title"));
        // After the title is added, its menu item is expected to offer removal.
        assertEquals(detail.getString(R.string.menu_remove_fav_title), menuTitle(detail, R.id.actions_add_fav_title));
        // A second tap on the place toggle removes Orpheum and restores the add title.
        shadowOf(detail).clickMenuItem(R.id.actions_add_fav_location);
        assertTrue(FavoriteManager.retrieveFavorites("location").isEmpty());
        assertEquals(detail.getString(R.string.menu_add_fav_place), menuTitle(detail, R.id.actions_add_fav_location));
        assertEquals("Ort von den Favoriten entfernt", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.actions_add_to_calender);
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Jazz & Blues", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Orpheum", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("http://kulturserver-graz.at/kalender/event/1", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // A timed event is expected without the allDay extra.
        assertFalse(calendar.hasExtra("allDay"));
        // With no calendar app resolvable, the same action is expected to show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(detail).clickMenuItem(R.id.actions_add_to_calender);
        assertEquals("Fehler: Kalender wurde nicht gefunden", ShadowToast.getTextOfLatestToast());

        // The share provider keeps its intent in the support library's (package-private) model.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        // Expected form: name @ place am weekday, date ab time, then the event link.
        assertEquals("Jazz & Blues @ Orpheum am " + day(1, "EEEE") + ", "
                + date(1) + " ab 19:30. http://kulturserver-graz.at/kalender/event/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void allDayEventGoesToTheCalendarAsAllDay() throws Exception {
        // Position 0 is Stadtbilder, which has a date but no time.
        DetailedViewActivity detail = details(launch(), 0);
        shadowOf(detail).clickMenuItem(R.id.actions_add_to_calender);
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertTrue(calendar.getBooleanExtra("allDay", false));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getLongExtra("beginTime", 0));
        // Stripping " 00:00" leaves only the date, so the test passes only if the begin time is
        // midnight of tomorrow.
        assertEquals(date(1), new SimpleDateFormat("dd.MM.yyyy HH:mm").format(start.getTime()).replace(" 00:00", ""));
    }

    private static String menuTitle(DetailedViewActivity detail, int id) {
        // Reads the title of the item as it currently stands in the activity's options menu.
        return shadowOf(detail).getOptionsMenu().findItem(id).getTitle().toString();
    }
}
