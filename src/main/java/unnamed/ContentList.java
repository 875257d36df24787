/*
 * Result holder for ContentParser; items and banners stay null unless their closing tag appears.
 */
package unnamed;

import java.util.ArrayList;

public final class ContentList {
    public ArrayList items;
    public ArrayList banners;

    public ContentList() {
        items = null;
        banners = null;
    }
}
