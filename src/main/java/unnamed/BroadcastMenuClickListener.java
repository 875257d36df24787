/*
 * Acts on the entry chosen from the broadcast item menu, reading the selected item and website URL
 * from the BroadcastItemClickListener that built the dialog. Index 0 opens the website through a
 * view intent. Index 1 appends the item to memo storage and shows a dialog for the result. Index 2
 * does nothing, and the dialog just closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.solvolor.gui.main.R;

final class BroadcastMenuClickListener implements DialogInterface.OnClickListener {
    private BroadcastItemClickListener owner;
    private boolean isMusic;
    
    BroadcastMenuClickListener(BroadcastItemClickListener owner, boolean isMusic) {
        this.owner = owner;
        this.isMusic = isMusic;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // the music menu has no website entry, so align its indices with the full menu
        if(isMusic && which >= 0) {
            which++;
        }
        
        // On the music menu, Bookmark arrives as 0 and Cancel as 1, and these become 1 and 2.
        // Negative values are not shifted and match no case.
        switch(which) {
        case 0: {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.websiteUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.gui.startActivity(intent);
            break;
        }
        case 1: {
            // appendMemo's result picks the dialog: 1 confirms the bookmark, while 2 and 3 show
            // different error messages. Any other value shows nothing.
            int result = MemoStorage.appendMemo(owner.gui.activity, owner.selectedItem);
            if(result == 1) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner.gui.activity);
                alertBuilder.setMessage(owner.gui.getString(R.string.FinishAddBookmark));
                alertBuilder.setPositiveButton(owner.gui.getString(R.string.OK), null);
                alertBuilder.show();
            } else if(result == 2) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner.gui.activity);
                alertBuilder.setTitle(owner.gui.getString(R.string.Error));
                alertBuilder.setMessage(owner.gui.getString(R.string.gui05_v_msg_sdcardnoerror));
                alertBuilder.setPositiveButton(owner.gui.getString(R.string.OK), null);
                alertBuilder.show();
            } else if(result == 3) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner.gui.activity);
                alertBuilder.setTitle(owner.gui.getString(R.string.Error));
                alertBuilder.setMessage(owner.gui.getString(R.string.E_CouldNotSaveBookmark));
                alertBuilder.setPositiveButton(owner.gui.getString(R.string.OK), null);
                alertBuilder.show();
            }
            break;
        }
        case 2:
            // cancel
            break;
        }
    }
}
