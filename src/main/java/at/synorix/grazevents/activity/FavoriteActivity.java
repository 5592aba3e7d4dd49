package at.synorix.grazevents.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.favorite.FavoriteArrayAdapter;
import at.synorix.grazevents.favorite.FavoriteItem;
import at.synorix.grazevents.storage.FavoriteManager;

import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/*****************************************************************
 * Activity displays the favorites of the user
 *****************************************************************/
public class FavoriteActivity extends AppCompatActivity
{
    /**
     * The full event list, set through setResListView before launch. It is used by the searches
     * and by the autocomplete word lists, and none of them check it for null.
     */
    private static ArrayList<CultureEvent> mList;

    private static final int FAVORITE_EVENT = 0;
    private static final int FAVORITE_LOCATION = 1;
    private AlertDialog mAlertDialog;

    /**
     * Swiping is turned off while the add or edit dialog is open and turned back on when the
     * dialog is dismissed.
     */
    private SwipeDismissListViewTouchListener mSwipeListener;


    /**
     * Final because the adapter wraps this very list. fillFavList clears and refills it in place,
     * and each refill must be followed by notifyDataSetChanged.
     */
    private final ArrayList<FavoriteItem> favList = new ArrayList<>();
    private FavoriteArrayAdapter arrayAdapter;


	/******************************************************************
     * FUNCTION		: onCreate
	 * INPUT		: savedInstanceState - data of instance
	 * OUTPUT		: none
	 * DESCRIPTION	: initializes the activity
	 ******************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
        //ActionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.uhrturm_icon);

        View nothingFound = findViewById(R.id.viewNoFavorites);
        ListView favListView = (ListView)findViewById(R.id.listViewFavorite);

        // Filled before the adapter is created, so the first layout already shows the stored
        // favorites.
        fillFavList();

        favListView.setEmptyView(nothingFound);

        arrayAdapter = new FavoriteArrayAdapter(this, android.R.layout.simple_list_item_1, favList);
        favListView.setAdapter(arrayAdapter);

        favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes favList directly, which works because the adapter is
                // backed by that list.
                FavoriteItem item = favList.get(i);
                // Any type other than "location" is searched by event name.
                if(item.type.equals("location"))
                {
                    ResultActivity.setResListView(searchLocations(item.name));
                }
                else
                {
                    ResultActivity.setResListView(searchEvents(item.name));
                }

                //Intent to launch the result activity, which displays the results
                Intent intent = new Intent(FavoriteActivity.this, ResultActivity.class);
                startActivity(intent);
            }
        });

        favListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                FavoriteItem item = favList.get(i);
                showAddFavorite(item.type, item.name);
                return true;
            }
        });

        mSwipeListener = new SwipeDismissListViewTouchListener(
                favListView,
                new SwipeDismissListViewTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive in descending order, so removing one item does not
                        // shift the positions still to be handled.
                        for (int position : reverseSortedPositions)
                        {
                            FavoriteItem item = arrayAdapter.getItem(position);

                            // Removes the entry both from storage and from the adapter.
                            // ArrayAdapter.remove also removes it from favList, which backs the
                            // adapter.
                            FavoriteManager.removeFavorite(item.type, item.name);
                            arrayAdapter.remove(item);
                        }
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
        );
        favListView.setOnTouchListener(mSwipeListener);
        favListView.setOnScrollListener(mSwipeListener.makeScrollListener());


        Button button = (Button)findViewById(R.id.buttonShowAllFavorites);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ArrayList<CultureEvent> ce = new ArrayList<>();
                // The set drops events found by more than one favorite, judged by CultureEvent's
                // equals and hashCode. The result is then sorted by CultureEvent's natural order.
                HashSet<CultureEvent> he = new HashSet<>();
                for (FavoriteItem fi : favList)
                {
                    he.addAll(fi.type.equals("location") ?
                            searchLocations(fi.name) :
                            searchEvents(fi.name));
                }
                ce.addAll(he);
                Collections.sort(ce);
                ResultActivity.setResListView(ce);

                //Intent to launch the result activity, which displays the results
                Intent intent = new Intent(FavoriteActivity.this, ResultActivity.class);
                startActivity(intent);
            }
        });
	}


    /******************************************************************
     * FUNCTION		: showAddFavorite
     * INPUT		: prev_type - type of a previously added favorite, that
     *                            the user wants to edit
     *                prev_text - text of the previous event
     * OUTPUT		: none
     * DESCRIPTION	: add or edit dialog for favorites is shown
     ******************************************************************/
    private void showAddFavorite(final String prev_type, final String prev_text)
    {
        // Keeps swipes from dismissing list items behind the dialog. The OnDismissListener set
        // below turns swiping back on.
        mSwipeListener.setEnabled(false);
        mAlertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_layout_fav_add_keyword, null);

