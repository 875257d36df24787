/*
 * Runs on the handler that the auto-update thread posts to, and passes a fetched banner to the
 * screen unless the thread has stopped. Any throwable is printed, not propagated.
 */
package unnamed;

final class ItemUpdateTask implements Runnable {
    private AutoUpdateThread owner;
    private SolvolorXmlParser banner;
    
    ItemUpdateTask(AutoUpdateThread owner, SolvolorXmlParser banner) {
        this.owner = owner;
        this.banner = banner;
    }

    public final void run() {
        try {
            if(!owner.stopped) {
                owner.gui.showBanner(banner);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
