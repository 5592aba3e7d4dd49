/*
 * Holds a favorite's display name and its type, such as "location" or "title".
 */
package at.synorix.grazevents.favorite;

public class FavoriteItem {
    public final String name, type;

    public FavoriteItem(String n, String t) {
        name = n;
        type = t;
    }
}
