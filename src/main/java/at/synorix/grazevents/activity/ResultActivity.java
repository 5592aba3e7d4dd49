package at.synorix.grazevents.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.event.CultureEventAdapter;
import at.synorix.grazevents.parser.DetailedViewParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the events set through setResListView. Tapping an event downloads its page and shows it
 * in DetailedViewActivity.
 */
public class ResultActivity extends AppCompatActivity {

    private static ArrayList<CultureEvent> mList = null;

    /**
     * Must be called before this activity starts, because onCreate shows this list.
     */
    public static void setResListView(ArrayList<CultureEvent> list) {
        mList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Action Bar init
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.uhrturm_icon);

        ListView listView = (ListView) findViewById(R.id.listViewResult);
        listView.setEmptyView(findViewById(R.id.viewNoResults));
        listView.setAdapter(new CultureEventAdapter(this, R.layout.listview_result_row, mList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                new ATLoadDetails().execute((CultureEvent) adapterView.getItemAtPosition(i));
            }
        });
    }

    // Downloads the event's page away from the UI thread, the way MainActivity loads the feed.
    // onPostExecute either shows a toast or opens the detail screen with the parsed page.
    public class ATLoadDetails extends AsyncTask<CultureEvent, Void, String> {
        private CultureEvent event;

        @Override
        protected String doInBackground(CultureEvent... events) {
            event = events[0];
            try {
                return new DetailedViewParser().streamToString(MainActivity.downloadUrl(event.mLink), event.mLink);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String html) {
            if (html == null) {
                Toast.makeText(getApplicationContext(), "Fehler beim Laden der Event-Details", Toast.LENGTH_SHORT).show();
            } else {
                DetailedViewActivity.setText(html, event.mLink);
                DetailedViewActivity.setCultureEvent(event);
                startActivity(new Intent(ResultActivity.this, DetailedViewActivity.class));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
