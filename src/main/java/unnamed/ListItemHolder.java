package unnamed;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

/**
 * Pairs a list item with a time in milliseconds. The gui argument is not kept.
 */
public final class ListItemHolder {
	public Object item;
	public long timeMillis;

	public ListItemHolder(SolvolorBroadcastListGui gui) {
		super();
	}
}
