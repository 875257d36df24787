/*
 * Shows fetched programme text on the screen from the handler's thread unless the auto-update
 * thread has stopped, printing any throwable.
 */
package unnamed;

final class TextUpdateTask implements Runnable {
    private AutoUpdateThread owner;
    private String text;
    
    TextUpdateTask(AutoUpdateThread owner, String text) {
        this.owner = owner;
        this.text = text;
    }
    public final void run() {
        try {
            if(!owner.stopped) {
                owner.gui.showProgramInfo(text);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
