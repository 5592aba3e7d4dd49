package at.synorix.grazevents.parser;

import android.util.Xml;

import at.synorix.grazevents.event.CultureEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the calendar's RSS 2.0 feed. Each item gives one event, in feed order: its category is
 * the event type and its description, HTML escaped inside the XML, is the event line.
 */
public class XmlHtmlParser {

    public ArrayList<CultureEvent> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // null lets the parser take the encoding from the XML declaration
        parser.setInput(in, null);

        ArrayList<CultureEvent> events = new ArrayList<>();
        // category is null outside an item, so the channel's own description is skipped.
        String category = null, description = "";
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    category = "";
                    description = "";
                } else if (category != null && parser.getName().equals("category")) {
                    category = parser.nextText();
                } else if (category != null && parser.getName().equals("description")) {
                    description = parser.nextText();
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                events.add(new CultureEvent(category, description));
                category = null;
            }
        }

        return events;
    }
}
