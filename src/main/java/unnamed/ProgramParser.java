/*
 * Finds the program entry for one station in a schedule XML document. findProgram scans station
 * start tags and tracks the id of the latest one. When it equals the target, parseProgramDetail
 * takes over the same parser and reads forward, filling a ProgramInfo from prog attributes and the
 * text of the title, pfm, desc and info elements until the first closing prog or scd. Control then
 * returns to findProgram, which stops at the matching station's end tag.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ProgramParser {
    private XmlPullParser parser = null;

    public ProgramParser() {
        parser = Xml.newPullParser();
    }

    /**
     * Consumes events from the caller's parser, so on return the parser sits on the closing prog
     * or scd tag, or at document end, and the caller continues from there. Only the first prog
     * under the station is read.
     */
    private static ProgramInfo parseProgramDetail(XmlPullParser pullParser) throws IOException, XmlPullParserException {
        ProgramInfo info = new ProgramInfo();
        while (true) {
            switch (pullParser.next()) {
                case XmlPullParser.END_DOCUMENT:
                    // End of document reached without a closing prog/scd tag.
                    return info;
                case XmlPullParser.START_TAG:
                    String tag = pullParser.getName();
                    if (tag.equals("scd")
                            || tag.equals("name")
                            || tag.equals("progs")) {
                        // Container nodes.
                    } else if (tag.equals("prog")) {
                        info.startHourMinute = ProgramUtils.decodeAttribute(pullParser, "ftl");
                        info.startDateTime = ProgramUtils.decodeAttribute(pullParser, "ft");
                        info.endHourMinute = ProgramUtils.decodeAttribute(pullParser, "tol");
                        info.endDateTime = ProgramUtils.decodeAttribute(pullParser, "to");
                    } else if (tag.equals("title")) {
                        // nextText leaves the parser on the element's end tag, so that END_TAG
                        // never reaches this switch; markup nested inside these elements makes
                        // nextText throw.
                        info.title = pullParser.nextText();
                    } else if (tag.equals("pfm")) {
                        info.performer = pullParser.nextText();
                    } else if (tag.equals("desc")) {
                        info.description = pullParser.nextText();
                    } else if (tag.equals("info")) {
                        info.info = pullParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = pullParser.getName();
                    if (endTag.equals("name") || endTag.equals("progs")) {
                        // Container nodes.
                    } else if (endTag.equals("prog") || endTag.equals("scd")) {
                        return info;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final ProgramInfo findProgram(String text, String targetId) throws IOException, XmlPullParserException {
        parser.setInput(new StringReader(text));
        ProgramInfo result = null;
        String currentStationId = "";
        // Starting at 0 (START_DOCUMENT) only lets the loop run once; the current event is read
        // through getEventType on each pass.
        int event = 0;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (tag.equals("station")) {
                        currentStationId = ProgramUtils.decodeAttribute(parser, "id");
                    }
                    // A station with a different id leaves result untouched, so a later
                    // non-matching station cannot overwrite an earlier match.
                    if (tag.equals("station") && currentStationId.equals(targetId)) {
                        result = parseProgramDetail(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // currentStationId only changes at station start tags, so this fires at the
                    // end of the matching station's element. If no station matches, the loop runs
                    // to the end and returns null.
                    if (parser.getName().equals("station") && currentStationId.equals(targetId)) {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        return result;
    }
}
