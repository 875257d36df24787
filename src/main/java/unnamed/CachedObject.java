/*
 * A mutable holder with public fields; callers must set value and timeMillis themselves, because
 * the constructor assigns neither.
 */
package unnamed;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

/**
 * Pairs a cached value with the time in milliseconds it was stored. The gui argument is not kept.
 */
public final class CachedObject {
	public Object value;
	public long timeMillis;

	public CachedObject(SolvolorBroadcastListGui gui) {
		super();
	}
}
