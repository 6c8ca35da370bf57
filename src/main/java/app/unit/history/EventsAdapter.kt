/*
 * Feeds a RecyclerView with a unit's event history. It picks a row layout from each UnitEvent's
 * type code and fills the row with times, addresses, durations, distances, speeds and consumption
 * totals. onCreateViewHolder maps the code returned by getItemViewType to one of seven inner
 * holders. onBindViewHolder then hands the event at that position to the holder's bind, which also
 * reads neighbouring events from the shared list to draw dividers. Selection lives both in each
 * event's isSelected flag and in selectedPosition, and expansion lives in isExpanded; holders and
 * onItemClicked change these fields and call notifyItemChanged so the affected rows rebind.
 * setEvents replaces the list, clears every flag and rebinds everything.
 */
package app.unit.history

import android.os.SystemClock
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.DateFormatter
import app.list.ItemBinder
import app.list.ItemClickListener
import app.list.ItemMoveListener
import app.list.formatInterval
import app.list.styleText
import app.list.styleUnitText
import app.list.formatNumber
import app.list.hasStaleLayout
import app.list.hide
import app.list.setInvisible
import app.list.setViewsVisible
import app.list.show
import app.ui.binding.EventDividerBinding
import app.ui.binding.EventHistoryItemBinding
import app.ui.binding.EventsTotalHeaderBinding
import app.ui.binding.EventsTotalIgnitionsHeaderBinding
import app.ui.binding.RegisteredEventItemBinding
import app.ui.binding.SingleSpeedingEventBinding
import app.ui.binding.TripEventHistoryItemBinding
import app.units2.getFuelMeasureLabel
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView
import com.jalberix.wialon_local_1504.R
import app.events.UnitEventType
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

/**
 * Holds the whole event list and the selection state used by every holder below. The holders are
 * inner classes, so their bind code reads events, selectedPosition and the click fields directly.
 * The recycler supplies the Context for the formatting helpers, and getRecyclerView exposes it for
 * scrolling.
 */
