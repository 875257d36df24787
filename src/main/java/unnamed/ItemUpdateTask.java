package unnamed;

/**
 * Shows the banner on the GUI handler unless stopped after posting; errors are only printed.
 */
final class ItemUpdateTask implements Runnable {
    private AutoUpdateThread owner;
    private SolvolorXmlParser item;
    
    ItemUpdateTask(AutoUpdateThread owner, SolvolorXmlParser item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        try {
            if(!owner.stopped) {
                owner.gui.showBanner(item);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
