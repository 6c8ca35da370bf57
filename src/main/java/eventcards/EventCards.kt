package eventcards

import com.jalberix.wialon.domain.entities.UnitEvent
import eventcard.UnitEventCardModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * One card per event, in list order, headed by the day the event started in the given time zone,
 * so the all-events list groups the cards by day. An event without a start time gets no header.
 */
fun List<UnitEvent>.toEventCards(timeZone: SimpleTimeZone): List<UnitEventCardModel> {
    val dayFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).also { it.timeZone = timeZone }
    return map { event ->
        val startMs = event.from?.timeMs
        UnitEventCardModel(event, if (startMs != null) dayFormat.format(Date(startMs)) else "")
    }
}
