/*
 * Renders favorites as list rows showing their name and an icon chosen by the type string. A
 * recycled row is reused when one is given; otherwise a new row is inflated.
 */
package at.synorix.grazevents.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.synorix.grazevents.R;

import java.util.ArrayList;

public class FavoriteArrayAdapter extends ArrayAdapter<FavoriteItem> {
    private final ArrayList<FavoriteItem> mEvents;

    public FavoriteArrayAdapter(Context context, int textViewResourceId, ArrayList<FavoriteItem> objects) {
        super(context, textViewResourceId, objects);
        this.mEvents = objects;
    }

    @Override
    public View getView(final int pos, final View covView, final ViewGroup parent) {
        View cView = covView;

        if (cView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            cView = vi.inflate(R.layout.listview_favorite_row, null);
        }

        // pos indexes the same list that was passed to the constructor, which ArrayAdapter also
        // holds.
        final FavoriteItem fi = mEvents.get(pos);

        // A null entry returns the row without changing its contents.
        if (fi != null) {
            TextView name = (TextView) cView.findViewById(R.id.name);
            name.setText(fi.name);

            ImageView img = (ImageView) cView.findViewById(R.id.imageFav);
            // Only "location" and "title" select an icon; other type values leave the ImageView
            // untouched.
            if (fi.type.equals("location")) {
                img.setImageResource(R.drawable.locations);
            } else if (fi.type.equals("title")) {
                img.setImageResource(R.drawable.event_name_new);
            }

        }

        return cView;
    }
}
