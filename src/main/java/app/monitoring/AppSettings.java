/*
 * Declares the session store that repositories query for identity values, display flags,
 * monitoring-list ids, server lists kept with the session and per-unit video stream settings.
 * LocalDataRepository implements it over session preferences plus a monitoring table. saveSession
 * fills both from a new session and its loaded groups, setUser applies later partial user updates,
 * and reset clears both. SensorChartRepository reads getCurrentUnitSnapshot for its day bounds and
 * getTimeZoneId as the sid of its remote call.
 */
package app.monitoring;

import app.access2.ObjectType;
import app.util3.ServerTime2;
import com.jalberix.wialon.data.model.DriverData;
import com.jalberix.wialon.data.model.GroupData;
import com.jalberix.wialon.data.model.MonitoringMode;
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData;
import com.jalberix.wialon.data.model.SessionData;
import com.jalberix.wialon.data.model.UserData;
import com.jalberix.wialon.data.model.item.MobileAppData;
import com.jalberix.wialon.data.model.item.UnitData;
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData;
import com.jalberix.wialon.data.repository.map.MapProviderData;
import com.jalberix.wialon.data.repository.reports.ReportTemplateData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.Triple;

/**
 * Local store of the logged-in session: what saveSession wrote from the server's session data,
 * plus the per-session preferences kept beside it. The repositories read it both through the
 * getters and as Kotlin properties, so the members keep their Java bean names.
 * The names of several members do not say what they hold: getTimeZoneId is the session id (sid)
 * sent with every remote call, and getUserId the account resource id.
 */
public interface AppSettings {

    // ---- session identity ----
    String getTimeZoneId();
    /**
     * Holds the user id; LocalDataRepository returns the same stored value from getDeviceId.
     */
    long getLoggedInUserId();
    long getUserId();
    long getAccountId();
    long getDeviceId();
    Long getOwnerId();
    String getSessionId();
    String getLoginToken();
    String getVideoSessionKey();
    String getUserName();
    /**
     * Returns the user name, while getUserName returns the e-mail.
     */
    String getTimeZone();
    String getTheme();
    void setMapZones(String zones);
    int getMeasureUnit();
    int getRefreshInterval();
    int getTimeZoneInServerFormat();
    /**
     * Geofence layer flags: 0x1 when zone names are shown and 0x2 when zones are grouped, so both
     * give 3.
     */
    int getPageCount();
    int getPort();
    void setFirstWeekDay(int day);
    int getLaunchCount();
    /**
     * The server address hash on a local server, 0 on the hosting one.
     */
    int getUnitsPerPage();
    long getServerTime();
    long getSessionStartTime();
    long getUserMoveDuration();
    Long getLastUpdateTime();
    long getLastSyncTime();
    void setLastSyncTime(long value);
    String getChartUrl();
    String getCurrency();
    /** The language code sent with report renders. */
    String getReportProperties();
    String getMapZones();
    String getSelectedTab();
    void setSelectedTab(String tab);
    void setLoginToken(String token);
    void setDateTimeFormat(String format);
    void setVideoSessionKey(String key);
    String getTimeFormat();
    Integer getAccessLevel();
    Double getSpeedLimit();
    Double getDefaultZoom();
    Long getDefaultGroupId();
    Integer getDefaultUnitId();
    Long getGprsDuration();
    Long getPrimaryGroupId();

    void saveSession(SessionData session, List<GroupData> groups);
    void reset();
    void setUser(UserData user);
    /**
     * Daylight saving intervals; a missing second interval is stored as 0 to 0, an empty range
     * that never matches.
     */
    void setTimeRange(long from, long to, Long moveFrom, Long moveTo);

