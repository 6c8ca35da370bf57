package app.velrator

import android.os.Build
import app.map.GeoPoint
import app.map.distanceTo
import kotlin.math.abs

/**
 * Holds one unit's track as a sliding window of points and splits it into BUFFER_SIZE sections of
 * equal length. Equality and hash use unitId only.
 */
class Trace(unitId: Long) {

    companion object {
        private const val BUFFER_SIZE = 12
    }

    /**
     * ID юнита, к которому относится трейс
     */
    val unitId = unitId
    /**
     * Точки трейса.
     * Новая точка всегда добавляется в конец списка (индекс points.lastIndex),
     * самая старая точка имеет индекс 0 и удаляется первой при сдвиге окна.
     */
    private val points = mutableListOf<GeoPoint>()
    /**
     * Массив длин отрезков на трейсе
     */
    private val segmentLengths = mutableListOf<Float>()
    /**
     * Точки трейса
     */
    val trackPoints: List<GeoPoint> = points
    /**
     * Точки трейса, разбитые на секции равной длины
     */
    private val sectionPoints = mutableMapOf<Int, MutableList<GeoPoint>>()
    /**
     * A read-only view of the live map, rebuilt on every addPoint. Key 0 is the newest section and
     * key BUFFER_SIZE - 1 the oldest. The map is empty while the track is shorter than
     * BUFFER_SIZE.
     */
    val sections: Map<Int, List<GeoPoint>> = sectionPoints
    /**
     * Длина трейса
     */
    private var totalLength = 0.0f
    /**
     * Произвольные данные, привязанные к трейсу
     */
    var tag: Any? = null

    /**
     * Добавление новой точки из геопозиции
     * Добавление происходит только при условии, что такой точки ещё нет в буфере
     */
    fun addPoint(latitude: Double, longitude: Double) {
        // A coordinate pair already anywhere in the window is ignored, so no zero-length segment
        // is stored. The match is exact on doubles.
        if (points.firstOrNull { it.latitude == latitude && it.longitude == longitude } != null) return
        points.add(GeoPoint(latitude, longitude))
        if (points.size > 1) {
            // segmentLengths[i - 1] is the distance from points[i - 1] to points[i], so
            // segmentLengths.size stays points.size - 1.
            val currentDistance = points[points.lastIndex - 1].distanceTo(points[points.lastIndex])
            segmentLengths.add(currentDistance)
            totalLength += segmentLengths.last()
        }
        // The window is trimmed first, so the sections are built from the points that remain.
        trimToWindow()
        rebuildSections()
    }

    /**
     * Интерполяция между двумя точками с предоставлением новой точки для вставки
     */
    private fun interpolate(pointStart: GeoPoint, pointEnd: GeoPoint, distanceLeft: Float): GeoPoint {
        // Weighted average with weight distanceLeft on pointEnd. A weight of 1 gives the midpoint;
        // a weight of 3 gives the point 3/4 of the way to pointEnd.
        val extrapolatedLongitude = (pointStart.longitude + pointEnd.longitude * distanceLeft) / (1 + distanceLeft)
        val extrapolatedLatitude = (pointStart.latitude + pointEnd.latitude * distanceLeft) / (1 + distanceLeft)
        // Longitude is wrapped back into [-180, 180]: 190 becomes -170, and -190 becomes 170.
        val correctedLongitude = if (abs(extrapolatedLongitude) <= 180.0) extrapolatedLongitude else {
            val sign = if (extrapolatedLongitude < 0) 1 else -1
            val shift = 360 - abs(extrapolatedLongitude)
            sign * shift
        }
        return GeoPoint(extrapolatedLatitude, correctedLongitude)
    }

    /**
     * После смещения окна слежения за позицией юнита удаляем старые секции,
     * распределяем точки из буфера по секциям равной длины
     * и на границе секций вставляем интерполированную точку, общую для соседних секций
     */
    private fun rebuildSections() {
        sectionPoints.clear()
        var accumulatedLength = 0.0f
        val sectionLength = totalLength / BUFFER_SIZE
        // sectionLength under 1 (a track under 12 in distanceTo units) leaves every section empty.
        if (sectionLength < 1.0f) return
        // The walk starts at the newest point and moves toward index 0.
        var segmentIndex = points.lastIndex
        for (sectionId in 0 .. BUFFER_SIZE.dec()) {
            // Every section key 0 to BUFFER_SIZE - 1 exists even when no point falls into that
            // section.
            sectionPoints.getOrPut(sectionId) { mutableListOf() }
            // segmentIndex > 0 stops the walk at the oldest point, so segmentLengths[segmentIndex
            // - 1] stays in range.
            while (accumulatedLength < (sectionId + 1) * sectionLength && segmentIndex > 0) {
                sectionPoints.getOrPut(sectionId) { mutableListOf() }.add(points[segmentIndex])
                accumulatedLength += segmentLengths[segmentIndex.dec()]
                segmentIndex--
            }
            var distanceLeft = accumulatedLength - (sectionId + 1) * sectionLength
            // The floor keeps the division below from being by zero.
            if (distanceLeft < 0.01) distanceLeft = 0.01f
            val extrapolatedLongitude = interpolate(points[segmentIndex + 1], points[segmentIndex], (segmentLengths[segmentIndex] - distanceLeft) / distanceLeft)
            sectionPoints.getOrPut(sectionId) { mutableListOf() }.add(extrapolatedLongitude)
            // The boundary point ends this section and starts the next one, so adjacent sections
            // join. The last section has no successor.
            if (sectionId + 1 < BUFFER_SIZE) {
                sectionPoints.getOrPut(sectionId + 1) { mutableListOf() }.add(extrapolatedLongitude)
            }
        }
    }

    /**
     * Удаляем самые старые точки, пока точек больше двух и длина трейса больше 500
     */
    private fun trimToWindow() {
        // At least two points are always kept. One point is dropped per call until the length is
        // 500 or less.
        if (points.size > 2 && totalLength > 500.0f) {
            // The member removeFirst exists only from API level 35; removeAt(0) does the same on
            // older devices.
            if (Build.VERSION.SDK_INT >= 35) points.removeFirst() else points.removeAt(0)
            // The first segment joined the removed point to the new first point.
            totalLength -= segmentLengths.first()
            if (Build.VERSION.SDK_INT >= 35) segmentLengths.removeFirst() else segmentLengths.removeAt(0)
            trimToWindow()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Trace) return false
        return unitId == other.unitId
    }

    override fun hashCode(): Int {
        return unitId.hashCode()
    }

    override fun toString(): String {
        return "Trace(unitId=$unitId)"
    }
}
