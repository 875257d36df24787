/*
 * Holds station and banner fields for display, and parses a schedule XML string into a map from
 * station id to its program list. parseStationMap walks the document and remembers the srvtime
 * text. At each station start tag it reads the id attribute and hands the same parser to
 * parsePrograms. parsePrograms consumes events up to the closing progs or scd tag, building one
 * ProgramInfo per prog element; the outer loop then resumes from there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolvolorXmlParser {


    public String id;
    public String name;
    public Bitmap logo;
    public String logoUrl;
    // Banner fields, set by SolvolorBroadcastListGui.pickBanner.
    public String websiteUrl;
    public String contentId;
    public Bitmap bitmap;
    public String type;

    public SolvolorXmlParser() {
    }

    public SolvolorXmlParser(SolvolorBroadcastListGui gui) {
    }

    // Reads the programs of one station; returns at the closing "progs" or "scd" tag.
    public static ArrayList parsePrograms(XmlPullParser parser, String srvTime) throws IOException, XmlPullParserException {
        ArrayList programs = new ArrayList();

        // Starts at START_TAG only so the loop runs; the first next() moves past the station tag
        // the caller stopped on.
        int currentToken = XmlPullParser.START_TAG;
        ProgramInfo s = null;
        // Text of the latest name element, copied onto each later prog as its station name.
        String station = null;
        while (currentToken != XmlPullParser.END_DOCUMENT) {
            currentToken = parser.next();
            switch (currentToken) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if(name.equals("name")) {
                        station = parser.nextText();
                    }
                    else if(name.equals("prog")) {
                        // The times come from the ft, to, ftl and tol attributes of the prog tag
                        // itself, read before the parser moves on.
                        s = new ProgramInfo();
                        s.stationName = station;
                        s.startDateTime = ProgramUtils.decodeAttribute(parser, "ft");
                        s.endDateTime = ProgramUtils.decodeAttribute(parser, "to");
                        s.startHourMinute = ProgramUtils.decodeAttribute(parser, "ftl");
                        s.endHourMinute = ProgramUtils.decodeAttribute(parser, "tol");
                    }
                    else if(name.equals("title")) {
                        // Child text that appears before any prog is dropped, because s is still
                        // null. nextText leaves the parser on the child's end tag, which the
                        // following next() passes over.
                        if(s != null) s.title = parser.nextText();
                    }
                    else if(name.equals("pfm")) {
                        if(s != null) s.performer = parser.nextText();
                    }
                    else if(name.equals("desc")) {
                        if(s != null) s.description = parser.nextText();
                    }
                    else if(name.equals("info")) {
                        if(s != null) s.info = parser.nextText();
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String name = parser.getName();
                    // A prog is added only at its end tag, after its children have filled it. The
                    // next prog gets a new object, so earlier entries stay unchanged.
                    if(name.equals("prog")) {
                        programs.add(s);
                    }
                    else if(name.equals("progs") || name.equals("scd")) {
                        // Returns at the first closing progs or scd and leaves the parser there
                        // for parseStationMap. Reaching the document end instead returns whatever
                        // was collected.
                        return programs;
                    }

                    break;
                }
                default:
                    break;
            }
        }
        return programs;
    }

    /**
     * A repeated station id replaces the earlier program list for that id.
     */
    public static HashMap parseStationMap(String xml) throws IOException, XmlPullParserException {
        HashMap programMap = new HashMap();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String srvTime = null;
        // Each pass reads the current event type first, so after parsePrograms returns on an end
        // tag, the loop's next() continues right after it.
        for(int currentToken = 0; currentToken != XmlPullParser.END_DOCUMENT; currentToken = parser
                .next()) {
            currentToken = parser.getEventType();
            switch(currentToken) {
            case XmlPullParser.START_TAG: {
                String name = parser.getName();
                // The captured srvtime is passed on to each later station's parsePrograms call.
                if(name.equals("srvtime")) {
                    srvTime = parser.nextText();
                    break;
                }
                if(!name.equals("station")) break;
                String stationId = ProgramUtils.decodeAttribute(parser, "id");
                ArrayList programList = parsePrograms(parser, srvTime);
                programMap.put(stationId, programList);
                break;
            }
            default:
                break;
            }
        }
        return programMap;
    }
}
