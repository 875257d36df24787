package unnamed;

import java.util.ArrayList;

/**
 * Result holder for StationParser; stations stays null on early exit.
 */
public final class StationList {
    public ArrayList stations;

    public StationList() {
        stations = null;
    }
}
