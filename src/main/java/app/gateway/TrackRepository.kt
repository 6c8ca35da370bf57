/*
 * Loads and reads unit track data: point counts, track events, track info for a time range, point
 * lists and a position lookup. clearTracks clears the track data.
 */
package app.gateway

import app.tracks.TrackPoint
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo

interface TrackRepository {
    fun getTrackPointCount(unitId: Long): Long
    fun clearTracks()
    fun getTrackEvents(): List<UnitEvent>
    fun getTracksInfo(unitId: Long, timeFrom: Long, timeTo: Long): TracksInfo
    fun getPositionAt(latitude: Double, longitude: Double, x: Int, y: Int): Position
    /**
     * Takes a time range, nullable ReportsSettings, five event-type flags and a distance text, and
     * returns an Int. reload defaults to false.
     */
    fun loadTracks(unit: AppUnit, timeFrom: Long, timeTo: Long, settings: ReportsSettings?, withRegisteredEvents: Boolean, withFillings: Boolean, withDrains: Boolean, withCharges: Boolean, withParkings: Boolean, distanceText: String, reload: Boolean = false): Int
    /**
     * reload also defaults to false here; points are requested for a given layerName.
     */
    fun getTrackPoints(unit: AppUnit, timeFrom: Long, layerName: String, reload: Boolean = false): List<TrackPoint>
}
