/*
 * Walks an XML string with one pull parser and collects item elements into the list opened by the
 * most recent items, cm or banner start tag. Each item's attributes are copied into a ContentItem
 * through ProgramUtils.decodeAttribute. When the matching closing tag arrives, the gathered list
 * is published on the ContentList as items or banners. Lists opened by cm are built but never
 * stored. Tag names are compared case-insensitively.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ContentParser {
    private XmlPullParser parser = null;

    public ContentParser() {
        parser = Xml.newPullParser();
    }

    public final ContentList parseContent(String text) throws IOException, XmlPullParserException {
        ContentList list = new ContentList();
        // setInput restarts the shared parser, so each call begins at the start of the new text.
        parser.setInput(new StringReader(text));

        // arrayId names the container currently open; its empty start value matches no end tag
        // name, so end tags before any container are ignored.
        String arrayId = "";
        ArrayList items = null;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("station")) {
                ProgramUtils.decodeAttribute(parser, "code");
            } else if (parser.getName().equalsIgnoreCase("items")) {
                    // A fresh list per container start means a second items block replaces the
                    // first in the result rather than adding to it.
                    items = new ArrayList();
                    arrayId = "items";
                } else if (parser.getName().equalsIgnoreCase("cm")) {
                    items = new ArrayList();
                    arrayId = "cm";
                } else if (parser.getName().equalsIgnoreCase("banner")) {
                    items = new ArrayList();
                    arrayId = "banner";
                } else if (parser.getName().equalsIgnoreCase("item")) {
                    // Items go into whichever list the latest container opened, so an item must
                    // come after an items, cm or banner start tag.
                    ContentItem item = new ContentItem();
                    item.timestamp = ProgramUtils.decodeAttribute(parser, "stamp");
                    item.contentId = ProgramUtils.decodeAttribute(parser, "itemid");
                    item.type = ProgramUtils.decodeAttribute(parser, "type");
                    item.artist = ProgramUtils.decodeAttribute(parser, "artist");
                    item.title = ProgramUtils.decodeAttribute(parser, "title");
                    item.description = ProgramUtils.decodeAttribute(parser, "desc");
                    item.websiteUrl = ProgramUtils.decodeAttribute(parser, "href");
                    item.imageUrl = ProgramUtils.decodeAttribute(parser, "img");
                    items.add(item);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(arrayId)) {
                if (arrayId.equalsIgnoreCase("items")) {
                    list.items = items;
                } else if (arrayId.equalsIgnoreCase("cm")) {
                    // Unused.
                } else if (arrayId.equalsIgnoreCase("banner")) {
                    list.banners = items;
                }
            }

            event = parser.next();
        }

        return list;
    }
}
