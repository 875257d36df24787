package unnamed;

/**
 * Station record: id, display name and medium logo value.
 */
public final class Station {
    public String id;
    public String name;
    public String logoMedium;

    public Station() {
        id = null;
        name = null;
        logoMedium = null;
    }
}
