/*
 * A plain holder for one EPG programme as strings; nothing is parsed here, so callers convert the
 * date-time and hour-minute texts themselves.
 */
package unnamed;

/**
 * One programme of the EPG. startDateTime/endDateTime are yyyyMMddHHmmss, startHourMinute and
 * endHourMinute are HHmm.
 */
public final class ProgramInfo {
    public String stationName;
    public String startDateTime;
    public String endDateTime;
    public String startHourMinute;
    public String endHourMinute;
    public String title;
    public String performer;
    public String description;
    public String info;
    public String genre;
}
