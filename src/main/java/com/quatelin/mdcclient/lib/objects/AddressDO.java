package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSEvent;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

import java.util.Date;

/**
 * One end point of a MUW: the pickup (end point type 0, address one) or the drop-off (type 1,
 * address two). Stop times are raw "HHMM" text; status 0 none, 1 arrived, 2 departed, 3 no-show.
 * Stop status flags: 1 entered the stop radius, 2 left it again.
 */
public class AddressDO {

    private int m_MUWkey;
    private int m_MUWID;
    private int m_EndPointType;
    private int m_Status;
    private long m_SortOrder;
    private String m_StopTime;
    private String m_NoEarlierTime;
    private String m_NoLaterTime;
    private String m_RouteName;
    private String m_CommonName;
    private String m_AddrLine1;
    private String m_AddrLine2;
    private String m_City;
    private String m_Zip;
    private String m_Latitude;
    private String m_Longitude;
    private String m_Radius;
    private String m_Phone;
    private String m_Comments;
    private String m_ExtraTitle;
    private String m_ExtraDetail;
    private String m_ETA = "";
    private String m_PerformedTime;
    private int m_VisibilityState = 1;
    private int m_StopStatusFlags;
    private boolean m_AutoDeparted;
    private EventTimeInfo m_AutoArriveEvent;
    private double m_Odometer;

    public AddressDO(AddressDO other) {
        m_MUWkey = other.m_MUWkey;
        m_MUWID = other.m_MUWID;
        m_EndPointType = other.m_EndPointType;
        m_Status = other.m_Status;
        m_SortOrder = other.m_SortOrder;
        m_StopTime = other.m_StopTime;
        m_NoEarlierTime = other.m_NoEarlierTime;
        m_NoLaterTime = other.m_NoLaterTime;
        m_RouteName = other.m_RouteName;
        m_CommonName = other.m_CommonName;
        m_AddrLine1 = other.m_AddrLine1;
        m_AddrLine2 = other.m_AddrLine2;
        m_City = other.m_City;
        m_Zip = other.m_Zip;
        m_Latitude = other.m_Latitude;
        m_Longitude = other.m_Longitude;
        m_Radius = other.m_Radius;
        m_Phone = other.m_Phone;
        m_Comments = other.m_Comments;
        m_ExtraTitle = other.m_ExtraTitle;
        m_ExtraDetail = other.m_ExtraDetail;
        m_ETA = other.m_ETA;
        m_PerformedTime = other.m_PerformedTime;
        m_VisibilityState = other.m_VisibilityState;
        m_StopStatusFlags = other.m_StopStatusFlags;
        m_AutoDeparted = other.m_AutoDeparted;
        m_AutoArriveEvent = other.m_AutoArriveEvent;
        m_Odometer = other.m_Odometer;
    }