        final AutoCompleteTextView textKW = (AutoCompleteTextView)dialog_layout.findViewById(R.id.textKeyword);

        //Autocomplete for the event location
        HashSet<String> locationSearchWords = new HashSet<>();
        // A HashSet gives each location once, in no fixed order, as autocomplete suggestions. The
        // title list below works the same way.
        for(CultureEvent ce : mList)
        {
            locationSearchWords.add(ce.mLocation);
        }
        final ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, R.layout.dropdown_item_simple, locationSearchWords.toArray(new String[locationSearchWords.size()]));

        //Autocomplete for the event title
        HashSet<String> titleSearchWords = new HashSet<>();
        for(CultureEvent ce : mList)
        {
            titleSearchWords.add(ce.mName);
        }
        final ArrayAdapter<String> titleAdapter = new ArrayAdapter<>(this, R.layout.dropdown_item_simple, titleSearchWords.toArray(new String[titleSearchWords.size()]));


        final ImageView imageViewType = (ImageView)dialog_layout.findViewById(R.id.imageViewType);
        Button buttonAdd = (Button)dialog_layout.findViewById(R.id.buttonAdd);

        // A null prev_text means a new favorite. Otherwise the dialog edits the existing one and
        // the button reads "ersetzen".
        if (prev_text != null)
        {
            textKW.setText(prev_text);
            buttonAdd.setText("ersetzen");
        }

        //Set the image to the favorite type
        if(prev_type.equals("title"))
        {
            // The tag stores the chosen type as a drawable id. The click handlers read it back
            // with Integer.decode to decide between title and location.
            imageViewType.setImageResource(R.drawable.event_name_new);
            imageViewType.setTag(R.drawable.event_name_new);
            textKW.setAdapter(titleAdapter);
        }
        else
        {
            imageViewType.setImageResource(R.drawable.locations);
            imageViewType.setTag(R.drawable.locations);
            textKW.setAdapter(locationAdapter);
        }


        // Used to switch the type of search, Location or Event
        imageViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ImageView imageViewMe = (ImageView) mAlertDialog.findViewById(R.id.imageViewType);
                // Tapping the icon switches between title and location and swaps the matching
                // autocomplete adapter.
                if(Integer.decode(imageViewMe.getTag().toString()) == R.drawable.event_name_new)
                {
                    imageViewMe.setImageResource(R.drawable.locations);
                    imageViewMe.setTag(R.drawable.locations);
                    textKW.setAdapter(locationAdapter);
                }
                else
                {
                    imageViewMe.setImageResource(R.drawable.event_name_new);
                    imageViewMe.setTag(R.drawable.event_name_new);
                    textKW.setAdapter(titleAdapter);
                }
            }
        });
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mSwipeListener.setEnabled(true);
            }
        });
        //Listener to the search button
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ImageView imageViewMe = (ImageView) mAlertDialog.findViewById(R.id.imageViewType);
                //Get the favorite keyword from the text edit
                String text = textKW.getText().toString();

                // Empty text stores nothing, but the list is still reloaded and the dialog closed.
                if(!text.isEmpty())
                {
                    //Set the favorite
                    if(Integer.decode(imageViewMe.getTag().toString()) == R.drawable.event_name_new)
                    {
                        //Remove previous set keyword
                        FavoriteManager.removeFavorite(prev_type, prev_text);
                        // The old keyword is removed under its old type even when the type was
                        // switched, so an edit can move a keyword from title to location or back.
                        setFavEvent(text);
                    }
                    else
                    {
                        //Remove previous set keyword
                        FavoriteManager.removeFavorite(prev_type, prev_text);
                        setFavLocation(text);
                    }
                }
                // Reloads from FavoriteManager so the list shows exactly what storage now holds.
                fillFavList();
                arrayAdapter.notifyDataSetChanged();
                // Hides the dialog
                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.setView(dialog_layout);
        mAlertDialog.show();
    }

    // Reloads the stored title and location favorites into the list
    private void fillFavList()
    {
        // Title favorites are always listed before location favorites.
        favList.clear();
        for (String s : FavoriteManager.retrieveFavorites("title"))
        {
            favList.add(new FavoriteItem(s, "title"));
        }
        for (String s : FavoriteManager.retrieveFavorites("location"))
        {
            favList.add(new FavoriteItem(s, "location"));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloaded on every resume, because DetailedViewActivity can add or remove favorites while
        // this activity is in the background.
        fillFavList();
        arrayAdapter.notifyDataSetChanged();
    }

	/******************************************************************
	 * FUNCTION		: setFavLocation
	 * INPUT		: text - favorite location (keyword)
	 * OUTPUT		: none
	 * DESCRIPTION	: function save the keyword to the favorite storage
	 ******************************************************************/
	private void setFavLocation(String text)
	{
        FavoriteManager.addFavorite("location", text);
	}


	/******************************************************************
	 * FUNCTION		: setFavEvent
	 * INPUT		: text - favorite event (keyword)
     * OUTPUT		: none
	 * DESCRIPTION	: function save the keyword to the favorite storage
	 ******************************************************************/
	private void setFavEvent(String text)
	{
        FavoriteManager.addFavorite("title", text);
	}


	/******************************************************************
	 * FUNCTION		: searchLocations
	 * INPUT		: query - search keywords
	 * OUTPUT		: ArrayList<CultureEvent> - status / result list of
	 * 				  found events
	 * DESCRIPTION	: search the event list for the keywords, and adds
	 * 				  result to a list
	 ******************************************************************/
	private ArrayList<CultureEvent> searchLocations(String query)
	{
		// Lowercase the searchword
		String s = query.toLowerCase();
		ArrayList<CultureEvent> results = new ArrayList<>();
		// A case-insensitive substring match on the location, so the keyword "oper" finds any
		// location containing "Oper". toLowerCase uses the default locale.
		for (CultureEvent c : mList)
		{
			// Search for the location
			if (c.mLocation.toLowerCase().contains(s))
			{
				results.add(c);
			}
		}

		return results;
	}


	/******************************************************************
	 * FUNCTION		: searchEvents
	 * INPUT		: query - search keywords
	 * OUTPUT		: ArrayList<CultureEvent> - status / result list of
	 * 				  found events
	 * DESCRIPTION	: search the event list for the keywords, and adds
	 * 				  result to a list
	 ******************************************************************/
	private ArrayList<CultureEvent> searchEvents(String query)
	{
	    // Lowercase the searchword
		String s = query.toLowerCase();
		ArrayList<CultureEvent> results = new ArrayList<>();
		for (CultureEvent c : mList)
		{
			// Search for the event
			if (c.mName.toLowerCase().contains(s))
			{
				results.add(c);
			}
		}

		return results;
	}


	/******************************************************************
	 * FUNCTION		: onCreateOptionsMenu
	 * INPUT		: menu - menu in the action bar
	 * OUTPUT		: boolean - success / error
	 * DESCRIPTION	: inflates menu in the action bar
	 ******************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.favorite, menu);
		return true;
	}


    /******************************************************************
     * FUNCTION		: onOptionsItemSelected
     * INPUT		: item, selected
     * OUTPUT		: boolean - success / error
     * DESCRIPTION	: manages the actionbar items
     ******************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.actions_add_fav_location:
                // A null text opens the dialog in add mode with this type preselected.
                showAddFavorite("location", null);
                return true;
            case R.id.actions_add_fav_title:
                showAddFavorite("title", null);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /******************************************************************
	 * FUNCTION		: setResListView
	 * INPUT		: list - list, to be searched
	 * OUTPUT		: none
	 * DESCRIPTION	: sets the list, to be searched
	 ******************************************************************/
	public static void setResListView(ArrayList<CultureEvent> list)
	{
		// Keeps the caller's list itself, not a copy, so later changes to that list are seen here.
		mList = list;
	}

}
