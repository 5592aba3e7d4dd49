package at.synorix.grazevents.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import at.synorix.grazevents.R;
import at.synorix.grazevents.event.CultureEvent;
import at.synorix.grazevents.eventType.EventType;
import at.synorix.grazevents.search.SearchArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Search screen over the list passed in through setResListView. It offers a plain word search and
 * an advanced mode with checkbox, category and date filters.
 */
public class SearchActivity extends AppCompatActivity {

    private static ArrayList<CultureEvent> mList = null;
    // format of the chosen date
    private final SimpleDateFormat chosenDateFormat = new SimpleDateFormat(" EE dd. MMM yyyy", Locale.GERMAN);
    // views
    private LinearLayout mLLAdvancedSearch;
    private Spinner mSpinnerCat;
    private EditText mEditTextDate;
    // date
    private Calendar mChosenDate;
    // suggestions part
    private CheckBox mCheckboxEvent;
    private CheckBox mCheckboxLocation;
    private CompoundButton mSwitchAdvancedSearch;
    private AutoCompleteTextView mSearchField;

    /**
     * Must be called before this activity starts, because onCreate iterates over the list to build
     * the suggestions.
     */
    public static void setResListView(ArrayList<CultureEvent> list) {
        mList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Action Bar init
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.uhrturm_icon);

        ImageView imageView = (ImageView) findViewById(R.id.iv_search);

        // advanced search
        mSwitchAdvancedSearch = (CompoundButton) findViewById(R.id.switchAdvancedSearch);
        mLLAdvancedSearch = (LinearLayout) findViewById(R.id.linearLayoutAdvancedSearch);
        // INVISIBLE rather than GONE keeps the advanced area's space reserved in the layout.
        mLLAdvancedSearch.setVisibility(View.INVISIBLE);

        // checkbox search
        mCheckboxLocation = (CheckBox) findViewById(R.id.checkBoxLocation);
        mCheckboxEvent = (CheckBox) findViewById(R.id.checkBoxEvent);

        mCheckboxEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSuggestions();
            }
        });

        mCheckboxLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSuggestions();
            }
        });

        mSwitchAdvancedSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLLAdvancedSearch.setVisibility(View.VISIBLE);
                    // closes the input keyboard
                    if (getCurrentFocus() != null) {
                        // Uses the static context set in MainActivity.onCreate, so this relies on
                        // MainActivity having run in this process.
                        InputMethodManager inputManager = (InputMethodManager) MainActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    mLLAdvancedSearch.setVisibility(View.INVISIBLE);
                }
            }
        });

        // date picker
        mChosenDate = Calendar.getInstance();
        mEditTextDate = (EditText) findViewById(R.id.editTextDate);
        mEditTextDate.setText(chosenDateFormat.format(mChosenDate.getTime()));
        mEditTextDate.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.date_new), null, null, null);
        // With no key listener the field cannot be typed into. The date changes only through the
        // picker dialog.
        mEditTextDate.setKeyListener(null);
        mEditTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based like Calendar.MONTH, so the value is
                        // passed through unchanged.
                        mChosenDate.set(year, month, dayOfMonth);
                        mEditTextDate.setText(chosenDateFormat.format(mChosenDate.getTime()));
                    }
                }, mChosenDate.get(Calendar.YEAR), mChosenDate.get(Calendar.MONTH), mChosenDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // search related
        mSearchField = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        mSearchField.setImeActionLabel("Suchen", KeyEvent.KEYCODE_ENTER);
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search and opens the results. Returning true marks
                // the action as handled.
                ResultActivity.setResListView(searchEvents(mSearchField.getText().toString()));
                Intent intent = new Intent(SearchActivity.this, ResultActivity.class);
                startActivity(intent);
                return true;
            }
        });
        updateSuggestions();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultActivity.setResListView(searchEvents(mSearchField.getText().toString()));
                Intent intent = new Intent(SearchActivity.this, ResultActivity.class);
                startActivity(intent);
            }
        });

        // Spinner contents
        mSpinnerCat = (Spinner) findViewById(R.id.spinnerCat);
        ArrayList<EventType> types = new ArrayList<>();
        for (String name : EventType.RSS_NAMES) {
            types.add(new EventType(name));
        }
        mSpinnerCat.setAdapter(new SearchArrayAdapter(this, android.R.layout.simple_list_item_1, types));
    }

    /**
     * Rebuilds the autocomplete list from names and/or locations, depending on the checkboxes. The
     * set drops duplicates, so two events at the same location give one suggestion. With both
     * boxes unchecked the list is empty.
     */
    private void updateSuggestions() {
        HashSet<String> searchWords = new HashSet<>();
        boolean searchLocations = mCheckboxLocation.isChecked();
        boolean searchEvents = mCheckboxEvent.isChecked();
        for (CultureEvent ce : mList) {
            if (searchEvents)
                searchWords.add(ce.mName);
            if (searchLocations)
                searchWords.add(ce.mLocation);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item_simple, searchWords.toArray(new String[searchWords.size()]));
        mSearchField.setAdapter(adapter);
    }

    /**
     * Takes the query string and notices checkBox Filters and other filters (advanced search) to
     * filter all mList events and returns them in a new list.
     *
     * @param query user query
     * @return the matching events
     */
    private ArrayList<CultureEvent> searchEvents(String query) {
        query = query.toLowerCase();    // ignore capital and lower case
        ArrayList<CultureEvent> result = new ArrayList<>();
        // fetch category
        EventType chosenCat = (EventType) mSpinnerCat.getSelectedItem();
        // The unknown type (entry 0) means no category filter. Any other selection keeps only
        // events whose type equals it.
        boolean filterByType = !chosenCat.isType(EventType.T_UNBEKANNT);
        // checkboxes load in booleans
        boolean searchLocations = mCheckboxLocation.isChecked();
        boolean searchingEvent = mCheckboxEvent.isChecked();
        // move the date to the start of the day so events on the chosen day are included
        mChosenDate.set(Calendar.HOUR_OF_DAY, 0);
        mChosenDate.set(Calendar.MINUTE, 0);
        mChosenDate.set(Calendar.SECOND, 0);
        mChosenDate.set(Calendar.MILLISECOND, 0);
        Date from = mChosenDate.getTime();

        // Words are split on single spaces and every word must match. For example, "jazz oper"
        // needs both words to be found. An empty query gives one empty word, which every text
        // contains, so no event fails the word test.
        String[] searchWords = query.split(" ");

        if (mSwitchAdvancedSearch.isChecked()) {
            // advanced search both the special properties of search and the query must be found within event only then added
            for (CultureEvent ce : mList) {
                // An event stays current while its end date, or its start date if it has no end
                // date, is not before midnight of the chosen day. An event ending that evening is
                // kept; one that ended the day before is dropped, and so is one with neither date.
                Date compareTo = (ce.mEndDate == null) ? ce.mStartDate : ce.mEndDate;
                if (compareTo != null && !compareTo.before(from) && (!filterByType || ce.mType.equals(chosenCat))) {
                    boolean validEvent = true;

                    // over all words build result
                    for (String word : searchWords) {
                        // A word only counts in the fields whose checkbox is ticked. With both
                        // boxes unchecked, every word fails, so advanced search returns nothing.
                        if ((!searchingEvent || !ce.mName.toLowerCase().contains(word)) && (!searchLocations || !ce.mLocation.toLowerCase().contains(word))) {
                            // if one word fails to match it fails at all
                            validEvent = false;
                            break;
                        }
                    }
                    if (validEvent) {
                        result.add(ce);
                    }
                }
            }
        } else {
            // Without advanced search, the checkboxes, category and date are ignored. Each word
            // may match either the name or the location.
            for (CultureEvent ce : mList) {
                boolean validEvent = true;

                for (String word : searchWords) {
                    if (!ce.mName.toLowerCase().contains(word) && !ce.mLocation.toLowerCase().contains(word)) {
                        validEvent = false;
                        break;
                    }
                }
                if (validEvent) {
                    result.add(ce);
                }
            }
        }
        return result;
    }

    /**
     * Initializes the menu.
     *
     * @param menu the options menu
     * @return true so the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes this screen to go back to the one that started it.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
