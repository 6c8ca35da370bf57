package app.point

import com.jalberix.wialon.data.model.item.Point

/**
 * Remote source of a unit's route: the points it passed between two times (seconds).
 */
interface PointSource {
    fun loadPoints(itemId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point>
}
