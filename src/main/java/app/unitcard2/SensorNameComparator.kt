/*
 * Orders sensors by name, ignoring case; lowercasing with Locale.ROOT keeps the order independent
 * of the device locale, so "abc" comes before "Abd".
 */
package app.unitcard2

import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import java.util.Comparator
import java.util.Locale

class SensorNameComparator : Comparator<UnitCardConfigurationDomain.Sensor> {
    override fun compare(o1: UnitCardConfigurationDomain.Sensor, o2: UnitCardConfigurationDomain.Sensor) = compareValues(
        o1.name.lowercase(Locale.ROOT), o2.name.lowercase(
            Locale.ROOT
        )
    )
}
