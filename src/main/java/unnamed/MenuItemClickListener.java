/*
 * Acts on the Menu dialog choice by position. 0 stops the player if the service reports running
 * and starts it otherwise. 1 opens screen 7, the off-timer settings, and 2 opens screen 6, the
 * buffer time screen. Any other position does nothing.
 */
package unnamed;

import android.content.DialogInterface;

final class MenuItemClickListener implements DialogInterface.OnClickListener {
    private MenuClickListener menu;

    MenuItemClickListener(MenuClickListener menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (id) {
        case 0:
        {
            if (menu.gui.controller.isPlayerRunning()) {
                menu.gui.controller.stopPlayer();
            } else {
                menu.gui.controller.startPlayer();
            }
            break;
        }
        case 1:
        {
            menu.gui.controller.launchScreen(7);
            break;
        }
        case 2:
        {
            menu.gui.controller.launchScreen(6);
            break;
        }
        }
    }
}
