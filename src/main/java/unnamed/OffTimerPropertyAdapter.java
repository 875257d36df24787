/*
 * Shows each PropertyItem as a list row with its icon and title, inflating the row layout only
 * when no recycled view is supplied.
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

import jp.solvolor.gui.main.R;

public final class OffTimerPropertyAdapter extends ArrayAdapter {
    private ArrayList items;

    private LayoutInflater inflater;

    /**
     * The same list is passed to the superclass and kept for getView, so both read the same items.
     */
    public OffTimerPropertyAdapter(Context context, int textViewResourceId, ArrayList propertyItems) {
        super(context, R.layout.offtimerpropertieguimainlist, propertyItems);
        this.items = propertyItems;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null)  {
            v = this.inflater.inflate(R.layout.offtimerpropertieguimainlist, null);
        }

        PropertyItem o = (PropertyItem) this.items.get(position);

        // A null entry skips binding, and the row keeps whatever icon and title it already had.
        if (o != null) {
            ImageView imageView = (ImageView)v.findViewById(R.id.Checkicon);
            imageView.setImageDrawable(o.icon);

            TextView textView = (TextView)v.findViewById(R.id.Proptext);
            textView.setText(o.title);
        }

        return v;
    }
}
