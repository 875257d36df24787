/*
 * Handles a pick from the memo options dialog. It either opens the entry's website in a view
 * activity or removes the bookmark through MemoStorage and, on success, drops the entry from the
 * list adapter.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.solvolor.gui.main.MemoGui;
import jp.solvolor.gui.main.R;

final class MemoItemMenuListener implements DialogInterface.OnClickListener {
    private MemoItemClickListener owner;

    MemoItemMenuListener(MemoItemClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // In the two-item menu, pick 0 (remove) becomes 1 and pick 1 (cancel) becomes 2. No case
        // handles 2, so cancel does nothing.
        if (owner.withoutWebsite) {
            i++;
        }
        switch (i) {
        case 0:
            Uri uri = Uri.parse(owner.selectedItem.websiteUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.memoGui.startActivity(intent);
            break;
        case 1:
            MemoGui memoGui = owner.memoGui;
            MemoEntry selectedItem = owner.selectedItem;
            // Result 1 removes the entry from the adapter and refreshes the list. Results 2 and 3
            // show an error dialog with different messages. Any other result is ignored.
            int res = MemoStorage.removeMemo(memoGui, selectedItem);
            if (res == 1) {
                MemoListAdapter adapter = (MemoListAdapter) memoGui.memoList.getAdapter();
                adapter.remove(selectedItem);
                adapter.notifyDataSetChanged();
            } else if (res == 2 || res == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(memoGui);
                builder.setTitle(memoGui.getString(R.string.Error));
                if (res == 2) {
                    builder.setMessage(memoGui.getString(R.string.gui05_v_msg_sdcardnoerror));
                } else if (res == 3) {
                    builder.setMessage(memoGui.getString(R.string.E_CouldNotRemoveBookmark));
                }
                builder.setPositiveButton(memoGui.getString(R.string.OK), null);
                builder.show();
            }
            break;
        }
    }
}