class EventsAdapter(
    private val recycler: PushToUpdateRecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives taps on whole rows, together with the adapter position read at tap time. Event,
     * trip and registered-event rows call it only after the debounce check. Speeding and total
     * rows call it on every tap allowed by their clickEnabled flag.
     */
    var clickListener: ItemClickListener<UnitEvent>? = null
    /**
     * Passed as the listener of the nested EventAdapter that each trip row creates for its child
     * events.
     */
    var secondaryClickListener: ItemMoveListener<UnitEvent>? = null

    /**
     * Starts empty and is swapped wholesale by setEvents without copying. The UnitEvent objects
     * are therefore shared with the caller, and their isSelected and isExpanded flags are changed
     * in place.
     */
    private var events: List<UnitEvent> = ArrayList()

    /**
     * Index of the last selected row, or -1 for none. onItemClicked, unselect and setEvents set
     * it. Speeding, registered and total rows overwrite it on tap after refreshing the old row.
     */
    var selectedPosition = -1

    /**
     * Set on taps in speeding, registered and total rows to the position that was selected just
     * before that tap.
     */
    var scrollTarget = -1

    /**
     * Elapsed-realtime stamp shared by all debounced rows and onItemClicked. The row handlers
     * rewrite it even for ignored taps. Example: taps every 200 ms keep being dropped until a gap
     * of at least 300 ms occurs.
     */
    private var lastClickTime = 0L
    /**
     * Minimum gap in milliseconds. It is measured with SystemClock.elapsedRealtime, so changes to
     * the wall clock do not affect it.
     */
    private var clickDebounceMs = 300L

    /**
     * Used by TripViewHolder.updateChildren to scroll to its own position.
     */
    fun getRecyclerView() : PushToUpdateRecyclerView = recycler

    /**
     * Wraps formatInterval with the adapter's Context and forwards the two style resources and
     * oneDay unchanged. Callers that start from second values scale them by 1000 first, which
     * matches the default oneDay of 86,400,000 ms.
     */
    private fun formatDuration(
        timeDiff: Long,
        oneDay: Long = 24 * 60 * 60 * 1000L,
        hourStyleRes: Int = R.style.Subheading2OnPrimary,
        minuteStyleRes: Int = R.style.Caption2OnPrimary
    ) : Spanned = formatInterval(recycler.context, timeDiff, hourStyleRes, minuteStyleRes, oneDay)

    /**
     * Primary and secondary styling use the same two text appearances but go through different
     * helpers, styleUnitText and styleText.
     */
    private fun formatTextPrimary(text: String) : Spanned = styleUnitText(
        recycler.context,
        text,
        R.style.Subheading2Default,
        R.style.Caption2Default
    )

    private fun styleTextSecondary(text: String) : Spanned = styleText(
        recycler.context,
        text,
        R.style.Subheading2Default,
        R.style.Caption2Default
    )

    /**
     * Formats the event start in the server time zone. from, from.timeMs and serverTime are all
     * force-unwrapped, so each must be non-null or the call throws.
     */
    private fun UnitEvent.formatEventTimestamp(): String {
        return DateFormatter.formatTime(
                recycler.context,
                this.from!!.timeMs!!,
                this.serverTime!!.timeZone
            )

    }

    /**
     * Date separator row whose label is formatted with the pattern EEE, d MMMM in the event's
     * server time zone.
     */
    inner class DateHeaderViewHolder(itemBinding: EventDividerBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private val binding = itemBinding

        override fun bind(obj: UnitEvent, position: Int) {

            val currentDay = obj.currentDay
            val fromTimeMs = obj.from?.timeMs
            val timeZone = obj.serverTime?.timeZone

            // A set, non-zero currentDay is used first, and from.timeMs is the fallback. Both
            // paths need timeZone, so a null zone returns without touching the label. Example:
            // currentDay 0, fromTimeMs 1,700,000,000,000 and a zone present format the from time.
            when {
                currentDay == null || currentDay == 0L || timeZone == null -> when {
                    fromTimeMs == null || fromTimeMs == 0L || timeZone == null -> return
                    else -> binding.label.text = DateFormatter.formatWithPattern(
                        fromTimeMs,
                        "EEE, d MMMM",
                        timeZone
                    )
                }

                else -> {
                    binding.label.text = DateFormatter.formatWithPattern(
                        currentDay,
                        "EEE, d MMMM",
                        timeZone
                    )
                }
            }
        }
    }

    /**
     * Generic event row, created for every type code that onCreateViewHolder does not match
     * explicitly. On top of the shared time, address and dividers, theft, fueling, charging,
     * parking and ignition events add their own fields.
     */
    inner class EventViewHolder(itemBinding: EventHistoryItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private lateinit var unitEvent: UnitEvent

        private val binding = itemBinding

        /**
         * Hides the upper divider when the previous row has type -1. Hides the lower divider on
         * the last row or when the next row has type -1. For row 0 the upper divider keeps the
         * state it already had.
         */
        private fun updateDividers(position: Int) {

            if (position > 0) {
                if (this@EventsAdapter.events[position - 1].type == -1)
                    binding.aboveDivider.setInvisible()
                else binding.aboveDivider.show()
            }

            // Stops for positions past the end, where reading the next row would throw.
            if (this@EventsAdapter.events.size < position + 1)
                return

            if (this@EventsAdapter.events.size == position + 1) {
                binding.belowDivider.setInvisible()
                return

            }
            // Example: with five events, position 4 is handled by the size check above, while
            // position 2 looks at events[3].
            if (this@EventsAdapter.events[position + 1].type == -1)
                binding.belowDivider.setInvisible()
            else
                binding.belowDivider.show()
        }

        /**
         * Chooses the active or normal icon of the event's UnitEventType from the list's
         * isSelected flag, not from selectedPosition. fromCode must return a type for obj.type,
         * because a null result is force-unwrapped.
         */
        private fun updateIcon(position: Int, obj: UnitEvent) {


            if (this@EventsAdapter.events[position].isSelected)
                binding.eventIconImageView.setImageResource(
                    UnitEventType.fromCode(obj.type)!!.getActiveIconRes()
                )
            else
                binding.eventIconImageView.setImageResource(
                    UnitEventType.fromCode(obj.type)!!.getNormalIconRes()
                )
        }

        /**
         * A new listener is set on every bind so the closure holds the event this recycled view
         * now shows.
         */
        private fun setClickHandler(obj: UnitEvent) {
            rootView.setOnClickListener { view ->
                handleClick(this@EventsAdapter, obj, this, view)
            }
        }

        /**
         * Forwards the tap only when at least clickDebounceMs have passed since the shared
         * lastClickTime, and restamps lastClickTime either way. Example: a stamp of 10,000 ms and
         * a tap at 10,200 ms give 200 < 300, so the tap is dropped and the stamp becomes 10,200.
         * The position comes from adapterPosition at tap time.
         */
        private fun handleClick(
            adapter: EventsAdapter,
            obj: UnitEvent,
            holder: EventViewHolder,
            view: View
        ) {

            if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= adapter.clickDebounceMs) {
                adapter.clickListener?.onItemClick(obj, view, holder.adapterPosition)
            }

            adapter.lastClickTime = SystemClock.elapsedRealtime()
        }

        /**
         * The steps run in order: reset, time and address, then the per-type sections. Later
         * sections may show or hide views an earlier one set, so the last matching rule decides
         * the final visibility.
         */
        override fun bind(obj: UnitEvent, position: Int) {

            updateIcon(position, obj)
            updateDividers(position)
            setClickHandler(obj)

            // A recycled view may still show another event's address, ignition time or duration,
            // so these are cleared before any branch fills them.
            binding.addressTextView.text = ""
            binding.ignitionTextView.hide()
            binding.durationTextView.hide()
            unitEvent = obj

            // The time and address block runs only when the event has a start timestamp. Without
            // one, the address stays empty and the start time keeps its previous text.
            obj.from?.timeMs?.let {

                var curentTime = obj.formatEventTimestamp()

                // && binds tighter than ||, so the timeDiff check applies only to CHARGING. Theft,
                // fueling and ignition rows always take their time from timeDiff, charging rows
                // only when timeDiff is non-zero, and every other type keeps the from timestamp.
                if (UnitEventType.fromCode(obj.type) == UnitEventType.THEFT ||
                    UnitEventType.fromCode(obj.type) == UnitEventType.FUELING ||
                    (UnitEventType.fromCode(obj.type) == UnitEventType.CHARGING) && obj.timeDiff != 0L ||
                    (UnitEventType.fromCode(obj.type) == UnitEventType.IGNITION)
                        )
                    // timeDiff is multiplied by 1000, so it is read as seconds; for example
                    // 1,700,000,000 becomes 1,700,000,000,000 ms. serverTime must be non-null
                    // here.
                    curentTime =
                        DateFormatter.formatTime(
                            rootView.context,
                            obj.timeDiff * 1000,
                            obj.serverTime!!.timeZone
                        )

                binding.startTimeTextView.text = formatTextPrimary(curentTime)

                // With diffTime 0 and a from time of 0, the start time is blanked even though a
                // string was formatted above.
                if (obj.diffTime == 0L && obj.from!!.timeMs == 0L)
                    binding.startTimeTextView.text = ""

                // An address is shown when either coordinate pair is complete. A pair of exactly
                // 0.0 and 0.0 shows the no-data string instead of calling requestAddress.
                if ((obj.latitude != null && obj.longitude != null) ||
                    (obj.latDiff != null && obj.lonDiff != null)
                ) {
                    // Theft, fueling and charging rows prefer the latDiff and lonDiff pair when
                    // both values are present. All other cases use latitude and longitude.
                    if ((UnitEventType.fromCode(obj.type) == UnitEventType.THEFT ||
                                UnitEventType.fromCode(obj.type) == UnitEventType.FUELING ||
                                UnitEventType.fromCode(obj.type) == UnitEventType.CHARGING) &&
                        (obj.latDiff != null && obj.lonDiff != null)

                    ) {
                        if(obj.latDiff == 0.0 && obj.lonDiff == 0.0)
                            binding.addressTextView.text = rootView.context.getString(R.string.no_data)
                        else binding.addressTextView.requestAddress(
                            obj.latDiff!!,
                            obj.lonDiff!!
                        )
                    } else {
                        if(obj.latitude == 0.0 && obj.longitude == 0.0)
                            binding.addressTextView.text = rootView.context.getString(R.string.no_data)
                        else binding.addressTextView.requestAddress(
                            obj.latitude!!,
                            obj.longitude!!
                        )
                    }
                } else binding.addressTextView.text = ""

            }

            // Volume section for theft, fueling and charging: the value text is reformatted, and
            // the view gets a discharge icon for charging or a fuel icon otherwise.
            if (
                UnitEventType.fromCode(obj.type) == UnitEventType.THEFT ||
                UnitEventType.fromCode(obj.type) == UnitEventType.FUELING ||
                UnitEventType.fromCode(obj.type) == UnitEventType.CHARGING
            ) {

                // Starts as the raw text, so any parse failure below, caught by the outer catch,
                // leaves the original string in place.
                var formatedValue: String? = obj.formattedValue
                try {
                    // The expected shape is a number, a space and a unit. For example, '12.5 l'
                    // yields number 12.5 and unit 'l'.
                    val split = obj.formattedValue!!.split(" ")
                    // an integer value is preferred over the fractional one
                    var number: Number? = split[0].toFloatOrNull()
                    // Example: '40 l' parses as Int 40, so formatNumber receives an integer rather
                    // than 40.0.
                    val intNumber = split[0].toIntOrNull()
                    if (intNumber != null)
                        number = intNumber
                    // If the first token is not numeric, number is null and this cast throws, so
                    // the catch keeps the raw formattedValue.
                    val formattedNumber = (number as Number).formatNumber()
                    // A value without a unit, such as '40', has no second token. The index error
                    // is caught, and the unit comes from getFuelMeasureLabel.
                    val unit = try {
                        split[1]
                    } catch (e: Exception) {
                        obj.getFuelMeasureLabel(rootView.context)
                    }
                    formatedValue = formattedNumber + " " + unit
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                binding.volumeTextView.show()
                if (UnitEventType.fromCode(obj.type) == UnitEventType.CHARGING)
                    binding.volumeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_discharge, 0, 0, 0
                    )
                else binding.volumeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_fuel_filling, 0, 0, 0
                )

                if (obj.formattedValue != null)
                    binding.volumeTextView.text = styleTextSecondary(formatedValue ?: "")

            }


            // Every other type shows a duration when diffTime is non-zero, reading diffTime as
            // seconds: 5,400 becomes 5,400,000 ms. The fixed 86,400,000 ms value is passed as
            // formatInterval's last argument, the same as formatDuration's default.
            if (UnitEventType.fromCode(obj.type) != UnitEventType.THEFT &&
                UnitEventType.fromCode(obj.type) != UnitEventType.FUELING &&
                UnitEventType.fromCode(obj.type) != UnitEventType.CHARGING
            ) {
                if (obj.diffTime != 0L) {

                    binding.durationTextView.show()
                    binding.durationTextView.text =
                        formatInterval(
                            rootView.context,
                            obj.diffTime * 1000,
                            R.style.Subheading2Default,
                            R.style.Caption2Default,
                            24 * 60 * 60 * 1000L
                        )

                } else
                    binding.durationTextView.hide()
            }


            // Parking rows then override the duration and start-time visibility using
            // startedThisDay, noTripsFurther, firstAfterNothing and the ignition time.
            if (UnitEventType.fromCode(obj.type) == UnitEventType.PARKING) {

                // Only an explicit false takes this branch; a null startedThisDay goes to the else
                // branch. A parking whose from latitude is null or 0.0 shows no data and hides
                // both times.
                if (obj.startedThisDay == false) {

                    binding.durationTextView.show()
                    binding.startTimeTextView.hide()

                    if (obj.from?.latitude == null || obj.from?.latitude == 0.0) {
                        binding.addressTextView.text = rootView.context.getString(R.string.no_data)
                        binding.startTimeTextView.hide()
                        binding.durationTextView.hide()
                    }

                } else {
                    // For a parking that began this day, the duration shows only when diffTime is
                    // non-zero. A missing or zero latitude swaps in the no-data text, while the
                    // start time stays visible.
                    if (obj.diffTime != 0L)
                        binding.durationTextView.show()
                    else
                        binding.durationTextView.hide()

                    binding.startTimeTextView.show()

                    if (obj.from?.latitude == null || obj.from?.latitude == 0.0)
                        binding.addressTextView.text = rootView.context.getString(R.string.no_data)


                }

                // These checks run after the branches above and override them. noTripsFurther
                // hides only the duration; firstAfterNothing hides both the start time and the
                // duration.
                if (obj.noTripsFurther)
                    binding.durationTextView.hide()

                if (obj.firstAfterNothing) {
                    binding.startTimeTextView.hide()
                    binding.durationTextView.hide()
                }

                // Parking rows show the ignition time only when it is present and non-zero. It is
                // scaled from seconds to milliseconds like diffTime.
                if (obj.ignitionDuration != null && obj.ignitionDuration != 0L) {
                    binding.ignitionTextView.show()
                    binding.ignitionTextView.text =
                        formatInterval(
                            rootView.context,
                            obj.ignitionDuration!! * 1000,
                            R.style.Subheading2Default,
                            R.style.Caption2Default,
                            24 * 60 * 60 * 1000L
                        )
                } else
                    binding.ignitionTextView.hide()
            }

            // Ignition rows make the address view invisible and show the sensor name in its place.
            if (UnitEventType.fromCode(obj.type) == UnitEventType.IGNITION) {
                binding.addressTextView.setInvisible()
                binding.sensorNameTextView.show()
                binding.sensorNameTextView.text = obj.sensorName

                // The start time is hidden and the duration shown when the ignition did not start
                // this day or started before the last parking. Otherwise the start time shows, and
                // the duration depends on diffTime being non-zero.
                if (obj.startedThisDay == false || obj.ignitionStartedBeforeLastParking) {

                    binding.durationTextView.show()
                    binding.startTimeTextView.hide()
                } else {
                    if (obj.diffTime != 0L)
                        binding.durationTextView.show()
                    else
                        binding.durationTextView.hide()

                    binding.startTimeTextView.show()

                }
                // Unlike parking rows, an ignition duration of 0 is still formatted and shown;
                // only null hides it.
                if (obj.ignitionDuration != null) {
                    binding.ignitionTextView.show()
                    binding.ignitionTextView.text =
                        formatInterval(
                            rootView.context,
                            obj.ignitionDuration!! * 1000,
                            R.style.Subheading2Default,
                            R.style.Caption2Default,
                            24 * 60 * 60 * 1000L
                        )
                } else
                    binding.ignitionTextView.hide()

            }
        }

        val rootView: View get() = binding.root
    }

    /**
     * Trip row showing times, distance and maximum speed. It adds an expandable nested list of the
     * trip's child events and a badge when any child is a speeding event.
     */
    inner class TripViewHolder(itemBinding: TripEventHistoryItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private val binding = itemBinding

        private var childAdapter: EventAdapter? = null

        /**
         * Builds a fresh LinearLayoutManager and EventAdapter on every bind, so the nested list
         * follows the current childEvents. Null or empty children hide both the chevron frame and
         * the nested list.
         */
        private fun updateChildren(obj: UnitEvent, position: Int) {

            if (obj.childEvents == null || obj.childEvents!!.isEmpty()) {
                binding.frameChevron.hide()
                binding.childRecycler.hide()
                return
            }

            binding.frameChevron.show()

            val childRecycler = binding.childRecycler
            childRecycler.layoutManager = LinearLayoutManager(childRecycler.context)
            val adapter = EventAdapter()
            // The nested adapter receives this row's position, the secondary listener and the
            // parent event before its events are set.
            adapter.selectedIndex = position
            adapter.listener = secondaryClickListener
            childRecycler.adapter = adapter
            adapter.selectedEvent = obj
            adapter.setEvents(obj.childEvents!!)
            childAdapter = adapter

            // The nested list is visible only while isExpanded is true; toggleExpanded flips that
            // flag when the chevron is tapped.
            when {
                obj.isExpanded -> {
                    binding.chevron.setImageResource(R.drawable.arrow_expanded)
                    binding.childRecycler.show()
                    // keep the expanded last item in view
                    if (adapterPosition == events.size - 1) {
                        this@EventsAdapter.getRecyclerView().scrollToPosition(adapterPosition)

                    }
                }

                else -> {
                    binding.chevron.setImageResource(R.drawable.arrow_collapsed)
                    binding.childRecycler.hide()
                }
            }
        }


        /**
         * Same divider rules as EventViewHolder. The upper divider hides when the previous row has
         * type -1; the lower one hides on the last row or when the next row has type -1.
         */
        private fun updateDividers(position: Int) {

            when {
                position > 0 -> when {
                    events[position - 1].type == -1 -> binding.aboveDivider.setInvisible()
                    else -> binding.aboveDivider.show()
                }
            }

            when {
                events.size < position + 1 -> return
            }

            when {
                events.size == position + 1 -> binding.belowDivider.setInvisible()
                events[position + 1].type == -1 -> binding.belowDivider.setInvisible()
                else -> binding.belowDivider.show()
            }

        }

        /**
         * Same icon rule as EventViewHolder: it follows the list's isSelected flag and needs a
         * type code that fromCode recognises.
         */
        private fun updateIcon(position: Int, obj: UnitEvent) {
            when {
                events[position].isSelected -> binding.eventIconImageView.setImageResource(
                    UnitEventType.fromCode(obj.type)!!.getActiveIconRes()
                )
                else -> binding.eventIconImageView.setImageResource(
                    UnitEventType.fromCode(obj.type)!!.getNormalIconRes()
                )
            }
        }

        /**
         * updateStartedLabel decides the visibility of the start time. The text is set only when
         * from is non-null, and formatEventTimestamp then also needs from.timeMs and serverTime.
         */
        private fun updateTimes(obj: UnitEvent) {

            updateStartedLabel(obj)

            when {
                obj.from != null -> {
                    obj.from!!.timeMs
                    binding.startTimeTextView.text = when {
                        (obj.diffTime == 0L && obj.from!!.timeMs == 0L) -> ""
                        else -> {

                            var curentTime = obj.formatEventTimestamp()
                            formatTextPrimary(curentTime)
                        }
                    }
                }
            }
        }

        /**
         * Only startedThisDay == true shows the start time. Both false and null make it invisible
         * while its text is kept.
         */
        private fun updateStartedLabel(obj: UnitEvent) {
            when {
                obj.startedThisDay != true -> binding.startTimeTextView.setInvisible()
                else -> binding.startTimeTextView.show()
            }
        }

        /**
         * The position captured here is what toggleExpanded flips, so a tap acts on the index this
         * row had at its last bind.
         */
        private fun setChevronClick(position: Int) {
            binding.frameChevron.setOnClickListener { view ->
                toggleExpanded(this@EventsAdapter, position, view)
            }
        }

        /**
         * Flips isExpanded on the model, then requests a rebind of that row so updateChildren
         * redraws the chevron and nested list. The view argument is not read.
         */
        private fun toggleExpanded(adapter: EventsAdapter, position: Int, view: View) {
            adapter.events[position].isExpanded = !adapter.events[position].isExpanded
            adapter.notifyItemChanged(position)
        }

        private fun setRowClick(obj: UnitEvent) {
            rootView.setOnClickListener { view ->
                handleRowClick(
                    this@EventsAdapter,
                    obj,
                    this,
                    view
                )
            }
        }

        /**
         * Same debounce as EventViewHolder.handleClick: taps within clickDebounceMs of
         * lastClickTime are dropped, and the stamp is renewed either way.
         */
        private fun handleRowClick(
            adapter: EventsAdapter,
            obj: UnitEvent,
            holder: TripViewHolder,
            view: View
        ) {
            when {
                SystemClock.elapsedRealtime() - adapter.lastClickTime < adapter.clickDebounceMs -> {
                }
                else -> adapter.clickListener?.onItemClick(obj, view, holder.adapterPosition)
            }

            adapter.lastClickTime = SystemClock.elapsedRealtime()
        }

        /**
         * The badge appears when at least one child has type Event.STATE_SPEEDING. Null or empty
         * childEvents hide it.
         */
        private fun updateSpeedingBadge(obj: UnitEvent) {
            when {
                obj.childEvents?.find { it?.type == Event.STATE_SPEEDING } != null && !obj.childEvents.isNullOrEmpty() ->
                    binding.speedingsBadge.show()
                else -> binding.speedingsBadge.hide()
            }
        }

        /**
         * Current trips rebuild the distance from its number and the user's measure. Other trips
         * show the first token and the unit as received.
         */
        private fun updateDistance(obj: UnitEvent) {
            when {
                // Nothing is written if userMeasure is null or the first token does not parse, so
                // the view keeps its earlier text. A comma decimal such as '10,5' is turned into
                // 10.5 first.
                obj.isCurrentTrip -> {
                    obj.userMeasure?.let { userMeasure ->
                        obj.distanceWithMetrics
                            ?.split(" ")
                            ?.getOrNull(0)
                            ?.replace(",", ".")
                            ?.toDoubleOrNull()
                            ?.let { distanceVal ->
                                val isKmOrMile = userMeasure == 0 || userMeasure == 3
                                // kilometres per mile
                                val distance = when {
                                    isKmOrMile -> distanceVal
                                    else -> distanceVal / 1.609344
                                }
                                // BigDecimal is built from the Double's string form, so the
                                // rounding works on the printed decimal digits. RoundingMode.UP
                                // then rounds away from zero. Example: '10,5 km' with userMeasure
                                // 1 gives 10.5 / 1.609344 ≈ 6.5244, rounded up to 6.53 and shown
                                // as '6.53 mi'.
                                val roundedDistance = BigDecimal(distance.toString())
                                    .setScale(2, RoundingMode.UP)
                                    .toDouble()
                                val unitLabel = when {
                                    isKmOrMile -> rootView.context.getString(R.string.km)
                                    else -> rootView.context.getString(R.string.mi)
                                }
                                binding.distanceTextView.text =
                                    styleTextSecondary(
                                        "${roundedDistance.formatNumber()} $unitLabel"
                                    )
                            }
                    }
                }

                else -> {
                    // Other trips: '12 km' formats Int 12 with unit 'km'. Text with no space
                    // leaves the unit empty through the caught index error.
                    val split = obj.distanceWithMetrics?.split(" ")
                    // an integer value is preferred over the fractional one
                    var number: Number? = split?.get(0)?.toFloatOrNull()
                    if (split != null) {
                        val intNumber = split[0].toIntOrNull()
                        if (intNumber != null)
                            number = intNumber
                    }
                    val formatted = number?.formatNumber()
                    var unit = ""
                    try {
                        unit = split!![1]
                    } catch (e: Exception) {
                    }
                    binding.distanceTextView.text = styleTextSecondary("$formatted $unit")
                }
            }
        }

        /**
         * diffTime is read as seconds and scaled to milliseconds. When it is 0, the duration text
         * is left unchanged.
         */
        private fun updateDuration(obj: UnitEvent) {
            when {
                obj.diffTime != 0L -> binding.durationTextView.text =
                    (obj.diffTime * 1000).formatDurationSpan()
            }
        }

        /**
         * Trip durations pass twice the default day length, 172,800,000 ms, as formatInterval's
         * last argument.
         */
        private fun Long.formatDurationSpan(): Spanned {
            return this@EventsAdapter.formatDuration(
                this,
                2 * 24 * 60 * 60 * 1000L,
                R.style.Subheading2Default,
                R.style.Caption2Default
            )
        }

        /**
         * Current trips convert the integer speed to the user's unit. Other trips reformat the
         * number and keep the unit given in the text.
         */
        private fun updateMaxSpeed(obj: UnitEvent) {
            when {
                obj.isCurrentTrip -> {
                    // The first token goes through toInt, so for a current trip it must be an
                    // integer string such as '100'. A decimal token throws NumberFormatException
                    // here.
                    obj.userMeasure?.let { userMeasure ->
                        obj.maxSpeedWithMetrics
                            ?.split(" ")
                            ?.getOrNull(0)
                            ?.toInt()
                            ?.let { maxSpeedVal ->
                                val isKmOrMile = userMeasure == 0 || userMeasure == 3
                                // miles per kilometre
                                val speed = when {
                                    // Example: 100 with userMeasure 1 becomes 100 × 0.62137 =
                                    // 62.137, rounded to 62 and shown as '62 mph'.
                                    isKmOrMile -> maxSpeedVal
                                    else -> (maxSpeedVal * 0.62137).roundToInt()
                                }
                                val unitLabel = when {
                                    isKmOrMile -> rootView.context.getString(R.string.km_h)
                                    else -> rootView.context.getString(R.string.mph)
                                }
                                binding.speedTextView.text =
                                    styleTextSecondary(
                                        "${speed.formatNumber()} $unitLabel"
                                    )
                            }
                    }
                }

                else -> binding.speedTextView.text = styleTextSecondary(
                    obj.maxSpeedWithMetrics
                        ?.split(" ")
                        ?.let { split ->
                            (split[0].toIntOrNull() ?: split[0].toFloatOrNull())?.formatNumber().orEmpty() + " " + try {
                                // Int is tried before Float, so '80 km/h' shows 80 and '80.5 km/h'
                                // shows 80.5. A missing unit becomes an empty string through the
                                // caught index error.
                                split[1]
                            } catch (e: Exception) {
                                ""
                            }
                        }
                        .orEmpty()
                )
            }
        }

        /**
         * Each bind rewires both the row listener and the chevron listener, so they capture the
         * current event and position.
         */
        override fun bind(obj: UnitEvent, position: Int) {
            updateIcon(position, obj)
            updateDividers(position)
            setRowClick(obj)
            updateTimes(obj)
            updateChildren(obj, position)
            updateSpeedingBadge(obj)
            updateMaxSpeed(obj)
            updateDistance(obj)
            updateDuration(obj)
            setChevronClick(position)
        }

        val rootView: View get() = binding.root
    }

    /**
     * Header row listing up to three ignition sensors, each with a name and a total time.
     */
    inner class IgnitionTotalsViewHolder(itemBinding: EventsTotalIgnitionsHeaderBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private val binding = itemBinding

        /**
         * All three containers are hidden first and then one is shown per entry, so fewer than
         * three entries leave the rest hidden. ignitionTotals must hold at most three entries,
         * because each index reads from these three-element lists.
         */
        override fun bind(obj: UnitEvent, position: Int) {

            val ignitionTotals = obj.ignitionTotals

            val durations = listOf(
                binding.tripTimeTextView,
                binding.tripTime2TextView,
                binding.tripTime3TextView
            )
            val names = listOf(
                binding.sensorNameTextView,
                binding.sensorName2TextView,
                binding.sensorName3TextView
            )

            val containers = listOf(
                binding.firstIgnition,
                binding.secondIgnition,
                binding.thirdIgnition
            )

            containers.forEach{
                it.hide()
            }

            // Each entry's time is multiplied by 1000 before toLong, so 3,600 becomes 3,600,000
            // ms. Names and times use the caption styles.
            ignitionTotals?.forEachIndexed { index, (_, name, time) ->
                containers[index].show()
                names[index].text = name
                durations[index].text = formatDuration(
                    (time * 1000).toLong(),
                    hourStyleRes = R.style.Caption2Default,
                    minuteStyleRes = R.style.Caption2Secondary
                )
            }
        }
    }

    /**
     * Single speeding event row with a circle showing the speed limit, the maximum speed and the
     * excess over the limit.
     */
    inner class SpeedingViewHolder(itemBinding: SingleSpeedingEventBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        /**
         * Set in every bind. The click listener created once in init reads it at tap time.
         */
        private lateinit var unitEvent: UnitEvent

        private val binding = itemBinding

        private var clickEnabled: Boolean = true

        /**
         * Attached once per holder, with no debounce. A tap notifies clickListener, refreshes the
         * previously selected row, records it in scrollTarget, then makes this row
         * selectedPosition and refreshes it.
         */
        init {
            binding.root.setOnClickListener { view ->
                if (clickEnabled) {
                    this@EventsAdapter.clickListener?.onItemClick(
                        unitEvent,
                        view,
                        adapterPosition
                    )
                    notifyItemChanged(selectedPosition)
                    scrollTarget = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        /**
         * userMeasure 1 or 2 gives the mph label; 0, 3, null and any other value give km/h.
         */
        private fun getUnitLabel(obj: UnitEvent): String {
            return when (obj.userMeasure) {
                1, 2 -> rootView.context.getString(R.string.mph)
                else -> rootView.context.getString(R.string.km_h)
            }
        }

        /**
         * Skipped when the event has no start time. diffTime 0 with a from time of 0 blanks the
         * text.
         */
        private fun updateDate(obj: UnitEvent) {
            obj.from?.timeMs?.let { timeMs ->
                val time = obj.formatEventTimestamp()
                binding.singleSpeedingStartTimeTextView.text = when {
                    obj.diffTime == 0L && obj.from!!.timeMs == 0L -> ""
                    else -> formatTextPrimary(time)
                }
            }
        }

        /**
         * Selection comes from the event's isSelected flag. The animate calls start on their own:
         * the icon grows to 1.2× with a red background and white text over 500 ms when selected,
         * and returns to 1× otherwise.
         */
        private fun updateStyle(
            position: Int,
            obj: UnitEvent
        ) {
            if (this@EventsAdapter.events[position].isSelected) {
                binding.speedingEventIconTextView.background =
                    ResourcesCompat.getDrawable(
                        rootView.resources,
                        R.drawable.red_circle,
                        null
                    )
                binding.speedingEventIconTextView.setTextColor(
                    ResourcesCompat.getColor(
                        rootView.resources,
                        R.color.white,
                        null
                    )
                )
                binding.speedingEventIconTextView.animate().scaleX(1.2f).scaleY(1.2f)
                    .setDuration(500)
            } else {
                binding.speedingEventIconTextView.background =
                    ResourcesCompat.getDrawable(
                        rootView.resources,
                        R.drawable.speeding_icon_not_selected_back,
                        null
                    )
                binding.speedingEventIconTextView.setTextColor(
                    ResourcesCompat.getColor(
                        rootView.resources,
                        R.color.black,
                        null
                    )
                )
                binding.speedingEventIconTextView.animate().scaleX(1f).scaleY(1f)
                    .setDuration(500)
            }
            // A missing limit sets the text to null, which empties the view.
            binding.speedingEventIconTextView.text = obj.limit?.formatNumber()
        }

        /**
         * Only an integer first token is shown. '85.5 km/h' makes toInt throw, the catch yields an
         * empty number, and the row shows only the unit label, which comes from userMeasure rather
         * than from the text.
         */
        private fun updateMaxSpeed(obj: UnitEvent) {
            val speed = try {
                obj.maxSpeedWithMetrics?.split(" ")?.get(0)?.toInt()?.formatNumber() ?: ""
            } catch (e: Exception) {
                ""
            }
            binding.maxSpeedTextView.text = styleTextSecondary("$speed ${getUnitLabel(obj)}")
        }

        /**
         * Builds '+ ' followed by the excess and the unit label. For example,
         * speedingValueWithMetrics '15 km/h' with userMeasure 0 gives '+ 15 km/h'.
         */
        private fun updateSpeedingText(obj: UnitEvent) {
            val value = try {
                obj.speedingValueWithMetrics?.split(" ")?.get(0)?.toInt()?.formatNumber() ?: ""
            } catch (e: Exception) {
                ""
            }
            val measureSpan = styleText(
                rootView.context,
                "$value ${getUnitLabel(obj)}",
                R.style.Caption2Default,
                R.style.Caption2Default
            )
            // The span covers the whole two-character '+ ' text, from 0 to its length.
            val plusSpan = SpannableString("+ ").apply {
                setSpan(
                    TextAppearanceSpan(rootView.context, R.style.Caption2Default),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            binding.speedingValueTextView.text = SpannableStringBuilder().apply {
                append(plusSpan)
                append(measureSpan)
            }
        }


        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            updateDate(obj)
            updateStyle(position, obj)
            updateMaxSpeed(obj)
            updateSpeedingText(obj)
        }

        val rootView: View get() = binding.root
    }

    /**
     * Row for registered events, also used for the total registered event type. It shows the event
     * text or, when there is none, the event name and an address, with a chevron that expands long
     * text.
     */
    inner class RegisteredEventViewHolder(itemBinding: RegisteredEventItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        /**
         * Event from the latest bind. The click handler set in init reads it, so a tap reports the
         * event currently shown.
         */
        private var lastEvent: UnitEvent? = null

        private val binding = itemBinding


        private var clickEnabled: Boolean = true

        init {
            rootView.setOnClickListener { view ->
                handleClick(
                    this@EventsAdapter,
                    this@RegisteredEventViewHolder,
                    view
                )
            }
        }

        /**
         * Combines the shared debounce with clickEnabled. A forwarded tap refreshes the old
         * selection, stores it in scrollTarget and moves selectedPosition to this row.
         * lastClickTime is renewed on every tap.
         */
        private fun handleClick(
            adapter: EventsAdapter,
            holder: RegisteredEventViewHolder,
            view: View
        ) {

            if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= adapter.clickDebounceMs &&
                holder.clickEnabled
            ) {
                holder.lastEvent?.let {
                    adapter.clickListener?.onItemClick(
                        it,
                        view,
                        holder.adapterPosition
                    )
                }
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.scrollTarget = adapter.selectedPosition
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(adapter.selectedPosition)
            }

            adapter.lastClickTime = SystemClock.elapsedRealtime()

        }

        /**
         * Same as the trip row's toggle: it flips isExpanded on the model and rebinds the row, so
         * maxLines and the chevron image follow.
         */
        private fun toggleExpanded(adapter: EventsAdapter, position: Int, view: View) {
            adapter.events[position].isExpanded = !adapter.events[position].isExpanded
            adapter.notifyItemChanged(position)
        }

        /**
         * The chevron frame is shown when the visible text reports hasStaleLayout, or when the row
         * is expanded. A collapsed row without that condition keeps the frame invisible.
         */
        private fun updateChevron(itemBinding: RegisteredEventItemBinding, obj: UnitEvent) {
            when {
                itemBinding.textTextView.hasStaleLayout && itemBinding.textTextView.visibility == View.VISIBLE -> itemBinding.registeredEventFrameChevron.show()
                !obj.isExpanded -> itemBinding.registeredEventFrameChevron.setInvisible()
                else -> itemBinding.registeredEventFrameChevron.show()
            }
        }

        /**
         * The also chain only sequences setup: the chevron listener with this bind's position, the
         * event used for taps, the icon and the time.
         */
        override fun bind(obj: UnitEvent, position: Int) {
            this@RegisteredEventViewHolder.also { holder ->
                holder.binding.registeredEventFrameChevron.setOnClickListener { v ->
                    toggleExpanded(this@EventsAdapter, position, v)
                }
            }.also { holder ->
                holder.lastEvent = obj
            }.also { holder ->
                holder.updateIcon(position, obj)
            }.also { holder ->
                holder.updateDate(obj)
            }

            // getTriggerTitleRes may return null, in which case the name is an empty string.
            val eventNameTextRes = getTriggerTitleRes(obj)
            val eventName = if (eventNameTextRes != null)
                binding.root.context?.getString(eventNameTextRes)
            else ""

            // Three cases: non-blank text shows only the text; blank text with both coordinates
            // shows the name and an address; blank text without coordinates hides all three views.
            val isEmpty = obj.text.isNullOrBlank()
            val hasCoords = obj.latitude != null && obj.longitude != null

            binding.textTextView.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            if (!isEmpty) {
                binding.textTextView.text = obj.text
            }

            binding.defaultTextView.visibility = if (isEmpty && hasCoords) View.VISIBLE else View.GONE
            if (isEmpty && hasCoords) {
                binding.defaultTextView.text = eventName
            }

            binding.triggeredEventAddressTextView.visibility = if (isEmpty && hasCoords) View.VISIBLE else View.GONE
            if (isEmpty && hasCoords) {
                binding.triggeredEventAddressTextView.requestAddress(obj.latitude!!, obj.longitude!!)
            }

            // the chevron depends on the laid-out text
            binding.textTextView.post {
                this@RegisteredEventViewHolder.updateChevron(binding, obj)
            }

            // Collapsed rows clip the text to two lines, and expanded rows remove the limit.
            binding.textTextView.maxLines = if (obj.isExpanded) Int.MAX_VALUE else 2

            binding.eventChevron.setImageResource(
                if (obj.isExpanded) {
                    R.drawable.arrow_expanded
                } else {
                    R.drawable.arrow_collapsed
                }
            )
        }

        /**
         * Selected rows get the getTriggerRegularIcon variant for true and scale to 1.1× over 500
         * ms. Other rows get the variant for false at 1×.
         */
        private fun updateIcon(
            position: Int,
            obj: UnitEvent
        ) {
            if (this@EventsAdapter.events[position].isSelected) {

                binding.registeredEventIconImageView.setImageResource(
                    getTriggerRegularIcon(obj, true)
                )
                binding.registeredEventIconImageView.animate().scaleX(1.1f).scaleY(1.1f)
                    .setDuration(500)
            } else {
                binding.registeredEventIconImageView
                    .setImageResource(
                        getTriggerRegularIcon(obj, false)
                    )
                binding.registeredEventIconImageView.animate().scaleX(1f).scaleY(1f)
                    .setDuration(500)
            }
        }

        /**
         * Writes nothing when from.timeMs is missing. diffTime 0 with a from time of 0 gives an
         * empty time.
         */
        private fun updateDate(obj: UnitEvent) {
            if (obj.from?.timeMs != null) {
                obj.formatEventTimestamp().also { timestamp ->
                    binding.eventTimeTextView.text = when {
                        obj.diffTime == 0L && obj.from!!.timeMs == 0L -> ""
                        else -> formatTextPrimary(timestamp)
                    }
                }
            }
        }


        val rootView: View get() = binding.root
    }

    /**
     * Day total header with distance, trip and parking times, and optional fuel and battery
     * consumption. A total without from or a distance becomes a no-data row that ignores taps.
     */
    inner class TotalViewHolder(itemBinding: EventsTotalHeaderBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private lateinit var unitEvent: UnitEvent

        private val binding = itemBinding


        private var clickEnabled: Boolean = true

        /**
         * Attached once per holder. Taps are gated only by clickEnabled, not by lastClickTime.
         */
        init {
            rootView.setOnClickListener { view ->
                handleClick(
                    this@EventsAdapter,
                    this@TotalViewHolder,
                    view
                )
            }
        }

        /**
         * Same selection steps as the registered row, reading unitEvent from the latest bind.
         */
        private fun handleClick(
            adapter: EventsAdapter,
            holder: TotalViewHolder,
            view: View
        ) {

            if (holder.clickEnabled) {
                adapter.clickListener?.onItemClick(holder.unitEvent, view, holder.adapterPosition)
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.scrollTarget = adapter.selectedPosition
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(adapter.selectedPosition)
            }

        }

        /**
         * These divider rules differ from the event rows: the upper divider is shown only when the
         * previous row has type -1. The lower divider is hidden on the last row, and when the next
         * row has type -1 and carries from, from.timeMs and a distance; every other next row shows
         * it.
         */
        private fun updateDividers(position: Int) {
            if (position >= 0) {
                when {
                    position != 0 && this@EventsAdapter.events[position - 1].type == -1 -> binding.aboveDivider.show()
                    else -> binding.aboveDivider.setInvisible()
                }
            }

            when { events.size < position + 1 -> return }

            val nextIndex = position + 1
            when {
                events.size == nextIndex -> binding.belowDivider.setInvisible()
                // Example: a next row of type -1 with from set but a null distanceWithMetrics
                // reaches the following branch and shows the divider.
                events[nextIndex].type != -1 || events[nextIndex].from == null -> binding.belowDivider.show()
                events[nextIndex].from?.timeMs == null || events[nextIndex].distanceWithMetrics == null -> binding.belowDivider.show()
                else -> binding.belowDivider.setInvisible()
            }
        }

        /**
         * Reads the first space-separated token with commas turned into dots, so '12,4 km' gives
         * 12.4. Returns null when the text is missing or the token is not a number.
         */
        private fun parseDistance(obj: UnitEvent): Double? {
            val distanceText = obj.distanceWithMetrics
            val rawDistance = distanceText?.split(" ")
            val distanceSplit = rawDistance?.getOrNull(0)
            val normalized = distanceSplit?.replace(",", ".")
            val parsed = normalized?.toDoubleOrNull()
            return parsed
        }

        /**
         * True only when the distance and both fuel figures are present and non-zero.
         */
        private fun hasFuelData(obj: UnitEvent): Boolean {
            val distanceValue = parseDistance(obj)
            return distanceValue != null &&
                    distanceValue != 0.0 &&
                    obj.absoluteFuelConsumptionByDay != null &&
                    obj.absoluteFuelConsumptionByDay != 0.0 &&
                    obj.averageFuelConsumptionByDay != null &&
                    obj.averageFuelConsumptionByDay != 0.0
        }

        /**
         * Same test for the battery figures; a null value fails through the == true comparison.
         */
        private fun hasBatteryData(obj: UnitEvent): Boolean {
            val distanceValue = parseDistance(obj)
            return distanceValue != null &&
                    distanceValue != 0.0 &&
                    obj.absoluteBatteryConsumptionByDay?.let { it != 0.0 } == true &&
                    obj.averageBatteryConsumptionByDay?.let { it != 0.0 } == true
        }


        /**
         * Values of 10 and above are rounded to a whole number, and smaller ones keep one decimal:
         * 12.6 shows 13 and 3.44 shows 3.4. format uses the default locale, so the decimal
         * separator follows it. A null or zero value leaves the view as bind left it.
         */
        private fun updateBatteryConsumption(obj: UnitEvent) {
            val absoluteBatteryConsumptionByDay = obj.absoluteBatteryConsumptionByDay
            val absoluteBatteryConsumptionByDayValue = when {
                absoluteBatteryConsumptionByDay == null || absoluteBatteryConsumptionByDay == 0.0 -> null
                else ->
                    when {
                        absoluteBatteryConsumptionByDay >= 10 ->
                            absoluteBatteryConsumptionByDay.roundToInt()
                        else -> "%.1f".format(absoluteBatteryConsumptionByDay)
                    }
            }

            if (absoluteBatteryConsumptionByDayValue != null) {
                val unit = rootView.context.getString(R.string.kwh)
                binding.absoluteBatteryConsumptionView.text = styleText(
                    rootView.context,
                    "$absoluteBatteryConsumptionByDayValue $unit",
                    R.style.Caption2Default,
                    R.style.Caption2Secondary
                )
                binding.absoluteBatteryConsumptionView.show()
            }
        }

        private fun updateFuelConsumption(obj: UnitEvent) {
            val absoluteFuelConsumptionByDay = obj.absoluteFuelConsumptionByDay
            val absoluteFuelConsumptionByDayValue = when {
                absoluteFuelConsumptionByDay == null || absoluteFuelConsumptionByDay == 0.0 -> null
                else ->
                    when {
                        absoluteFuelConsumptionByDay >= 10 ->
                            absoluteFuelConsumptionByDay.roundToInt()
                        else -> "%.1f".format(absoluteFuelConsumptionByDay)
                    }
            }

            if (absoluteFuelConsumptionByDayValue != null) {
                // userMeasure 0 uses the litre label, 1 to 3 the gallon label, and any other value
                // no unit.
                val unit = when (obj.userMeasure) {
                    0 -> rootView.context.getString(R.string.sensor_lt)
                    1, 2, 3 -> rootView.context.getString(R.string.sensor_gal)
                    else -> ""
                }
                binding.absoluteFuelConsumptionView.text = styleText(
                    rootView.context,
                    "$absoluteFuelConsumptionByDayValue $unit",
                    R.style.Caption2Default,
                    R.style.Caption2Secondary
                )
                binding.absoluteFuelConsumptionView.show()
            }
        }

        /**
         * Shows the Double's plain string, so 18.2 appears as '18.2'. The icon follows
         * userMeasure, 0 or 3 versus 1 or 2; other values leave the previous drawable.
         */
        private fun updateAverageBattery(obj: UnitEvent) {
            val averageBatteryConsumptionByDay = obj.averageBatteryConsumptionByDay
            val averageBatteryConsumptionByDayValue = when {
                averageBatteryConsumptionByDay == null || averageBatteryConsumptionByDay == 0.0 -> null
                else -> averageBatteryConsumptionByDay
            }
            if (averageBatteryConsumptionByDayValue != null) {
                when (obj.userMeasure) {
                    0, 3 -> binding.averageBatteryConsumptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_kwh_km,
                        0,
                        0,
                        0
                    )
                    1, 2 -> binding.averageBatteryConsumptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_kwh_ml,
                        0,
                        0,
                        0
                    )
                }
                binding.averageBatteryConsumptionView.text = "$averageBatteryConsumptionByDayValue"
                binding.averageBatteryConsumptionView.show()
            }
        }

        /**
         * Same rules as updateAverageBattery, using the litre and mpg icons.
         */
        private fun updateAverageFuel(obj: UnitEvent) {
            val averageFuelConsumptionByDay = obj.averageFuelConsumptionByDay
            val averageFuelConsumptionByDayValue = when {
                averageFuelConsumptionByDay == null || averageFuelConsumptionByDay == 0.0 -> null
                else -> averageFuelConsumptionByDay
            }
            if (averageFuelConsumptionByDayValue != null) {
                when (obj.userMeasure) {
                    0, 3 -> binding.averageFuelConsumptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_liter,
                        0,
                        0,
                        0
                    )
                    1, 2 -> binding.averageFuelConsumptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_mpg,
                        0,
                        0,
                        0
                    )
                }
                binding.averageFuelConsumptionView.text = "$averageFuelConsumptionByDayValue"
                binding.averageFuelConsumptionView.show()
            }
        }

        /**
         * obj is not read; the call only makes the no-data text visible.
         */
        private fun updateNoData(obj: UnitEvent) {
            setViewsVisible(true, binding.noDataTextView)
        }

        /**
         * Converts to miles only when userMeasure is set and is neither 0 nor 3, the text ends
         * with the km string, and the number parses. Anything else falls through to showing the
         * token as received.
         */
        private fun updateDistance(obj: UnitEvent) {
            val userMeasure = obj.userMeasure
            val distanceText = obj.distanceWithMetrics
            var unit: String? = null
            val distance = parseDistance(obj)
            val isKm = userMeasure == 0 || userMeasure == 3
            // a distance reported in kilometres is shown in miles for imperial measures
            if (userMeasure != null && distanceText != null && distance != null && !isKm) {
                if (distanceText.endsWith(rootView.context.getString(R.string.km))) {
                    // Example: '25 km' with userMeasure 2 gives 25 / 1.609344 ≈ 15.534, rounded up
                    // to 15.54 and shown as '15.54 mi'. The string form feeds BigDecimal so the
                    // rounding sees the printed decimal.
                    val miles = (distance / 1.609344).toString()
                    val milesRounded = BigDecimal(miles)
                        .setScale(2, RoundingMode.UP)
                        .toDouble()
                    binding.totalDistTextView.text = styleText(
                        rootView.context,
                        "${milesRounded.formatNumber()} ${rootView.context.getString(R.string.mi)}",
                        R.style.TextDefault,
                        R.style.Caption2Secondary
                    )
                    return
                }
            }

            // The fallback keeps the reported number and unit and prefers an integer reading.
            val split = obj.distanceWithMetrics?.split(" ")
            // an integer value is preferred over the fractional one
            var number: Number? = split?.get(0)?.replace(",", ".")?.toFloatOrNull()
            if (split != null) {
                val intNumber = split[0].toIntOrNull()
                if (intNumber != null)
                    number = intNumber
            }
            val formatted = number?.formatNumber()
            // A single token such as '25' throws on split[1], and the catch sets an empty unit. A
            // trailing space, as in '25 ', gives an empty second token, which is replaced by the
            // km string.
            try {
                if (split != null)
                    unit = split[1]
                if (unit.isNullOrEmpty())
                    unit = rootView.context.getString(R.string.km)
            } catch (e: Exception) {
                unit = ""
            }
            binding.totalDistTextView.text = styleText(
                rootView.context,
                "$formatted $unit",
                R.style.Caption2Default,
                R.style.Caption2Secondary
            )
        }

        /**
         * tripTime and parkingTime are passed without scaling, unlike diffTime elsewhere, together
         * with the default one-day value.
         */
        private fun updateTripTime(obj: UnitEvent) {
            binding.tripTimeTextView.text =
                formatDuration(
                    obj.tripTime,
                    hourStyleRes = R.style.Caption2Default,
                    minuteStyleRes = R.style.Caption2Secondary
                )
        }

        private fun updateParkingTime(obj: UnitEvent) {
            binding.parkingTimeTextView.text =
                formatDuration(
                    obj.parkingTime,
                    hourStyleRes = R.style.Caption2Default,
                    minuteStyleRes = R.style.Caption2Secondary
                )
        }

        /**
         * unitEvent is stored first, so the click handler has an event even for no-data rows whose
         * taps are disabled.
         */
        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            // A total without from or a distance text shows only the no-data label and the
            // dividers, and its taps are ignored.
            if (obj.from == null || obj.distanceWithMetrics == null) {
                clickEnabled = false
                binding.totalFuelConsumptionView.hide()
                updateNoData(obj)
                updateDividers(position)
                return
            }
            // Rows with data re-enable taps and hide the no-data label, which a recycled view may
            // still show.
            setViewsVisible(false, binding.noDataTextView)
            clickEnabled = true
            updateDistance(obj)
            updateTripTime(obj)
            updateParkingTime(obj)
            // Fuel and battery share totalFuelConsumptionView as their container. Each block shows
            // the container when its own data is complete and hides only its own views otherwise.
            if (hasFuelData(obj)) {
                binding.totalFuelConsumptionView.show()
                updateFuelConsumption(obj)
                updateAverageFuel(obj)
            } else {
                binding.absoluteFuelConsumptionView.hide()
                binding.averageFuelConsumptionView.hide()
            }
            if (hasBatteryData(obj)) {
                binding.totalFuelConsumptionView.show()
                updateBatteryConsumption(obj)
                updateAverageBattery(obj)
            } else {
                binding.absoluteBatteryConsumptionView.hide()
                binding.averageBatteryConsumptionView.hide()
            }

            // The container is hidden only when neither block has data, so one complete block
            // keeps it visible.
            if (!hasFuelData(obj) && !hasBatteryData(obj)) {
                binding.totalFuelConsumptionView.hide()
            }
        }

        val rootView: View get() = binding.root
    }

    /**
     * Selects a top-level row or one child of a row and clears the previous selection. Calls
     * within clickDebounceMs of lastClickTime are ignored, and a handled call renews the stamp.
     */
    fun onItemClicked(position: Int? = null, secondaryPosition: Int? = null) {
        if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs)
            return
        // Child selection: the parent row is unselected, all its children are cleared, and child
        // secondaryPosition is selected. secondaryPosition must lie inside childEvents, since get
        // throws otherwise.
        if (position != null && secondaryPosition != null) {
            events[position].isSelected = false
            events[position].childEvents?.forEach {
                it?.isSelected = false
            }
            events[position].childEvents?.get(secondaryPosition)?.isSelected = true
        }
        // Row selection: the row is marked selected and its children are cleared.
        if (position != null && secondaryPosition == null) {
            events[position].isSelected = true
            events[position].childEvents?.forEach {
                it?.isSelected = false
            }
        }
        // The old row is cleared unless it is the row just selected. Example: with
        // selectedPosition 2, onItemClicked(5) selects row 5, clears row 2, refreshes both and
        // sets selectedPosition to 5; onItemClicked() with no arguments clears row 2 and sets it
        // to -1.
        if (selectedPosition != -1 && (position == null || selectedPosition != position)) {
            events[selectedPosition].isSelected = false
            events[selectedPosition].childEvents?.forEach {
                it?.isSelected = false
            }
        }
        // Refreshes the new row, then the previous selectedPosition before it is overwritten.
        position?.let { notifyItemChanged(it) }
        notifyItemChanged(selectedPosition)
        selectedPosition = position ?: -1
        lastClickTime = SystemClock.elapsedRealtime()
    }

    /**
     * Clears selection and expansion on every event and child without notifying the view.
     * setEvents follows it with a full refresh.
     */
    fun collapseAll() {
        events.forEach {
            it.isSelected = false
            it.isExpanded = false
            it.childEvents?.forEach {
                it?.isSelected = false
            }
        }
    }

    /**
     * Refreshes the old row and forgets its index, but leaves that event's isSelected flag
     * unchanged.
     */
    fun unselect() {
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
    }

    /**
     * The old selected row is notified before selectedPosition is reset. The new list is then
     * installed, collapseAll clears its flags, and a full rebind follows.
     */
    fun setEvents(events: List<UnitEvent>) {
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
        this.events = events
        collapseAll()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    /**
     * The event's own type code is the view type, so onCreateViewHolder chooses the holder from
     * it.
     */
    override fun getItemViewType(position: Int): Int = events[position].type

    /**
     * Events whose isVisible is false are not bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemBinder<*> && events[position].isVisible) {
            (holder as ItemBinder<UnitEvent>).bind(events[position], position)
        }
    }

    /**
     * Branches are checked top to bottom. The first catches every code not above TOTAL's code
     * before any specific match is tried, and codes that match nothing get EventViewHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when {
        viewType <= UnitEventType.TOTAL.code ->
            TotalViewHolder(
                EventsTotalHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        viewType == UnitEventType.SPEEDING.code ->
            SpeedingViewHolder(
                SingleSpeedingEventBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        viewType == UnitEventType.TRIP.code ->
            TripViewHolder(
                TripEventHistoryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        viewType == UnitEventType.TOTAL_IGNITION.code ->
            IgnitionTotalsViewHolder(
                EventsTotalIgnitionsHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        viewType == UnitEventType.REGISTERED_EVENT.code ->
            RegisteredEventViewHolder(
                RegisteredEventItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        // The total registered event type reuses the registered event layout and holder.
        viewType == UnitEventType.TOTAL_REGISTERED_EVENT.code ->
            RegisteredEventViewHolder(
                RegisteredEventItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        viewType == UnitEventType.EVENT_DIVIDER.code ->
            DateHeaderViewHolder(
                EventDividerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        else ->
            EventViewHolder(
                EventHistoryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
    }

}
