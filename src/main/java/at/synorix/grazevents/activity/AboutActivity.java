/*
 * Shows a screen with the app name and the build's version name, with an action bar up arrow that
 * closes it.
 */
package at.synorix.grazevents.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import at.synorix.grazevents.BuildConfig;
import at.synorix.grazevents.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Action Bar init
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.uhrturm_icon);

        TextView text = (TextView) findViewById(R.id.textAbout);
        // With a version name of 1.2, the second line reads "Version 1.2".
        text.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing the activity returns to the screen below it, and the item is still passed to
            // the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
