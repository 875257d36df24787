/*
 * Opens an options menu for a tapped memo entry. Entries whose type is "---" get no menu. The
 * tapped entry and whether the website option was left out are kept in package-visible fields,
 * which the MemoItemMenuListener created here reads when an option is picked.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.solvolor.gui.main.MemoGui;
import jp.solvolor.gui.main.R;

public final class MemoItemClickListener extends NoOpItemClickListener {
    
    final MemoGui memoGui;
    /**
     * Overwritten on every tap and read later by the menu listener, so it always refers to the
     * most recently tapped entry.
     */
    MemoEntry selectedItem;
    boolean withoutWebsite;

    public MemoItemClickListener(MemoGui gui) {
        super();
        this.memoGui = gui;
    }

    @Override
    public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
        selectedItem = (MemoEntry) memoGui.memoList.getItemAtPosition(position);
        String category = selectedItem.type;
        // type must be non-null here, because equalsIgnoreCase is called on it.
        if (!category.equalsIgnoreCase("---")) {
            final String[] options;
            withoutWebsite = false;
            // Music entries and entries without a url get no website option. This gives a two-item
            // menu, and withoutWebsite tells MemoItemMenuListener to shift indices.
            if (category.equalsIgnoreCase("music") || selectedItem.websiteUrl == null) {
                withoutWebsite = true;
                options = new String[] { memoGui.getString(R.string.RemoveBookmark), memoGui.getString(R.string.Cancel) };
            } else {
                options = new String[] { memoGui.getString(R.string.WebsiteOpen), memoGui.getString(R.string.RemoveBookmark), memoGui.getString(R.string.Cancel) };
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(memoGui.self);
            builder.setTitle("Menu");
            builder.setItems(options, new MemoItemMenuListener(this));
            builder.show();            
        }
    }

}
