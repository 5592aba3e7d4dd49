package at.synorix.grazevents.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.parser.XmlHtmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the culture event feed once per process, shows a splash screen while it loads, then shows
 * the start screen with four entry points.
 */
public class MainActivity extends AppCompatActivity {

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    private static ArrayList<CultureEvent> mResult = null;

    private ATLoadXML mLoadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mResult is static, so it outlives this activity instance. If an earlier launch in the
        // same process already loaded the list, the splash screen and the download are skipped.
        if (mResult != null) {
            showStartScreen();
        } else {
            setContentView(R.layout.activity_splashscreen);
            // The application context, not the activity, is kept in the static field, so
            // getContext() can serve other activities without holding on to this one.
            context = getApplicationContext();

            // Action Bar init
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.uhrturm_icon);

            // Async Task for loading the event calendar
            mLoadTask = new ATLoadXML();
            mLoadTask.execute("http://www.kultur.graz.at/kalender_rss/ksv3_30tage.xml");
        }
    }

    /**
     * A destroyed instance, as after a rotation, must not get the task's result or its dialog:
     * the task is cancelled. A new instance starts its own download in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Inflates the main menu.
     *
     * @param menu the options menu
     * @return true so the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;

        if (item.getItemId() == R.id.action_about) {
            Intent infoIntent = new Intent(this, AboutActivity.class);
            startActivity(infoIntent);
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }


    /**
     * Given a string representation of a URL, sets up a connection and gets
     * an input stream.
     *
     * @param urlString a URL address
     * @return InputStream from the URL-Connection
     * @throws IOException if the connection fails
     */
    static InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The read timeout is 10 s and the connect timeout is 15 s. Either one ends in an
        // IOException, which the task reports as an internet error.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    // Uses AsyncTask to create a task away from the main UI thread. This task takes a
    // URL string and uses it to create an HttpUrlConnection. Once the connection
    // has been established, the AsyncTask downloads the feed as an InputStream and
    // parses it into a list of events. onPostExecute either shows an error message
    // or sorts the events and shows the start screen.
    public class ATLoadXML extends AsyncTask<String, Void, ArrayList<CultureEvent>> {
        /**
         * Starts empty. onPostExecute treats any non-empty text as a failure.
         */
        private String error = "";

        @Override
        protected ArrayList<CultureEvent> doInBackground(String... urls) {
            InputStream is = null;
            XmlHtmlParser parser = new XmlHtmlParser();
            ArrayList<CultureEvent> cultureEvents = null;

            try {
                is = downloadUrl(urls[0]);
                cultureEvents = parser.parse(is);
            } catch (IOException e) {
                error = "Fehler beim Zugriff aufs Internet bzw. den Kulturserver Graz!\n\n" + e.getMessage();
            } catch (XmlPullParserException e) {
                error = "Fehler beim Parsen der Website. Hat sich das Format geändert?\n\n" + e.getMessage();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        error = e.getMessage();
                    }
                }
            }

            return cultureEvents;
        }

        @Override
        protected void onPostExecute(ArrayList<CultureEvent> cultureEvents) {
            // Failure is decided only by the error text, never by the returned list. A failure
            // while closing the stream also sets the text, replacing any earlier message.
            if (!error.isEmpty()) {
                showMessageAndExit("Graz Events kann nicht starten", error);
            } else {
                // Sorts by CultureEvent's natural order, so every screen receives the list already
                // in that order.
                Collections.sort(cultureEvents);
                // Stored before showStartScreen, so its click handlers hand over the loaded,
                // sorted list.
                mResult = cultureEvents;
                showStartScreen();
            }
        }
    }

    private void showStartScreen() {
        setContentView(R.layout.activity_main);

        // All Cat
        ImageView mAllCat = (ImageView) findViewById(R.id.imageAllEvents);
        mAllCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is not sent in the Intent. Each target activity gets it through its
                // static setter, which must be called before startActivity.
                ResultActivity.setResListView(mResult);
                Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                startActivity(intent);
            }
        });

        // Category
        ImageView mEventType = (ImageView) findViewById(R.id.imageEventType);
        mEventType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryActivity.setResListView(mResult);
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });

        // Search
        ImageView mSearch = (ImageView) findViewById(R.id.imageSearch);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.setResListView(mResult);
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Fav
        ImageView mFav = (ImageView) findViewById(R.id.imageFavorites);
        mFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.setResListView(mResult);
                Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                startActivity(intent);
            }
        });
    }

    void showMessageAndExit(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so the only way out is the button, which finishes the activity.
        builder.setCancelable(false);
        builder.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
