/*
 * Robolectric tests of the favorites screen, run against the app started by AppTest.launch with
 * the locally served feed. Favorites are added through the detail screen's menu, through the
 * screen's own add dialog, or directly through FavoriteManager before the screen opens. The tests
 * then check the rendered rows, the events each favorite lists in a ResultActivity, edits by long
 * press and removal by swipe. The last test seeds the old string-set preferences and expects them
 * to be moved into JSON strings on launch.
 */
package at.synorix.grazevents.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.synorix.grazevents.AppTest;
import at.synorix.grazevents.R;
import at.synorix.grazevents.favorite.FavoriteItem;
import at.synorix.grazevents.storage.FavoriteManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteTest extends AppTest {

    /**
     * Taps the start screen's favorites tile and builds the activity it asked for. next checks the
     * class and runs the full lifecycle. The controller is returned so a test can pause and resume
     * the screen.
     */
    private static ActivityController<FavoriteActivity> favorites(MainActivity main) {
        main.findViewById(R.id.imageFavorites).performClick();
        return next(main, FavoriteActivity.class);
    }

    private static ListView list(FavoriteActivity favorites) {
        return (ListView) favorites.findViewById(R.id.listViewFavorite);
    }

    /** Each row's text, with "@" after a place's icon and "#" after a title's. */
    private static String rows(FavoriteActivity favorites) {
        ListView list = list(favorites);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getCreatedFromResId tells which drawable resource the icon came from. Only the
            // locations icon gives "@" and any other gives "#", so a title row for Jazz & Blues
            // reads "Jazz & Blues# ".
            int icon = shadowOf(((ImageView) row.findViewById(R.id.imageFav)).getDrawable()).getCreatedFromResId();
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(icon == R.drawable.locations ? "@ " : "# ");
        }
        return rows.toString();
    }

    private static int position(ListView list, String name) {
        // The loop has no end condition, so the name must be in the list.
        for (int i = 0; ; i++) {
            if (((FavoriteItem) list.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
    }

    private static String suggestions(AutoCompleteTextView text) {
        ListAdapter adapter = text.getAdapter();
        // The TreeSet sorts the suggestions and drops duplicates, so the expected string does not
        // depend on the adapter's order.
        TreeSet<String> words = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(adapter.getItem(i).toString());
        }
        return words.toString();
    }

    /** Types the text into the open dialog and taps its button. */
    private static void enter(String text) {
        // A dialog must already be open, because the latest shown one is used.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.textKeyword)).setText(text);
        dialog.findViewById(R.id.buttonAdd).performClick();
        // Runs the work posted to the main thread so the refreshed list is in place before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritesToggledInDetailsShowOnResume() throws Exception {
        MainActivity main = launch();
        ActivityController<FavoriteActivity> favorites = favorites(main);
        assertEquals(0, list(favorites.get()).getCount());
        assertTrue(favorites.get().findViewById(R.id.viewNoFavorites).isShown());

        // Position 1 of the sorted list is Jazz & Blues, whose page names Orpheum.
        DetailedViewActivity detail = details(main, 1);
        shadowOf(detail).clickMenuItem(R.id.actions_add_fav_location);
        shadowOf(detail).clickMenuItem(R.id.actions_add_fav_title);
        // The test expects the list to be reloaded only on resume, so the screen is paused and
        // resumed to pick up the favorites added in the detail view.
        favorites.pause().resume();
        assertEquals("Jazz & Blues# Orpheum@ ", rows(favorites.get()));
        assertFalse(favorites.get().findViewById(R.id.viewNoFavorites).isShown());
    }

    @Test
    public void addAndEditFavorites() throws Exception {
        FavoriteActivity favorites = favorites(launch()).get();
        // The add dialog first suggests the four event names.
        shadowOf(favorites).clickMenuItem(R.id.actions_add_fav_title);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView text = (AutoCompleteTextView) dialog.findViewById(R.id.textKeyword);
        assertEquals("[Altstadtführung, Jazz & Blues, Kurzfilmnacht, Stadtbilder]", suggestions(text));
        // Tapping the type icon switches the dialog to places, and the suggestions become the four
        // place names.
        dialog.findViewById(R.id.imageViewType).performClick();
        assertEquals("[Hauptplatz, Kunsthaus Graz, Orpheum, Rechbauerkino]", suggestions(text));
        // Because the type was switched, Kunst is expected to be stored as a place.
        enter("Kunst");
        assertEquals("Kunst@ ", rows(favorites));

        shadowOf(favorites).clickMenuItem(R.id.actions_add_fav_title);
        // Empty text is expected to add nothing.
        enter("");
        assertEquals("Kunst@ ", rows(favorites));

        // A long press edits: the old favorite goes under its old type, the new one is stored.
        list(favorites).getOnItemLongClickListener().onItemLongClick(list(favorites), null, 0, 0);
        // A long press on row 0 is expected to open the dialog filled with that favorite and to
        // relabel its button.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kunst", ((TextView) dialog.findViewById(R.id.textKeyword)).getText().toString());
        assertEquals("ersetzen", ((Button) dialog.findViewById(R.id.buttonAdd)).getText().toString());
        // Switching the type back to title makes the edit store Jazz as a title and drop Kunst
        // from the locations.
        dialog.findViewById(R.id.imageViewType).performClick();
        enter("Jazz");
        assertEquals("Jazz# ", rows(favorites));
        assertTrue(FavoriteManager.retrieveFavorites("location").isEmpty());
    }

    @Test
    public void favoritesListTheirEvents() throws Exception {
        MainActivity main = launch();
        // Favorites in mixed case, which the test expects to match names and places ignoring case
        // and as parts of words.
        FavoriteManager.addFavorite("title", "BILDER");
        FavoriteManager.addFavorite("location", "kunsthaus");
        FavoriteManager.addFavorite("location", "ORPHEUM");
        FavoriteActivity favorites = favorites(main).get();
        ListView list = list(favorites);
        // position looks the row up by name, so the test does not depend on the order in which the
        // screen lists the favorites.
        list.performItemClick(null, position(list, "BILDER"), 0);
        assertEquals("[Stadtbilder]", results(favorites).toString());
        list.performItemClick(null, position(list, "ORPHEUM"), 0);
        assertEquals("[Jazz & Blues]", results(favorites).toString());
        favorites.findViewById(R.id.buttonShowAllFavorites).performClick();
        // Kunsthaus and BILDER both match Stadtbilder, yet it is listed once, and the events keep
        // the feed's sorted order.
        assertEquals("[Stadtbilder, Jazz & Blues]", results(favorites).toString());
    }

    private static void swipe(ListView list) {
        View row = list.getChildAt(0);
        // The gesture runs across the vertical middle of the first visible row.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A drag from x 10 to 280 made of down, two moves and up. All four events carry the same
        // time.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 280},
                {MotionEvent.ACTION_UP, 280}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], step[1], y, 0));
        }
    }

    @Test
    public void swipeDismissesAFavorite() throws Exception {
        MainActivity main = launch();
        FavoriteManager.addFavorite("title", "Jazz");
        FavoriteManager.addFavorite("location", "Orpheum");
        FavoriteActivity favorites = favorites(main).get();
        // Opens the add dialog and leaves it open. The swipe that follows is expected to remove
        // nothing while the dialog is open.
        shadowOf(favorites).clickMenuItem(R.id.actions_add_fav_title);
        swipe(list(favorites));
        assertEquals("Jazz# Orpheum@ ", rows(favorites));

        // Once the dialog is dismissed and the looper is idled, the same swipe is expected to
        // remove the first row, Jazz.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        swipe(list(favorites));
        assertEquals("Orpheum@ ", rows(favorites));
        assertTrue(FavoriteManager.retrieveFavorites("title").isEmpty());
    }

    @Test
    public void oldStorageMovesToJson() throws Exception {
        // Clears the static flag, so that the move from the old storage runs again in this
        // process.
        Field updated = FavoriteManager.class.getDeclaredField("updated");
        updated.setAccessible(true);
        updated.set(null, false);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("at.synorix.app.favorites", 0);
        // The old layout keeps string sets under separate keys. commit writes them before the app
        // starts.
        prefs.edit().putStringSet("events", Collections.singleton("Jazz")).putStringSet("locations", Collections.singleton("Orpheum")).commit();

        // The rows are expected to come from the old sets.
        assertEquals("Jazz# Orpheum@ ", rows(favorites(launch()).get()));
        assertFalse(prefs.contains("events") || prefs.contains("locations"));
        // The title favorites are expected to be kept as a JSON array string under the title key.
        assertEquals("[\"Jazz\"]", prefs.getString("title", null));
    }
}
