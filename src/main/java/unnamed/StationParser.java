/*
 * Reads a station list XML string into a StationList. It remembers the name of the latest start
 * tag and routes each non-blank text node by that name: id text starts a new Station, name and
 * logo_medium text fill it, and each closing station tag appends it. A stations element whose
 * area_id is OUT ends parsing at once, returning a list whose stations field is still null. Parser
 * exceptions escape unchecked through rethrow.
 */
package unnamed;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class StationParser {
    private XmlPullParser parser = null;

    public StationParser() {
        parser = Xml.newPullParser();
    }

    public final StationList parseStations(String text, String filterId) {
        try {
            StationList list = new StationList();
            ArrayList stations = new ArrayList();
            parser.setInput(new StringReader(text));

            Station current = null;
            // tag holds the most recent start-tag name; text after an end tag is still credited to
            // it, which is why whitespace-only text is filtered out below.
            String tag = null;

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equalsIgnoreCase("stations")) {
                        String areaId = ProgramUtils.decodeAttribute(parser, "area_id");
                        if (areaId != null && areaId.equalsIgnoreCase("OUT")) {
                            return list;
                        }

                        ProgramUtils.decodeAttribute(parser, "area_id");
                        ProgramUtils.decodeAttribute(parser, "area_name");
                    }
                } else if (event == XmlPullParser.TEXT) {
                    String value = parser.getText();
                    if (value.trim().length() > 0) {
                        // Requires id to come before name and logo_medium inside each station,
                        // since only id text creates the Station that the later branches fill.
                        if (tag.equalsIgnoreCase("id")) {
                            current = new Station();
                            current.id = value;
                        } else if (tag.equalsIgnoreCase("name")) {
                            current.name = value;
                        } else if (tag.equalsIgnoreCase("href")
                                || tag.equalsIgnoreCase("logo_xsmall")
                                || tag.equalsIgnoreCase("logo_small")) {
                            // Unused fields in this flow.
                        } else if (tag.equalsIgnoreCase("logo_medium")) {
                            current.logoMedium = value;
                        } else if (tag.equalsIgnoreCase("logo_large")) {
                            // Unused.
                        } else if (tag.equalsIgnoreCase("feed")) {
                            // Unused.
                        } else if (tag.equalsIgnoreCase("banner")) {
                            // Unused.
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("station")) {
                    // Appends whatever Station the latest id created; a station element with no id
                    // repeats the previous entry, or adds null if there was none.
                    stations.add(current);
                }

                event = parser.next();
            }

            list.stations = stations;
            return list;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked parser exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