    // ---- flags ----
    boolean isMuted();
    boolean isBeta();
    boolean isRegistered();
    boolean isDriverEnabled();
    boolean isMetric();
    void setGeofencesInsteadAddress(boolean enabled);
    /**
     * True until setSoundEnabled(true) records that units were added to the session's data flags;
     * saveSession sets it back to true.
     */
    boolean isSyncEnabled();
    boolean isLoadAll();
    boolean isFirstRun();
    boolean isNightMode();
    boolean isLocked();
    boolean isGeofencesInsteadAddress();
    boolean isLoggedIn();
    boolean isDarkMode();
    boolean isGroupUnitsEnabled();
    boolean isUnitIconEnabled();
    void setLogEnablingOfDriverNamesOnMap(boolean enabled);
    boolean isUnitNameEnabled();
    boolean isGeofencesEnabled();
    boolean isGoogleTrafficEnabled();
    boolean isVisible();
    boolean isDriverNameEnabled();
    boolean isTraceEnabled();
    boolean isPremium();
    boolean canChangePassword();
    boolean isLogEnablingOfDriverNamesOnMap();
    boolean isGeofenceEnabled();
    boolean getUnitDisplayOptions();
    /**
     * Stores whether the password may be changed, which canChangePassword reads back.
     */
    void setAutoRefresh(boolean autoRefresh);
    void setMapZonesChanged(boolean changed);
    void setSoundEnabled(boolean soundEnabled);
    void setGroupUnitsEnabled(boolean enabled);
    void setAddUnitsIfMonitoringListEmpty(boolean enabled);
    void incrementLaunchCount();

    // ---- units, groups and their ids ----
    UnitData getUnit();
    void setUnit(UnitData unit);
    Pair<Long, String> getCurrentUnit();
    void setSelectedUnitId(long unitId);
    void setFilterUnitId(Long unitId);
    /**
     * With addMobileAppId set, returns the units picked one by one, otherwise the units of the
     * picked groups; all selects the web list over the mobile one.
     */
    List<Long> getUnitIds(boolean all, boolean addMobileAppId);
    List<Long> getUnitIdsFiltered(boolean showHidden);
    List<Long> getUnits(boolean showAll, boolean forceReload);
    void setVisibleUnits(List<Long> units, boolean add);
    List<Long> getGroupIds();
    List<Long> getResourceIds();
    Map<ObjectType, Set<Long>> getObjectTypeToIds(boolean syncEnabled);
    void setGroupBindings(Map<Long, List<Long>> groups, boolean isWeb);
    /**
     * Parsed from the map zones JSON. A key "7_42" with flags 3 puts geofence 42 under resource 7
     * in both modes, and the mode "m" picks which map is returned.
     */
    HashMap<Long, List<Long>> getVisibleGeoFencesMap();
    HashMap<Long, List<Long>> getVisibleGeoFencesByParent();
    HashMap<Long, List<Long>> getVisibleGeoFencesInGroups();
    Map<Long, Long> getParentIds();
    void setParentIds(Map<Long, Long> parentIds);
    void setUnitCounts(Map<Long, Integer> unitCounts);
    void setLanguageCodes(List<String> languageCodes);
    int getUnitCount();
    int getUnitFlags(long unitId);
    MonitoringMode getMonitoringMode();
    void setMonitoringMode(MonitoringMode mode);
    /**
     * Adds 3600 seconds to the stored zone offset inside a daylight saving interval set by
     * setTimeRange.
     */
    ServerTime2 getCurrentUnitSnapshot();
    /**
     * Takes a time in milliseconds: 90000 becomes 90 seconds before the time zone is resolved.
     */
    ServerTime2 getUnitSnapshot(long unitId);
    void setMaxRetries(int value);
    void setPageSize(int pageSize);

    // ---- server lists kept with the session ----
    List<DriverData> getDrivers();
    void setDrivers(List<DriverData> drivers);
    List<MobileAppData> getMobileApps2();
    /**
     * Removes the stored app with the same id; an app without an id changes nothing.
     */
    void setMobileApp(MobileAppData mobileApp);
    void updateMobileApp(MobileAppData mobileApp);
    List<ReportTemplateData> getReportTemplates();
    void setReportTemplates(List<ReportTemplateData> templates);
    List<MapProviderData> getMapProviders();
    void setMapProviders(List<MapProviderData> mapProviders);
    List<List<ProfileTypeLibraryItemData>> getProfileTypeItems();
    Map<Long, VideoUnit> getVideoUnitsMap();
    void setVideoUnits(Map<Long, VideoUnit> videoUnits);
    /**
     * Replaces one unit's video settings and keeps its video commands.
     */
    void setSensors(long unitId, List<Triple<Integer, Integer, String>> sensors);

    // ---- video stream settings per unit ----
    UnitStreamsSettingsData getStreamsSettings(long unitId);
    UnitStreamsSettingsData getStreamsSettingsFor(long unitId, String userId);
    void setStreamsSettings(long unitId, String userId, UnitStreamsSettingsData settings);
    void setStreamsSettingsFor(long unitId, UnitStreamsSettingsData settings);
}
