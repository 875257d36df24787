/*
 * Binds MemoEntry items to rows that are either date headers or memo entries. Every optional view
 * is hidden first, and then only the views this entry needs are shown, so a reused row does not
 * keep views visible from its earlier use. An entry with a time shows music title, artist and
 * their labels. An entry without a time shows its text as a description.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solvolor.gui.main.R;

public final class MemoListAdapter extends ArrayAdapter {
    private ArrayList items;

    private LayoutInflater inflater;

    public MemoListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        // The superclass always gets the fixed memo row layout, whatever textViewResourceId is.
        super(context, R.layout.memoguimainlist, objects);

        this.items = objects;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null)
            v = this.inflater.inflate(R.layout.memoguimainlist, null);

        MemoEntry o = (MemoEntry) this.items.get(position);

        // A null entry skips all binding and returns the row unchanged.
        if (o != null) {
            TextView listTitleDay = (TextView)v.findViewById(R.id.Listtitleday);
            ImageView imageView = (ImageView)v.findViewById(R.id.Musicicon);

            TextView Listdesc = (TextView)v.findViewById(R.id.Listdesc);
            TextView Listtitle = (TextView)v.findViewById(R.id.Listtitle);
            TextView Listartist = (TextView)v.findViewById(R.id.Listartist);
            TextView Listtime = (TextView)v.findViewById(R.id.Listtime);
            TextView Listtitletxt = (TextView)v.findViewById(R.id.Listtitletxt);
            TextView Listartisttxt = (TextView)v.findViewById(R.id.Listartisttxt);
            TextView Listtype = (TextView)v.findViewById(R.id.Listtype);
            TextView Listhref = (TextView)v.findViewById(R.id.Listhref);

            // The reset comes first because a recycled row may have been either a header or an
            // entry.
            listTitleDay.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

            Listdesc.setVisibility(View.GONE);
            Listtitle.setVisibility(View.GONE);
            Listartist.setVisibility(View.GONE);
            Listtime.setVisibility(View.GONE);
            Listtitletxt.setVisibility(View.GONE);
            Listartisttxt.setVisibility(View.GONE);

            // Type text is written for header and entry rows alike, and its visibility is left as
            // the layout sets it.
            Listtype.setText(o.type);

            String daytext = o.dateLabel;
            // A non-null dateLabel makes this a header row with a grey background and no icon or
            // entry text.
            if (daytext != null) {
                listTitleDay.setVisibility(View.VISIBLE);
                listTitleDay.setText(daytext);
                v.setBackgroundColor(Color.rgb(221, 221, 221));
            } else {
                // White must be set explicitly, because a row recycled from a header would
                // otherwise keep the grey background.
                v.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(o.icon);

                String time = o.time;
                // Without a time, only the entry's text is shown. With a time, the time, title,
                // artist and both label views appear.
                if (time == null) {
                    Listdesc.setVisibility(View.VISIBLE);
                    Listdesc.setText(o.text);
                } else {
                    Listtime.setVisibility(View.VISIBLE);
                    Listtime.setText(time);
                    Listtitle.setVisibility(View.VISIBLE);
                    Listtitle.setText(o.musicTitle);
                    Listartist.setVisibility(View.VISIBLE);
                    Listartist.setText(o.artist);
                    Listtitletxt.setVisibility(View.VISIBLE);
                    Listartisttxt.setVisibility(View.VISIBLE);
                }
                String href = o.websiteUrl;
                // The link is written only on entry rows, with null shown as an empty string.
                Listhref.setText(href == null ? "" : href);
            }
        }
        return v;
    }
}
