/*
 * Fills the rows of a list from NamedIcon items, and each row shows the item's icon and label in
 * the buffer-time list layout. getView reuses the row view that the list passes back when there is
 * one, and inflates the layout only when there is none.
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

public final class BufferTimeAdapter extends ArrayAdapter
    {
    private ArrayList items;
    private LayoutInflater vi;
    
    public BufferTimeAdapter(Context context, int textViewResourceId, ArrayList objects)
        {
        super(context, R.layout.buffertimechangeguimainlist, objects);
        this.items = objects;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
        {
        View v = convertView;
        if (v == null)
            v = vi.inflate(R.layout.buffertimechangeguimainlist, null);
        // A null item leaves the row untouched, so a reused row keeps the icon and text it showed
        // before.
        NamedIcon o = (NamedIcon) items.get(position);
        if (o != null)
            {
            ((ImageView) v.findViewById(R.id.Checkicon)).setImageDrawable(o.icon);
            ((TextView) v.findViewById(R.id.Proptext)).setText(o.label);
            }
        return v;
        }
    }
