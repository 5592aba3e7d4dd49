package at.synorix.grazevents.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.eventType.EventType;

import java.util.ArrayList;

/*****************************************************************
 * Activity displays the categories, for search of events
 *****************************************************************/
public class CategoryActivity extends AppCompatActivity
{
    /**
     * Shared by all instances and set only through setResListView. It must be set before any
     * category image is tapped, because getEventsByType iterates it and a null list throws.
     */
    private static ArrayList<CultureEvent> mList;


	/******************************************************************
	 * FUNCTION		: onCreate
	 * INPUT		: savedInstanceState - data of instance
	 * OUTPUT		: none
	 * DESCRIPTION	: initializes the activity
	 ******************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
        //ActionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.uhrturm_icon);

		//Listener for each image
		setCategoryListener(R.id.iv_ausstellung, EventType.T_AUSSTELLUNG);
		setCategoryListener(R.id.iv_musik, EventType.T_MUSIK);
		setCategoryListener(R.id.iv_film, EventType.T_FILM);
        setCategoryListener(R.id.iv_fuehrung, EventType.T_FUEHRUNG);
		setCategoryListener(R.id.iv_grenzenlos, EventType.T_GRENZENLOS);
        setCategoryListener(R.id.iv_kinder, EventType.T_KINDER);
		setCategoryListener(R.id.iv_vortrag, EventType.T_VORTRAG);
		setCategoryListener(R.id.iv_theater_tanz, EventType.T_THEATER_TANZ);
        setCategoryListener(R.id.iv_oeffentlicher_raum, EventType.T_OEFFENTLICHER_RAUM);
		setCategoryListener(R.id.iv_kabarett, EventType.T_KABARETT);
		setCategoryListener(R.id.iv_wissenschaft, EventType.T_WISSENSCHAFT);
	}


	/******************************************************************
	 * FUNCTION		: setCategoryListener
	 * INPUT		: id - identifier of the image
	 * 				  event_type, the category, to be searched
	 * OUTPUT		: none
	 * DESCRIPTION	: sets a listener to the image view
	 ******************************************************************/
	private void setCategoryListener(int id, final int event_type)
	{
		// If the id is not in activity_category, findViewById returns null and setting the
		// listener throws.
		ImageView imageView = (ImageView) findViewById(id);
		imageView.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View view)
		    {
		    	//Search for the category
		    	ResultActivity.setResListView(getEventsByType(event_type));

				//Intent to launch the result activity, which displays the results
				Intent intent = new Intent(CategoryActivity.this, ResultActivity.class);
				// ResultActivity does not get its list through this intent. It reads whatever was
				// last passed to its static setter, so that call must come before startActivity.
				startActivity(intent);

		    }
		});

	}


	/******************************************************************
	 * FUNCTION		: getEventsByType
	 * INPUT		: type - category
	 * OUTPUT		: list of events
	 * DESCRIPTION	: function searches the event list
	 * 				  for events of type type
	 ******************************************************************/
	private ArrayList<CultureEvent> getEventsByType(int type)
	{
		// A new list is built on every tap, in the order of mList. It is empty when no event has
		// the type.
		ArrayList<CultureEvent> list = new ArrayList<>();

		//Search for events, which contain a type "type"
		for (CultureEvent c : mList)
		{
			if(c.mType.isType(type))
			{
				//Add them to the list
				list.add(c);
			}
		}

		return list;
	}


	/******************************************************************
	 * FUNCTION		: setResListView
	 * INPUT		: list - list of events, to be searched
	 * OUTPUT		: none
	 * DESCRIPTION	: sets the list, to search for the category
	 ******************************************************************/
	public static void setResListView(ArrayList<CultureEvent> list)
	{
		// Keeps the caller's list itself, not a copy, so later changes to that list are seen here.
		mList = list;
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
		getMenuInflater().inflate(R.menu.category, menu);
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
