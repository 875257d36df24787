/*
 * Binds ProgramItem entries to rows of a broadcast list and reuses a recycled row view when one is
 * given. Each row shows the item's icon, time, artist, link and type. The title goes into one of
 * two text views, chosen by whether the item has a time. Text views with no content are collapsed
 * rather than left blank.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.solvolor.gui.main.R;

/**
 * typeIconIds maps an item type string to a drawable resource id, and typeIcons, which starts
 * empty, caches the decoded icons.
 * getView reads neither map.
 */
public final class BroadcastListAdapter extends ArrayAdapter {

    public Map typeIcons = new HashMap(10);

    public Map typeIconIds = new HashMap(10);

    /**
     * Null and zero-length text both set GONE, so the view takes no space. Otherwise the view is
     * set VISIBLE again, which is needed because a recycled row may have been hidden for an
     * earlier item.
     */
    private static void setTextOrHide(TextView view, String text) {
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private ArrayList items;

    private LayoutInflater inflater;

    /**
     * The superclass always receives the fixed row layout, whatever textViewResourceId is. The
     * same list object is kept for getView, so both read the same items.
     */
    public BroadcastListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, R.layout.radikobroadcastlistguitablist, objects);
        items = objects;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        typeIconIds.put("music",       R.drawable.item_type_music);
        typeIconIds.put("cm",          R.drawable.item_type_cm);
        typeIconIds.put("community",   R.drawable.item_type_community);
        typeIconIds.put("event",       R.drawable.item_type_event);
        typeIconIds.put("mixi",        R.drawable.item_type_mixi);
        typeIconIds.put("music_info",  R.drawable.item_type_music_info);
        typeIconIds.put("present",     R.drawable.item_type_present);
        typeIconIds.put("shopping",    R.drawable.item_type_shopping);
        typeIconIds.put("twitter",     R.drawable.item_type_twitter);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means no row is available for reuse, so a fresh one is inflated.
        // Otherwise the old row's views are overwritten below.
        if (v == null)
            v = inflater.inflate(R.layout.radikobroadcastlistguitablist, null);

        // A null element skips all binding and returns the row unchanged.
        ProgramItem item = (ProgramItem) items.get(position);
        if (item != null) {
            ImageView imageView = (ImageView)v.findViewById(R.id.Musicicon);
            imageView.setImageDrawable(item.icon);

            TextView view = (TextView) v.findViewById(R.id.Listtime);
            setTextOrHide(view, item.time);

            view = (TextView) v.findViewById(R.id.Listartist);
            setTextOrHide(view, item.artist);

            view = (TextView) v.findViewById(R.id.Listhref);
            // Link and type are always shown; null becomes an empty string instead of hiding the
            // view.
            String href = item.websiteUrl;
            view.setText(href == null ? "" : href);

            view = (TextView) v.findViewById(R.id.Listtype);
            String type = item.type;
            view.setText(type == null ? "" : type);

            String title = item.title;
            view = (TextView) v.findViewById(R.id.Listtitle);
            TextView view2 = (TextView) v.findViewById(R.id.Listartisttitle);
            // With a time, the title goes into the artist-title view and the plain title view is
            // hidden; without a time it is the reverse. For example, time "12:30" and title "Song"
            // put "Song" in Listartisttitle and hide Listtitle.
            if (item.time != null) {
                setTextOrHide(view, null);
                setTextOrHide(view2, title);
            } else {
                setTextOrHide(view, title);
                setTextOrHide(view2, null);
            }
        }

        return v;
    }
}
