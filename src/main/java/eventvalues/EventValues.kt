package eventvalues

import android.content.Context
import app.events.UnitEventType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R

/** A value counts as empty when it is missing or blank. */
fun isEmptyValue(value: String?): Boolean = value.isNullOrBlank()

/**
 * The unit that follows an event's volume: kWh for a charge, litres for fuel in measure system 0
 * and gallons in the others.
 */
fun getValueUnits(unitEvent: UnitEvent, context: Context): String =
    when {
        UnitEventType.fromValue(unitEvent.type) == UnitEventType.CHARGING -> context.getString(R.string.kwh)
        unitEvent.userMeasure == null || unitEvent.userMeasure == 0 -> context.getString(R.string.litres)
        else -> context.getString(R.string.gallons)
    }
