/*
 * Builds a standalone HTML page from an event detail page that is read line by line. Lines after
 * the category marker are copied until the first data-eid line, which ends reading and supplies
 * the image id. Because that id arrives after the teaser, a placeholder inserted after the teaser
 * line is swapped for the image tag at the end. The location line gets a map search link appended.
 */
package at.synorix.grazevents.parser;

import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailedViewParser {
    /**
     * Captures the text after the last '>' before "</a></div>", which is the link text on the
     * location line.
     */
    private static final Pattern ortNamePattern = Pattern.compile(">([^>]+)</a></div>");
    /**
     * Captures the digits of the data-img attribute, which serve as the image file id.
     */
    private static final Pattern imgDataPattern = Pattern.compile("data-img=\"([0-9]+)\"");

    /**
     * Wraps the event's detail section in a standalone HTML page with a header link back to
     * 'link'. Read errors are logged, and the page is still closed, as is the stream.
     */
    public String streamToString(InputStream is, String link) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><title>Title</title><link rel=\"Stylesheet\" href=\"/static/kulturserver.css\"> </head><body style=\"margin: 2em\" id=\"event\">");
        sb.append("<div style=\"margin: 0em 0em 0.7em 0em;\">Veranstaltung auf <a target=\"_blank\" href=\"").append(link).append("\">http://kulturserver-graz.at</a></div>");
        String line;
        String imgData = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            // Turns on after the category marker line, which is itself not copied. Without that
            // marker, only the header and the closing tags are emitted.
            boolean addMode = false;
            while ((line = br.readLine()) != null) {
                Matcher m;
                if (line.startsWith("<div id=\"kategorie\">")) {
                    addMode = true;
                } else if (addMode) {
                    if (!line.startsWith("<div data-eid=")) {
                        sb.append(line);
                        if (line.startsWith("<div id=\"teaser\"")) {
                            sb.append("<div class=\"imgplaceholder\"></div>");
                        }

                        if (line.startsWith("<div id=\"ort\" ")) {
                            // Adds a map search for the text before "</a></div>", unescaped
                            // from HTML and URL-encoded. For example,
                            // "...>Oper</a></div>" searches for "graz+Oper".
                            m = ortNamePattern.matcher(line);
                            if (m.find()) {

                                sb.append("<a href=\"https://maps.google.com/maps?q=graz+");
                                sb.append(URLEncoder.encode(Html.fromHtml(m.group(1)).toString(), "utf-8"));
                                sb.append("\"> (<u>Google Maps&#128279;</u>)</a>");
                            }
                        }
                    } else {
                        m = imgDataPattern.matcher(line);
                        if (m.find()) {
                            imgData = m.group(1);
                        }
                        // Reading stops at the first data-eid line whether or not an id was found,
                        // and the rest of the stream is never copied.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sb.append("</body></html>");

        String res = sb.toString();

        // With no id found, the placeholder div stays in the page, empty. For id 123 the image
        // source ends in /kal/bilder/123_1.jpg.
        if (imgData != null) {
            final String imgTag = "<img style=\"float: right; margin: 0.7em;\" src=\"http://static.kulturserver-graz.at/kal/bilder/" + imgData + "_1.jpg\">";
            res = res.replace("<div class=\"imgplaceholder\"></div>", imgTag);
        }

        return res;
    }
}
