/*
 * Lists UnitEvent records as cards and picks the layout from each event's type: speeding, fuel
 * consumption or electric consumption, with other types falling back to the speeding card.
 * setEvents replaces the whole list and redraws it. Speeding cards show the start time, maximum
 * speed, the excess over the limit and a limit badge whose look follows the event's isSelected
 * flag. Tapping a speeding card passes the outside-set selection state and the tapped event to the
 * ItemMoveListener. Consumption cards format values with one decimal and pick unit text and icon
 * from userMeasure. The adapter itself writes only pressedIndex of the selection fields.
 */
package app.unit.history

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.events.UnitEventType
import app.list.DateFormatter
import app.list.ItemBinder
import app.list.ItemMoveListener
import app.list.formatNumber
import app.list.styleText
import app.ui.binding.BatteryConsumptionEventBinding
import app.ui.binding.FuelConsumptionEventBinding
import app.ui.binding.SingleSpeedingEventBinding
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R
import java.text.DecimalFormat

internal class EventAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var events: List<UnitEvent> = emptyList()
    var listener: ItemMoveListener<UnitEvent>? = null

    /**
     * Passed to the listener on each tap as the current selection; this adapter never assigns it
     * or selectedIndex.
     */
    var selectedEvent: UnitEvent? = null
    var selectedIndex = -1
    /**
     * Position of the last tapped card; another tap at the same position is ignored until this
     * value changes.
     */
    var pressedIndex = -1

    fun setEvents(events: List<UnitEvent>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    /**
     * The raw event type doubles as the view type, so onCreateViewHolder can compare it with the
     * Event constants.
     */
    override fun getItemViewType(position: Int): Int {
        return events[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Events whose isVisible is false are not bound at all.
        if (holder is ItemBinder<*> && events[position].isVisible) {
            (holder as ItemBinder<UnitEvent>).bind(events[position], position)
        }
    }

    /**
     * Any type other than fuel or electric consumption, including unknown ones, gets the speeding
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == Event.STATE_SPEEDING) {
            val binding = SingleSpeedingEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            SpeedingViewHolder(binding)
        } else if (viewType == Event.FUEL_CONSUMPTION) {
            val binding = FuelConsumptionEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            FuelConsumptionViewHolder(binding)
        } else if (viewType == Event.EV_CONSUMPTION) {
            val binding = BatteryConsumptionEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            EvConsumptionViewHolder(binding)
        } else {
            val binding = SingleSpeedingEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            SpeedingViewHolder(binding)
        }

    inner class SpeedingViewHolder(itemBinding: SingleSpeedingEventBinding) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {
        private val binding = itemBinding
        private lateinit var unitEvent: UnitEvent

        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            // Start time and badge styling are only applied for speeding events; the click
            // handler, speeds and limit are set for every event bound here.
            if (UnitEventType.fromType(obj.type) == UnitEventType.SPEEDING) {
                if (obj.from != null) {
                    obj.from!!.timeMs
                    // Requires from.timeMs and serverTime to be non-null, otherwise the !!
                    // operators throw NullPointerException; the time is formatted in the server's
                    // time zone.
                    val styledFrom = styleText(
                        rootView.context,
                        DateFormatter.formatTime(rootView.context, obj.from!!.timeMs!!, obj.serverTime!!.timeZone),
                        R.style.Subheading2Default,
                        R.style.Caption2Default
                    )

                    val tvFrom = binding.singleSpeedingStartTimeTextView
                    tvFrom.text = styledFrom
                    // A zero start time together with a zero duration blanks the start text
                    // instead of showing the time of the zero instant.
                    if (obj.diffTime == 0L && obj.from!!.timeMs == 0L) {
                        tvFrom.text = ""
                    }
                }

                // A selected event gets a red circle with white text and grows to 1.2 times over
                // 500 ms; otherwise the badge returns to normal colors and scale.
                if (events[position]?.isSelected == true) binding.speedingEventIconTextView?.also {
                    it.applyBadgeStyle(R.drawable.red_circle, R.color.white)
                    it.animate().scaleX(1.2F).scaleY(1.2F).setDuration(500)
                }
                else binding.speedingEventIconTextView?.also {
                    it.applyBadgeStyle(R.drawable.speeding_icon_not_selected_back, R.color.black)
                    it.animate().scaleX(1F).scaleY(1F).setDuration(500)
                }
            }

            // The listener receives the current selection, the tapped event, the clicked view,
            // selectedIndex and the tapped position.
            rootView.setOnClickListener {
                if (pressedIndex != adapterPosition) {
                    pressedIndex = adapterPosition
                    listener?.onItemMoved(selectedEvent, this.unitEvent, it, selectedIndex, this.adapterPosition)
                }
            }

            var measure = rootView.context.getString(R.string.km_h)
            var value = ""
            var speedingValue = ""
            // values stay empty when they can't be parsed
            try {
                // Takes the first space-separated token, so "87 km/h" gives 87, while "87.5 km/h"
                // fails toInt and leaves the value empty.
                value = obj.maxSpeedWithMetrics!!.split(" ")[0].toInt().formatNumber()
            } catch (e: Exception) {
            }
            try {
                speedingValue = obj.speedingValueWithMetrics!!.split(" ")[0].toInt().formatNumber()
            } catch (e: Exception) {
            }
            // userMeasure 1 or 2 switches the unit to mph; every other value keeps km/h.
            if (obj.userMeasure == 1 || obj.userMeasure == 2) {
                measure = rootView.context.getString(R.string.mph)
            }

            val maxSpeed = styleText(
                rootView.context,
                "$value $measure",
                R.style.Subheading2Default,
                R.style.Caption2Default
            )

            // The excess line reads "+ " followed by the speeding value and unit, all in the small
            // caption style.
            val builder = SpannableStringBuilder()
            val plus = SpannableString("+ ").apply {
                setSpan(
                    TextAppearanceSpan(rootView.context, R.style.Caption2Default),
                    0,
                    length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            builder.append(plus)

            val speeding = styleText(
                rootView.context,
                "$speedingValue $measure",
                R.style.Caption2Default,
                R.style.Caption2Default
            )
            builder.append(speeding)

            binding.maxSpeedTextView.text = maxSpeed
            binding.speedingValueTextView.text = builder
            // A null limit sets null text, which a TextView shows as empty.
            binding.speedingEventIconTextView.text = obj.limit?.formatNumber()
        }

        /**
         * Sets the badge background drawable and text color from resources, with no theme passed
         * to ResourcesCompat.
         */
        private fun TextView.applyBadgeStyle(
            @DrawableRes background: Int,
            @ColorRes color: Int
        ) {
            this.background = ResourcesCompat.getDrawable(
                this@SpeedingViewHolder.rootView.resources,
                background,
                null
            )
            setTextColor(
                ResourcesCompat.getColor(
                    this@SpeedingViewHolder.rootView.resources,
                    color,
                    null
                )
            )
        }

        val rootView: View
            get() = binding.root
    }

    inner class FuelConsumptionViewHolder(itemBinding: FuelConsumptionEventBinding) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private lateinit var event: UnitEvent
        private val binding = itemBinding

        override fun bind(obj: UnitEvent, position: Int) {
            event = obj
            var measure = ""
            // The "0.0" pattern keeps one decimal, e.g. 12.345 becomes "12.3"; replacing commas
            // makes locales that use a decimal comma also show a dot.
            val value = DecimalFormat("0.0")
            val totalText = value.format(obj.totalConsumption).replace(",", ".")
            val perDistance = DecimalFormat("0.0")
            val perDistanceRes = perDistance.format(obj.consumptionPerDistance).replace(",", ".")

            // 0 shows the liter icon with liters, 1 and 2 the mpg icon with gallons, and 3 the
            // liter icon with gallons; for any other value no branch runs, the unit stays empty
            // and the icon is not set.
            when (obj.userMeasure) {
                0 -> {
                    binding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    measure = rootView.context.getString(R.string.sensor_lt)
                }

                1, 2 -> {
                    binding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mpg, 0, 0, 0)
                    measure = rootView.context.getString(R.string.sensor_gal)
                }

                3 -> {
                    binding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    measure = rootView.context.getString(R.string.sensor_gal)
                }
            }

            val valueText = styleText(
                rootView.context,
                "$totalText $measure",
                R.style.Subheading2Default,
                R.style.Caption2Default
            )

            // The per-distance value is shown without a unit; the icon beside it carries that
            // meaning.
            val perDistanceText = styleText(
                rootView.context,
                perDistanceRes,
                R.style.Subheading2Default,
                R.style.Caption2Default
            )

            binding.fuelConsumptionValueTextView.text = valueText
            binding.consumptionPerDistanceTextView.text = perDistanceText
        }

        val rootView: View
            get() = binding.root
    }

    inner class EvConsumptionViewHolder(itemBinding: BatteryConsumptionEventBinding) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<UnitEvent> {

        private lateinit var event: UnitEvent
        private val binding = itemBinding

        override fun bind(obj: UnitEvent, position: Int) {
            event = obj
            var measure = ""
            val value = DecimalFormat("0.0")
            val totalText = value.format(obj.totalBatteryConsumption).replace(",", ".")
            val perDistance = DecimalFormat("0.0")
            val perDistanceRes = perDistance.format(obj.batteryConsumptionPerDistance).replace(",", ".")

            // Both branches use kWh as the unit and differ only in the icon; other userMeasure
            // values leave the unit empty and the icon unset.
            when (obj.userMeasure) {
                0, 3 -> {
                    binding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kwh_km, 0, 0, 0)
                    measure = rootView.context.getString(R.string.kwh)
                }

                1, 2 -> {
                    binding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kwh_ml, 0, 0, 0)
                    measure = rootView.context.getString(R.string.kwh)
                }
            }

            val valueText = styleText(
                rootView.context,
                "$totalText $measure",
                R.style.Subheading2Default,
                R.style.Caption2Default
            )

            val perDistanceText = styleText(
                rootView.context,
                perDistanceRes,
                R.style.Subheading2Default,
                R.style.Caption2Default
            )

            binding.fuelConsumptionValueTextView.text = valueText
            binding.consumptionPerDistanceTextView.text = perDistanceText
        }

        val rootView: View
            get() = binding.root
    }
}
