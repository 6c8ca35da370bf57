/*
 * Turns the repository's sensors into a sorted popup list, or returns TooManyUnits instead when
 * more than 1000 units are loaded; exactly 1000 still proceeds.
 */
package app.unitcard2

import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class GetPopupSensors(private val itemRepository: UnitRepository) : UseCase<List<UnitCardConfigurationDomain.Sensor>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<UnitCardConfigurationDomain.Sensor>> {
        // Popup sensors are not collected when more than 1000 units are loaded
        return if (itemRepository.getUnitCount() > 1000) {
            EitherFactory.toLeft(Failure.TooManyUnits)
        } else {
            // A sensor is kept only where appearInPopup is true (null counts as false) and both
            // name and type are non-null and non-empty, so name "Fuel" with type "" is dropped.
            val popupSensors = itemRepository.getSensors()
                .filter { it.appearInPopup == true }
                .mapNotNull { sensor ->
                    sensor.name?.takeIf { it.isNotEmpty() && sensor.type?.isNotEmpty() ?: false }
                        ?.let { name ->
                            sensor.type?.takeIf { it.isNotEmpty() }?.let { type ->
                                UnitCardConfigurationDomain.Sensor(
                                    name,
                                    type
                                )
                            }
                        }
                }
                .distinctBy { it.name }
                .sortedWith(SensorNameComparator())
            EitherFactory.toRight(popupSensors)
        }
    }
}
