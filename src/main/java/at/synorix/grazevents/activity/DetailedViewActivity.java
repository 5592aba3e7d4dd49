package at.synorix.grazevents.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.storage.FavoriteManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*****************************************************************
 * Activity displays details of the selected event
 *****************************************************************/
public class DetailedViewActivity extends AppCompatActivity
{
	/**
	 * The static fields below hold the event shown by this activity. setText and setCultureEvent
	 * must be called before the activity starts, because onCreate and onCreateOptionsMenu use them
	 * without checks. Being static, they hold the last values set, whichever instance reads them.
	 */
	private ShareActionProvider mShareActionProvider;
	private static String sText;
	private static String mLink;
	private static CultureEvent mCultureEvent;
	private Menu mMenu;


	/******************************************************************
	 * FUNCTION		: setText
	 * INPUT		: text - text which is to be shown in the Webview
	 * 				  link - external link to the event
	 * OUTPUT		: none
	 * DESCRIPTION	: sets the text
	 ******************************************************************/
	public static void setText(String text, String link)
	{
		sText = text;
		mLink = link;
	}


	public static void setCultureEvent(CultureEvent ce)
	{
		mCultureEvent = ce;
	}


	/******************************************************************
	 * FUNCTION		: onCreate
	 * INPUT		: savedInstanceState - data of instance
	 * OUTPUT		: none
	 * DESCRIPTION	: initializes the activity
	 ******************************************************************/
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_view);
        //ActionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.uhrturm_icon);

		WebView webView = (WebView)findViewById(R.id.webViewDetailed);
		// Forces the links in the website to open in new webbrowser instead of the inner web view
		webView.setWebViewClient(new WebViewClient(){
			// Returning true stops the WebView from loading the URL itself. Every link in the page
			// is handed to whatever app handles ACTION_VIEW for it. Where no app handles it, only a
			// toast is shown.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try{
					startActivity(intent);
				}catch (ActivityNotFoundException anfe)
				{
					Toast.makeText(getApplicationContext(), "Fehler: " + "Keine App für diesen Link gefunden", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		//Zoom and javascript control
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		//Hide zoom buttons
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The on-screen zoom buttons are hidden, but pinch zoom still works through the
			// built-in zoom setting. This call only exists from API 11 on.
			webView.getSettings().setDisplayZoomControls(false);
		}
		//Base URI for JavaScript
		String baseUri = mLink.substring(0, mLink.lastIndexOf("/"));
		// The base is the event link up to, but not including, its last slash, so relative
		// references in sText resolve against the event's page. "about:blank" is only the history
		// entry.
		webView.loadDataWithBaseURL(baseUri, sText, "text/html", "utf-8", "about:blank");
	}


	/******************************************************************
	 * FUNCTION		: onCreateOptionsMenu
	 * INPUT		: menu - the menu in the actionbar
	 * OUTPUT		: boolean statement
	 * DESCRIPTION	: creates the actionbar menu
	 ******************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.detailed_view, menu);
		mMenu = menu;

		MenuItem item = menu.findItem(R.id.actions_add_fav_location);
		// Menu titles show the current favorite state. Locations are keyed by the exact location
		// string and events by the exact name, matching the keys used in the toggle methods.
		if(FavoriteManager.existsFavorite("location", mCultureEvent.mLocation))
		{
			item.setTitle(getString(R.string.menu_remove_fav_place));
		}
		else
		{
			item.setTitle(getString(R.string.menu_add_fav_place));
		}

		item = menu.findItem(R.id.actions_add_fav_title);
		if(FavoriteManager.existsFavorite("title", mCultureEvent.mName))
		{
			item.setTitle(getString(R.string.menu_remove_fav_title));
		}
		else
		{
			item.setTitle(getString(R.string.menu_add_fav_title));
		}
		// Locate MenuItem with ShareActionProvider
		MenuItem menuItem = menu.findItem(R.id.menu_item_share);
		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
		// The share text is built once, when the menu is created.
		mShareActionProvider.setShareIntent(getDefaultIntent());
		return super.onCreateOptionsMenu(menu);
	}


	/******************************************************************
	 * FUNCTION		: getDefaultIntent
	 * INPUT		: none
	 * OUTPUT		: Intent - the share intent
	 * DESCRIPTION	: creates the intent, with values to be shared
	 ******************************************************************/
	private Intent getDefaultIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// The German locale gives German weekday names, and with "ab" the shared text reads in
		// German whatever the device language is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yyyy 'ab' HH:mm", Locale.GERMAN);

		intent.putExtra(Intent.EXTRA_TEXT, mCultureEvent.mName + " @ " +
				mCultureEvent.mLocation + " am " +
				sdf.format(mCultureEvent.mStartDate) + ". " + mLink);
		intent.putExtra(Intent.EXTRA_SUBJECT, mCultureEvent.mName);

		return intent;
	}


	/******************************************************************
	 * FUNCTION		: toggleFavLocation
	 * INPUT		: none
	 * OUTPUT		: none
	 * DESCRIPTION	: toggles whether or not the location is part of
	 * 				  of the favorites
	 ******************************************************************/
	private void toggleFavLocation()
	{
		MenuItem item = mMenu.findItem(R.id.actions_add_fav_location);
		if(FavoriteManager.existsFavorite("location", mCultureEvent.mLocation))
		{
			FavoriteManager.removeFavorite("location", mCultureEvent.mLocation);
			item.setTitle(getString(R.string.menu_add_fav_place));
			Toast.makeText(getApplicationContext(), "Ort von den Favoriten entfernt", Toast.LENGTH_SHORT).show();
		}
		else
		{
			FavoriteManager.addFavorite("location", mCultureEvent.mLocation);
			item.setTitle(getString(R.string.menu_remove_fav_place));
			Toast.makeText(getApplicationContext(), "Ort zu den Favoriten hinzugefügt", Toast.LENGTH_SHORT).show();
		}
	}


	/******************************************************************
	 * FUNCTION		: toggleFavEvent
	 * INPUT		: none
	 * OUTPUT		: none
	 * DESCRIPTION	: toggles whether or not the event is part of
	 * 				  the favorites
	 ******************************************************************/
	private void toggleFavEvent()
	{
		MenuItem item = mMenu.findItem(R.id.actions_add_fav_title);
		if(FavoriteManager.existsFavorite("title", mCultureEvent.mName))
		{
			FavoriteManager.removeFavorite("title", mCultureEvent.mName);
			item.setTitle(getString(R.string.menu_add_fav_title));
			Toast.makeText(getApplicationContext(), "Event von den Favoriten entfernt", Toast.LENGTH_SHORT).show();
		}
		else
		{
			FavoriteManager.addFavorite("title", mCultureEvent.mName);
			item.setTitle(getString(R.string.menu_remove_fav_title));
			Toast.makeText(getApplicationContext(), "Event zu den Favoriten hinzugefügt", Toast.LENGTH_SHORT).show();
		}
	}


	/******************************************************************
	 * FUNCTION		: addEventToCalender
	 * INPUT		: none
	 * OUTPUT		: none
	 * DESCRIPTION	: adds the current event to the calender
	 ******************************************************************/
	private void addEventToCalender()
	{
		// These literal keys are used below API 14. From API 14 the title, location, description
		// and availability keys are replaced by the CalendarContract constants. The all-day and
		// begin-time keys always stay literal.
		String key_title = "title";
		String key_location = "eventLocation";
		String key_description = "description";
		String key_availability = "availability";
		String key_all_day = "allDay";
		String key_begin_time = "beginTime";
		int	availability_free = 1;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			key_title = CalendarContract.Events.TITLE;
			key_location = CalendarContract.Events.EVENT_LOCATION;
			key_description = CalendarContract.Events.DESCRIPTION;
			key_availability = CalendarContract.Events.AVAILABILITY;
			availability_free = CalendarContract.EventsEntity.AVAILABILITY_FREE;
		}

		//Calendar intent
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");

		intent.putExtra(key_title, mCultureEvent.mName);
		intent.putExtra(key_location, mCultureEvent.mLocation);
		intent.putExtra(key_description, mLink);
		intent.putExtra(key_availability, availability_free);
		//if event lasts whole day
		Calendar cE = Calendar.getInstance();
		cE.setTime(mCultureEvent.mStartDate);
		// A start at exactly midnight, in the device's default time zone, is treated as an all-day
		// event.
		if(cE.get(Calendar.HOUR_OF_DAY) == 0 &&
				cE.get(Calendar.MINUTE) == 0 &&
				cE.get(Calendar.SECOND) == 0)
		{
			intent.putExtra(key_all_day, true);
		}
		intent.putExtra(key_begin_time, mCultureEvent.mStartDate.getTime()); //only start, no end

		// With no app for ACTION_EDIT on this type, startActivity throws
		// ActivityNotFoundException, and only a toast is shown.
		try{
			startActivity(intent);
		}catch (ActivityNotFoundException anfe)
		{
			Toast.makeText(getApplicationContext(), "Fehler: " + "Kalender wurde nicht gefunden", Toast.LENGTH_LONG).show();
		}
	}


	/******************************************************************
	 * FUNCTION		: onOptionsItemSelected
	 * INPUT		: item - which menu item is selected
	 * OUTPUT		: boolean statement
	 * DESCRIPTION	: manages the actionbar items
	 ******************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.actions_add_fav_location:
				toggleFavLocation();
				return true;
			case R.id.actions_add_fav_title:
				toggleFavEvent();
				return true;
			case R.id.actions_add_to_calender:
				addEventToCalender();
				return true;
			case android.R.id.home:
				finish();
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
