/*
 * Binds TimetableItem programmes to list rows showing start and end time, title, performer,
 * description and station name. Items flagged onAir are highlighted with a pale yellow background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solvolor.gui.main.R;

public final class TimetableListAdapter extends ArrayAdapter {
    private ArrayList items;

    private LayoutInflater inflater;

    public TimetableListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, R.layout.timetablelistguimainlist, objects);

        items = objects;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflates only when no recycled row is given. For a non-null item every text view is then
        // overwritten, so no text from an earlier item remains.
        if (v == null)  {
            v = inflater.inflate(R.layout.timetablelistguimainlist, null);
        }

        TimetableItem o = (TimetableItem) items.get(position);
        if (o != null) {
            TextView listStartTime = (TextView) v.findViewById(R.id.Liststtime);
            TextView listEndTime = (TextView) v.findViewById(R.id.Listedtime);
            TextView listTitle = (TextView) v.findViewById(R.id.Listtitle);
            TextView listPerformer = (TextView) v.findViewById(R.id.Listpfm);
            TextView listDescription = (TextView) v.findViewById(R.id.Listdesc);
            TextView listStationName = (TextView) v.findViewById(R.id.Liststationname);

            listStartTime.setText(o.broadStartTime);
            listEndTime.setText(o.broadEndTime);
            listTitle.setText(o.title);
            listPerformer.setText(o.performer);
            listDescription.setText(o.description);
            listStationName.setText(o.stationName);

            // The background is set in both cases because a recycled row may still carry the
            // highlight. Color.rgb(255, 255, 204) gives the pale yellow.
            v.setBackgroundColor(o.onAir ? Color.rgb(255, 255, 204) : Color.WHITE);
        }

        return v;
    }
}
