package at.synorix.grazevents.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.synorix.grazevents.R;
import at.synorix.grazevents.eventType.EventType;

import java.util.ArrayList;

/**
 * Array-Adapter used for Spinner in Search-Dialog.
 */
public class SearchArrayAdapter extends ArrayAdapter<EventType> {
	private ArrayList<EventType> mSearchCat = null;

	/**
	 * Constructor for Adapter.
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 *            list of categories, which can be used for search in spinner
	 */
	public SearchArrayAdapter(Context context, int textViewResourceId, ArrayList<EventType> objects) {
		super(context, textViewResourceId, objects);
		this.mSearchCat = objects;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows reuse the closed-spinner layout, so both show the same icon and label.
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int pos, View covView, ViewGroup parent) {
		View cView = covView;
		if (cView == null) {
			// Inflate only when no recycled row is passed in. Otherwise the given view is
			// refilled.
			cView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.listview_search_row, null);
		}

		// mSearchCat is the same list given to super, so positions match the adapter's items.
		EventType type = this.mSearchCat.get(pos);

		ImageView iv = (ImageView) cView.findViewById(R.id.imageViewSpinnerSearch);
		TextView tv = (TextView) cView.findViewById(R.id.textViewSpinnerSearch);

		// the unknown type (entry 0) stands for "all categories"
		if (type.isType(EventType.T_UNBEKANNT)) {
			tv.setText("alle Kategorien");
			iv.setImageResource(R.drawable.kategorien);
		} else {
			tv.setText(type.mName);
			iv.setImageResource(type.mImageID);
		}
		return cView;
	}

}
