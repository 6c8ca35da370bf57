package app.milaria2

import app.failure.Failure
import app.gateway.SensorChartSource
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.SensorChart

/**
 * Loads the chart of one sensor of a unit for one day; dayOffset 0 is today, -1 yesterday.
 */
class SensorChartQuery(private val source: SensorChartSource) : UseCase<SensorChart>() {

    private var unitId: Long = 0
    private var sensorId: Long = 0
    private var dayOffset: Int = 0

    override suspend fun invokeUseCase(): Either<Failure, SensorChart> =
        source.getSensorChart(unitId, sensorId, dayOffset).toRight()

    fun setParams(unitId: Long, sensorId: Long, dayOffset: Int): SensorChartQuery {
        this.unitId = unitId
        this.sensorId = sensorId
        this.dayOffset = dayOffset
        return this
    }
}
