/*
 * Keeps named sets of favorite strings in one private SharedPreferences file, each set saved as a
 * JSON array string under its own key, such as FAV_TITLE or FAV_LOCATION. Every public method
 * reaches updateToJSON first, which moves entries from the old string-set format into that JSON
 * form. Adding or removing reads the whole set, changes it and writes it all back. Every call
 * needs MainActivity.getContext() to return a usable context.
 */
package at.synorix.grazevents.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import at.synorix.grazevents.activity.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteManager {
	private static final String sharedPreferencesString = "at.synorix.app.favorites";

	public static final String FAV_TITLE = "title";
	public static final String FAV_LOCATION = "location";

        // Temporary name of favorites, used to update favorites from old storage format
        private static final String FAV_NAME_OLD = "events";
        private static final String FAV_LOCATION_OLD = "locations";

	/**
	 * Set before the migration runs, so the migration is attempted at most once per process, even
	 * when no old data is found.
	 */
	private static boolean updated = false;

        private static void updateToJSON() {
                if (! updated) {
                        // only update once per application run
                        updated = true;

                        // getStringSet needs API 11 (Honeycomb). On older devices no migration
                        // happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                SharedPreferences prefs = MainActivity.getContext().getSharedPreferences(sharedPreferencesString,
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = prefs.edit();
                                Set<String> favorites;
                                JSONArray json;

                                // An old set such as {"A","B"} is written as the JSON string
                                // ["A","B"] under the new key, replacing any value already there,
                                // and the old key is removed.
                                if (prefs.contains(FAV_NAME_OLD)) {
                                        favorites = new HashSet<String>(prefs.getStringSet(FAV_NAME_OLD, new HashSet<String>()));
                                        json = new JSONArray(favorites);
                                        ed.putString(FAV_TITLE, json.toString());
                                        ed.remove(FAV_NAME_OLD);
                                }
                                if (prefs.contains(FAV_LOCATION_OLD)) {
                                        favorites = new HashSet<String>(prefs.getStringSet(FAV_LOCATION_OLD, new HashSet<String>()));
                                        json = new JSONArray(favorites);
                                        ed.putString(FAV_LOCATION, json.toString());
                                        ed.remove(FAV_LOCATION_OLD);
                                }
                                // Writes both conversions and removals together, and
                                // synchronously.
                                ed.commit();
                        }
                }
        }

	/**
	 * Adding a value that is already present leaves the set as it was, but it is still written
	 * back.
	 */
	public static void addFavorite(String name, String favorite) {
                updateToJSON();

		// Favoriten holen
		Set<String> favorites = retrieveFavorites(name);

		// hinzufügen
		favorites.add(favorite);

		// geänderte Favoriten speichern
		storeFavorites(name, favorites);
	}

	public static void removeFavorite(String name, String favorite) {
                updateToJSON();

		// Favoriten holen
		Set<String> favorites = retrieveFavorites(name);

		// entfernen
		favorites.remove(favorite);

		// geänderte Favoriten speichern
		storeFavorites(name, favorites);
	}

	/**
	 * Matches the whole string exactly, through a freshly loaded set.
	 */
	public static boolean existsFavorite(String name, String e) {
		Set<String> favorites = retrieveFavorites(name);
		return favorites.contains(e); 
	}

	/**
	 * Returns a new, mutable set. A missing key or text that is not a JSON array gives an empty
	 * set, and empty entries are skipped.
	 */
	public static Set<String> retrieveFavorites(String name) {
                updateToJSON();

		// get favorites
		String json = MainActivity.getContext()
			.getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE)
			.getString(name, null);

		// add all favorites to HashSet
		Set<String> favorites = new HashSet<String>();
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					String fav = array.optString(i);
					if (! fav.isEmpty())
						favorites.add(fav);
				}
			} catch (JSONException e) { /* don't care */ }
		}

		return favorites;
	}

	private static void storeFavorites(String name, Set<String> favorites) {
                updateToJSON();

		SharedPreferences prefs = MainActivity.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		// The array follows the HashSet's iteration order, so stored order has no meaning.
		JSONArray json = new JSONArray(favorites);
		ed.putString(name, json.toString());

		ed.commit();
	}

}
