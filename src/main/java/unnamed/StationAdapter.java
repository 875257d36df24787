/*
 * Shows a list of DrawablePair items as rows of the broadcastingstationselectguimainlist layout.
 * Each row shows icon in the Broadicon image and altIcon in the Headphoneicon image. Row views
 * handed back for reuse are rebound, so both images are set on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.solvolor.gui.main.R;

public final class StationAdapter extends ArrayAdapter {
    private ArrayList items;
    private LayoutInflater inflater;

    public StationAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, R.layout.broadcastingstationselectguimainlist, objects);
        // Keeps the same list the base ArrayAdapter was given, so getView reads the items the
        // adapter counts.
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.broadcastingstationselectguimainlist, null);
        }
        DrawablePair p = (DrawablePair) items.get(position);
        // A null item leaves the view as it was inflated or last bound.
        if (p != null) {
            ImageView logo = (ImageView) v.findViewById(R.id.Broadicon);
            logo.setImageDrawable(p.icon);
            logo = (ImageView) v.findViewById(R.id.Headphoneicon);
            // Clearing the image when altIcon is null stops a reused row from showing the previous
            // item's headphone icon.
            if (p.altIcon != null) {
                logo.setImageDrawable(p.altIcon);
            } else {
                logo.setImageDrawable(null);
            }
        }

        return v;
    }
}
