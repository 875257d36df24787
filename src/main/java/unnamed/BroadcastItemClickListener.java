/*
 * Handles a tap on a broadcast list row by keeping the tapped ProgramItem, sending a click log for
 * its station and content, and opening a menu dialog. Music items get a two-entry menu with
 * bookmark and cancel. Other items also get a website entry first, and their website URL is kept.
 * The selected item and URL stay in fields so that the BroadcastMenuClickListener created for the
 * dialog can read them when an entry is chosen.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class BroadcastItemClickListener implements AdapterView.OnItemClickListener {
    final SolvolorBroadcastListGui gui;
    private String type = null;
    String websiteUrl = null;
    ProgramItem selectedItem = null;

    public BroadcastItemClickListener(SolvolorBroadcastListGui gui) {
        this.gui = gui;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String[] menuItems;
        
        ListView listView = (ListView) parent;
        selectedItem = (ProgramItem) listView.getItemAtPosition(position);
        
        gui.sendLog(true, String.format("http://log.streaming.example/%1$s/click/click.gif?contents=%2$s&client=android", selectedItem.stationId, selectedItem.contentId));
        
        type = selectedItem.type;
        boolean isMusic = type.equalsIgnoreCase("music");
        if(isMusic) {
            menuItems = new String[] {
                gui.getString(R.string.AddBookmark),
                gui.getString(R.string.Cancel),
            };
        } else {
            menuItems = new String[] {
                gui.getString(R.string.WebsiteOpen),
                gui.getString(R.string.AddBookmark),
                gui.getString(R.string.Cancel),
            };
            // websiteUrl is refreshed only for non-music items. For music it keeps the previous
            // value, but the shifted music menu never reaches the website case.
            websiteUrl = selectedItem.websiteUrl;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(gui.activity);
        builder.setTitle("Menu");
        builder.setItems(menuItems, new BroadcastMenuClickListener(this, isMusic));
        builder.show();
    }
}