    /**
     * The string arguments are the record fields 17 (29), 42/43 (44/45), 19-28 (31-40) and 61/63
     * (62/64) of ManifestUnitOfWorkDO. From the whole record this also reads the route name at
     * field 18 (30) and the extra title and detail at 46 and 47. An empty sort field sorts by stop
     * time. With commonAddressOnly the address lines stay empty so only the common name shows.
     */
    public AddressDO(int muwKey, int muwId, String stopTime, String noEarlier, String noLater, String commonName,
            String line1, String line2, String city, String zip, String status, String sort, String latitude,
            String longitude, String radius, String phone, String comments, int endPointType,
            boolean commonAddressOnly, String[] all) {
        m_MUWkey = muwKey;
        m_MUWID = muwId;
        m_EndPointType = endPointType;
        m_StopTime = text(stopTime);
        m_NoEarlierTime = text(noEarlier);
        m_NoLaterTime = text(noLater);
        m_CommonName = text(commonName);
        m_AddrLine1 = commonAddressOnly ? "" : text(line1);
        m_AddrLine2 = commonAddressOnly ? "" : text(line2);
        m_City = commonAddressOnly ? "" : text(city);
        m_Zip = commonAddressOnly ? "" : text(zip);
        m_Status = text(status).trim().length() == 0 ? 0 : Integer.parseInt(status.trim());
        m_Latitude = text(latitude);
        m_Longitude = text(longitude);
        m_Radius = text(radius);
        m_Phone = text(phone);
        m_Comments = text(comments);
        m_RouteName = field(all, 18 + 12 * endPointType);
        m_ExtraTitle = field(all, 46);
        m_ExtraDetail = field(all, 47);
        String sortText = text(sort).trim();
        m_SortOrder = sortText.length() > 0 ? Long.parseLong(sortText) : getStopTimeInCorrectSeconds();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String field(String[] all, int index) {
        return all != null && all.length > index ? text(all[index]) : "";
    }

    /** "HHMM" becomes "HH:MM", or "h:MM AM/PM" when the logon response asks for a 12-hour clock. */
    private static String formatTime(String raw) {
        if (raw == null || raw.length() != 4 || !raw.matches("\\d{4}"))
            return raw;
        int hours = Integer.parseInt(raw.substring(0, 2));
        boolean twelveHour = false;
        try {
            twelveHour = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isDisplayManifestWith12HourClock();
        } catch (NullPointerException e) {
            // no logon response yet: 24-hour clock
        }
        if (!twelveHour)
            return raw.substring(0, 2) + ':' + raw.substring(2);
        return ((hours + 11) % 12 + 1) + ":" + raw.substring(2) + (hours < 12 ? " AM" : " PM");
    }

    private static String nowFormatted(long plusMillis) {
        return formatTime(CalendarHelpers.formatHHMM(new Date(AppClock.getCurrentMiliseconds() + plusMillis)));
    }

    public int getMUWkey() {
        return m_MUWkey;
    }

    public int getMUWID() {
        return m_MUWID;
    }

    public ManifestUnitOfWorkDO getMUW() {
        return MUW_RecordManager.getInstance().getMUW(m_MUWkey);
    }

    public int getEndPointType() {
        return m_EndPointType;
    }

    public boolean isEndPointType(int endPointType) {
        return m_EndPointType == endPointType;
    }

    public boolean isPickup() {
        return m_EndPointType == 0;
    }

    /** The pickup of a trip (kind 0), where the no-earlier arrive rule for pickups applies. */
    public boolean isPickupOnly() {
        ManifestUnitOfWorkDO muw = getMUW();
        return isPickup() && muw != null && muw.isTrip();
    }

    public boolean isDropoffpOnly() {
        ManifestUnitOfWorkDO muw = getMUW();
        return m_EndPointType == 1 && muw != null && muw.isTrip();
    }

    public int getStatus() {
        return m_Status;
    }

    public void setStatus(int status) {
        m_Status = status;
    }

    public boolean isVirgin() {
        return m_Status == 0;
    }

    public boolean isDeparted() {
        return m_Status == 2;
    }

    public long getSortOrder() {
        return m_SortOrder;
    }

    public String getStopTime() {
        return m_StopTime;
    }

    /** The sort order stays as it was, so the end point keeps its place in the trees. */
    public void setStopTime(String rawStopTime) {
        m_StopTime = text(rawStopTime);
    }

    public String getFormattedStopTime() {
        return formatTime(m_StopTime);
    }

    /** Seconds since midnight; a stop time that is not a number throws NumberFormatException. */
    public long getStopTimeInSeconds() {
        int hhmm = Integer.parseInt(m_StopTime.trim());
        return (hhmm / 100) * 3600L + (hhmm % 100) * 60L;
    }

    public int getStopTimeInMinutes() {
        return (int) (getStopTimeInSeconds() / 60);
    }

    /**
     * Like getStopTimeInSeconds, but a stop before 6 AM counts as tomorrow while it is after 6 PM
     * now; a stop time that is not a number gives 0.
     */
    public long getStopTimeInCorrectSeconds() {
        try {
            long seconds = getStopTimeInSeconds();
            return (seconds <= 21600 && MainAnchorPoint.getSecondsSinceMidnight() > 64800) ? seconds + 86400 : seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getNoEarlierTime() {
        return m_NoEarlierTime;
    }

    public String getNoLaterTime() {
        return m_NoLaterTime;
    }

    public String getPerformedTime() {
        return m_PerformedTime;
    }

    /** Stamps the performed time with the current (server-synchronized) time. */
    public void setPerformedTime() {
        m_PerformedTime = nowFormatted(0);
    }

    public void setFormattedPerformedTime(String formattedTime) {
        m_PerformedTime = formattedTime;
    }

    /** Seconds from now until the stop, as text; "" when unknown. */
    public String getETA() {
        return m_ETA;
    }

    public void setETA(String eta) {
        m_ETA = text(eta);
    }

    public String getComputedFormattedETA() {
        try {
            return m_ETA.length() == 0 ? "" : nowFormatted(Long.parseLong(m_ETA.trim()) * 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public String getRouteName() {
        return m_RouteName;
    }

    public String getCommonName() {
        return m_CommonName;
    }

    public String getAddrLine1() {
        return m_AddrLine1;
    }

    public String getAddrLine2() {
        return m_AddrLine2;
    }

    public String getCity() {
        return m_City;
    }

    public String getZip() {
        return m_Zip;
    }

    public String getLatitude() {
        return m_Latitude;
    }

    public String getLongitude() {
        return m_Longitude;
    }

    /** Geofence radius in yards (meters when the configuration is metric). */
    public String getRadius() {
        return m_Radius;
    }

    public String getAddressPhone() {
        return m_Phone;
    }

    public String getAddressComments() {
        return m_Comments;
    }

    public String getExtraTitle() {
        return m_ExtraTitle;
    }

    public String getExtraDetail() {
        return m_ExtraDetail;
    }

    public int getVisibilityState() {
        return m_VisibilityState;
    }

    public void setVisibilityState(int visibilityState) {
        m_VisibilityState = visibilityState;
    }

    public int getStoptStatusFlags() {
        return m_StopStatusFlags;
    }

    public void setStopStatusFlags(int flags) {
        m_StopStatusFlags = flags;
    }

    public void clearStopStatus() {
        m_StopStatusFlags = 0;
    }

    public boolean isAutoDeparted() {
        return m_AutoDeparted;
    }

    public void setAutoDeparted(boolean autoDeparted) {
        m_AutoDeparted = autoDeparted;
    }

    public EventTimeInfo getAutoArriveEvent() {
        return m_AutoArriveEvent;
    }

    public void setAutoArriveEvent(EventTimeInfo event) {
        m_AutoArriveEvent = event;
    }

    /** Returns the saved auto-arrive event and clears it, so it is used once. */
    public EventTimeInfo takeAutoArriveEvent() {
        EventTimeInfo event = m_AutoArriveEvent;
        m_AutoArriveEvent = null;
        return event;
    }

    public double getOdometer() {
        return m_Odometer;
    }

    public void setOdometer(double odometer) {
        m_Odometer = odometer;
    }

    /** TRUE inside the stop radius, FALSE outside, null when the fix or the stop has no position. */
    private Boolean isInRadius(GPSEvent event) {
        try {
            return MathFunctions.isTargetInRange(Double.valueOf(event.getGPSInfo().getLatitude()),
                    Double.valueOf(event.getGPSInfo().getLongitude()), Double.valueOf(m_Latitude),
                    Double.valueOf(m_Longitude), Double.valueOf(m_Radius),
                    MainAnchorPoint.getAnchor().getConfigData().isMetric());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** On entering the radius: flags become 1 and the arrival time is saved. */
    public void processGeofieldEntry(GPSEvent event) {
        if (m_StopStatusFlags != 1 && Boolean.TRUE.equals(isInRadius(event))) {
            m_StopStatusFlags = 1;
            m_AutoArriveEvent = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
        }
    }

    /** On leaving the radius after an entry: flags become 2. */
    public void processGeofieldExit(GPSEvent event) {
        if (m_StopStatusFlags == 1 && Boolean.FALSE.equals(isInRadius(event))) {
            m_StopStatusFlags = 2;
        }
    }

    /** True when a field the server sent (not empty) differs from this end point's field. */
    public boolean isMeaningfulUpdate(AddressDO newer) {
        String[] mine = infoFields();
        String[] theirs = newer.infoFields();
        for (int i = 0; i < mine.length; i++) {
            if (MUW_RecordManager.isMeaningfulFieldValueChange(mine[i], theirs[i]))
                return true;
        }
        return false;
    }

    private String[] infoFields() {
        return new String[] { m_StopTime, m_NoEarlierTime, m_NoLaterTime, m_CommonName, m_AddrLine1, m_AddrLine2,
                m_City, m_Zip, m_Latitude, m_Longitude, m_Radius, m_Phone, m_Comments };
    }

    /**
     * Takes over the fields the update provides (not empty); " " clears a field. Status and sort
     * order stay, so the end point keeps its place in the trees.
     */
    public void doUpdateOfFieldsWhichAreProvided(AddressDO update) {
        m_StopTime = provided(m_StopTime, update.m_StopTime);
        m_NoEarlierTime = provided(m_NoEarlierTime, update.m_NoEarlierTime);
        m_NoLaterTime = provided(m_NoLaterTime, update.m_NoLaterTime);
        m_CommonName = provided(m_CommonName, update.m_CommonName);
        m_AddrLine1 = provided(m_AddrLine1, update.m_AddrLine1);
        m_AddrLine2 = provided(m_AddrLine2, update.m_AddrLine2);
        m_City = provided(m_City, update.m_City);
        m_Zip = provided(m_Zip, update.m_Zip);
        m_Latitude = provided(m_Latitude, update.m_Latitude);
        m_Longitude = provided(m_Longitude, update.m_Longitude);
        m_Radius = provided(m_Radius, update.m_Radius);
        m_Phone = provided(m_Phone, update.m_Phone);
        m_Comments = provided(m_Comments, update.m_Comments);
    }

    private static String provided(String current, String update) {
        return update.length() == 0 ? current : StringHelpers.strButConvertBlankToEmpty(update);
    }

    /**
     * The twelve '\006'-separated fields at record positions 17-28 (29-40): stop time, route name,
     * common name, line 1, line 2, city, zip, status, sort order, latitude, longitude, radius.
     */
    public String getProtocolString() {
        StringBuffer sb = new StringBuffer();
        sb.append(m_StopTime).append('\006').append(m_RouteName).append('\006').append(m_CommonName).append('\006');
        sb.append(m_AddrLine1).append('\006').append(m_AddrLine2).append('\006').append(m_City).append('\006');
        sb.append(m_Zip).append('\006').append(m_Status).append('\006').append(m_SortOrder).append('\006');
        sb.append(m_Latitude).append('\006').append(m_Longitude).append('\006').append(m_Radius);
        return sb.toString();
    }

    /**
     * Same layout as getProtocolString, so the parsing constructor of ManifestUnitOfWorkDO reads a
     * stored end point back with its current status and sort order.
     */
    public String getProtocolStringForStorage() {
        return getProtocolString();
    }

    /** One-line dump for the log. */
    public String toLogString() {
        return "AddressDO(key " + m_MUWkey + " id " + m_MUWID + " type " + m_EndPointType + " status " + m_Status
                + " flags " + m_StopStatusFlags + " sort " + m_SortOrder + " time " + m_StopTime + " name "
                + m_CommonName + " at " + m_Latitude + "," + m_Longitude + " r " + m_Radius + ")";
    }
}
