/*
 * Maps an event category among its feed name, its short display name and its drawable through one
 * index. The T_ constants are indexes into three parallel arrays, so all of them must keep the
 * same order and length. A feed name that matches no entry becomes T_UNBEKANNT.
 */
package at.synorix.grazevents.eventType;

import at.synorix.grazevents.R;

public class EventType {
    public final String mRssName, mName;
    public final int mImageID;
    /**
     * Private index shared by equals and isType; every public field is derived from it.
     */
    private final int mIndex;

    public EventType(String rssName) {
        mRssName = rssName;
        mIndex = rssNameToIndex(rssName);
        mImageID = IMAGE_IDS[mIndex];
        mName = NAMES[mIndex];
    }

    /**
     * type must be between 0 and 11, or the array lookups throw.
     */
    public EventType(int type) {
        mIndex = type;
        mImageID = IMAGE_IDS[mIndex];
        mRssName = RSS_NAMES[mIndex];
        mName = NAMES[mIndex];
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the index, so two different unmatched feed names give equal types.
        return o instanceof EventType && mIndex == ((EventType) o).mIndex;
    }

    public boolean isType(int type) {
        return mIndex == type;
    }

    public static int rssNameToIndex(String rssName) {
        // The search starts at 1 because index 0 is also the fallback. Matching is exact and
        // case-sensitive.
        for (int i = 1; i < RSS_NAMES.length; i++) {
            if (rssName.equals(RSS_NAMES[i])) {
                return i;
            }
        }

        return T_UNBEKANNT;
    }


    public static final int
            T_UNBEKANNT = 0,
            T_AUSSTELLUNG = 1,
            T_FILM = 2,
            T_GRENZENLOS = 3,
            T_KABARETT = 4,
            T_KINDER = 5,
            T_VORTRAG = 6,
            T_MUSIK = 7,
            T_THEATER_TANZ = 8,
            T_FUEHRUNG = 9,
            T_OEFFENTLICHER_RAUM = 10,
            T_WISSENSCHAFT = 11;

    /**
     * Strings matched against incoming type names by rssNameToIndex.
     */
    public static final String RSS_NAMES[] = {
            "Unbekannt",
            "Ausstellungen",
            "Film/Neue Medien",
            "Grenzenlos",
            "Kabarett/Kleinkunst",
            "Kinder/Jugend",
            "Lesung/Vortrag/Diskussion",
            "Musik",
            "Theater/Tanz",
            "Führungen",
            "Öffentlicher Raum/Kunstmärkte",
            "Wissenschaft"
    };

    /**
     * Shorter labels for display, stored in mName.
     */
    public static final String NAMES[] = {
            "Unbekannt",
            "Ausstellung",
            "Film",
            "Grenzenlos",
            "Kabarett",
            "Kinder",
            "Vortrag",
            "Musik",
            "Theater/Tanz",
            "Führungen",
            "Öffentlicher Raum",
            "Wissenschaft"
    };

    public static final int[] IMAGE_IDS = {
            R.drawable.unbekannt, R.drawable.ausstellung, R.drawable.film,
            R.drawable.grenzenlos, R.drawable.kabarett, R.drawable.kinder,
            R.drawable.vortrag, R.drawable.musik, R.drawable.theater_tanz,
            R.drawable.fuehrung, R.drawable.oeffentlicher_raum, R.drawable.wissenschaft
    };
}
