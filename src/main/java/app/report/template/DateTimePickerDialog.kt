/*
 * Shows a dialog for choosing the date and time of one end of an interval, with an optional lower
 * and upper bound. The constructor that takes values writes them into the args bundle, so the
 * Bundle constructor can rebuild the same state when the dialog is recreated. Both pickers write
 * into one shared Calendar. OK reports that Calendar's millis as an event and through the target
 * controller's callback, then closes the dialog. The switch button animates between the date and
 * time pickers and relabels itself with the current value.
 */
package app.report.template

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller
import app.list.DateFormatter
import app.list.setViewsVisible
import app.navigation.ControllerEvent
import app.ui.binding.DateTimePickerBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import java.util.Calendar

/**
 * T has to be both a Controller and an OnDateTimeSetListener, so the listener passed in can be set
 * as the target controller.
 */
class DateTimePickerDialog<T> : BaseFragment where T : Controller, T : DateTimePickerDialog.OnDateTimeSetListener {

    companion object {
        const val DEFAULT_SPACING = 8
        private const val EXTRA_DATE_TIME = ".date_time"
        private const val EXTRA_IS_FROM = ".is_from"
        private const val EXTRA_MIN_TIME = ".min_time"
        private const val EXTRA_MAX_TIME = ".max_time"
    }

    private lateinit var binding: DateTimePickerBinding
    /**
     * Flipped on each switch click: when true the date picker is made visible and the button shows
     * the time; when false the time picker is made visible and the button shows the date.
     */
    private var showingTime = true
    private var isFrom = false
    /**
     * The picker listeners change this Calendar in place, and the first constructor keeps the
     * caller's own instance.
     */
    private var dateTime: Calendar
    /**
     * Bounds are epoch milliseconds; null means there is no bound on that side.
     */
    private var minTime: Long? = null
    private var maxTime: Long? = null

    constructor(dateTime: Calendar,
                isFrom: Boolean,
                minTime: Long?,
                maxTime: Long?,
                listener: T) {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime

        // Bounds are only written when present, so the restoring constructor falls back to -1 for
        // a missing key.
        args.putSerializable(EXTRA_DATE_TIME, dateTime)
        args.putBoolean(EXTRA_IS_FROM, isFrom)
        if (minTime != null) {
            args.putLong(EXTRA_MIN_TIME, minTime)
        }
        if (maxTime != null) {
            args.putLong(EXTRA_MAX_TIME, maxTime)
        }

        // The OK button later reads this target and calls it back directly.
        setTargetController(listener)
    }

    constructor(args: Bundle) : super(args) {
        isFrom = true
        dateTime = args.getSerializable(EXTRA_DATE_TIME) as Calendar
        isFrom = args.getBoolean(EXTRA_IS_FROM)

        // -1 marks a missing bound
        minTime = args.getLong(EXTRA_MIN_TIME, -1)
        if (minTime == -1L) {
            minTime = null
        }

        maxTime = args.getLong(EXTRA_MAX_TIME, -1)
        if (maxTime == -1L) {
            maxTime = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup,
                              savedViewState: Bundle?): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)

        // The switch button starts with the time, formatted in the Calendar's own time zone.
        binding.switchButton.text = DateFormatter.formatTime(binding.root.context, dateTime.timeInMillis, dateTime.timeZone)

        // The event is dispatched first, then the direct callback runs if the target implements
        // the listener, and only after both is the dialog popped.
        binding.btnOk.setOnClickListener {
            (activity as? MainActivity)?.controllerCache?.dispatch(DateTimeChangedEvent(isFrom, dateTime.timeInMillis))
            val targetFragment = targetController
            if (targetFragment is OnDateTimeSetListener) {
                targetFragment.onDateTimeSet(isFrom, dateTime.timeInMillis)
            }
            router.popController(this@DateTimePickerDialog)
        }
        // Dismiss and a tap on the background both close the dialog without reporting anything.
        binding.btnDismiss.setOnClickListener { router.popController(this@DateTimePickerDialog) }
        binding.clickableBackground.setOnClickListener { router.popController(this@DateTimePickerDialog) }

        // Bounds only limit the date picker; the time picker is checked in its listener below.
        maxTime?.let { binding.datePicker.setMaxDate(it) }
        minTime?.let { binding.datePicker.setMinDate(it) }
        binding.tvTitle.text = if (isFrom) {
            resources!!.getString(R.string.start_of_interval)
        } else {
            resources!!.getString(R.string.end_of_interval)
        }
        binding.timePicker.setHour(dateTime.get(Calendar.HOUR_OF_DAY))
        binding.timePicker.setMinute(dateTime.get(Calendar.MINUTE))
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        // Seconds are set to 0 for the start and 59 for the end, so a chosen end of 14:30 becomes
        // 14:30:59 and covers that whole minute.
        binding.timePicker.setOnTimeChangedListener { _, hour, minute ->
            // On the day of the lower bound the hour can't go below it
            if (minTime != null) {
                // The bound is split into fields using the default time zone.
                val c: Calendar = Calendar.getInstance()
                c.timeInMillis = minTime!!
                val minHour = c.get(Calendar.HOUR_OF_DAY)
                val minMinute = c.get(Calendar.MINUTE)
                // Only the date and hour are compared, so a lower minute within the minimum
                // hour passes.
                if (c[Calendar.YEAR] == dateTime[Calendar.YEAR] &&
                    c[Calendar.MONTH] == dateTime[Calendar.MONTH] &&
                    c[Calendar.DAY_OF_MONTH] == dateTime[Calendar.DAY_OF_MONTH] && hour < minHour) {
                    // Snaps the picker back to the minimum hour and minute and returns without
                    // writing to dateTime.
                    binding.timePicker.setHour(minHour)
                    binding.timePicker.setMinute(minMinute)
                    return@setOnTimeChangedListener
                }
            }
            dateTime[Calendar.HOUR_OF_DAY] = hour
            dateTime[Calendar.MINUTE] = minute
            dateTime[Calendar.SECOND] = if (isFrom) 0 else 59

        }

        // The calendar view works in the device time zone
        val offset = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        // For example, with the device at UTC+3 and the Calendar at UTC, offset is 10,800,000 ms
        // and the picker is given a time three hours earlier. Raw offsets leave out daylight
        // saving.
        binding.datePicker.setDate(dateTime.timeInMillis - offset)
        // Hour and minute are kept when the day changes. If the shifted result falls before the
        // bound, its hour and minute are copied from the bound into both dateTime and the time
        // picker. Seconds stay as they were.
        binding.datePicker.setOnDateChangeListener { _, year, month, dayOfMonth ->
            dateTime.set(Calendar.YEAR, year)
            dateTime.set(Calendar.MONTH, month)
            dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            minTime?.let { min ->
                if (dateTime.timeInMillis - offset < min) {
                    val c: Calendar = Calendar.getInstance()
                    c.timeInMillis = min
                    dateTime[Calendar.HOUR_OF_DAY] = c.get(Calendar.HOUR_OF_DAY)
                    dateTime[Calendar.MINUTE] = c.get(Calendar.MINUTE)
                    binding.timePicker.setHour(c.get(Calendar.HOUR_OF_DAY))
                    binding.timePicker.setMinute(c.get(Calendar.MINUTE))
                }
            }
        }

        // Each picker gets its own 300 ms ChangeBounds transition aimed only at that view, started
        // before its visibility changes.
        binding.switchButton.setOnClickListener {
            showingTime = !showingTime
            val timeTransition = ChangeBounds()
            timeTransition.setDuration(300)
            timeTransition.addTarget(R.id.timePicker)
            TransitionManager.beginDelayedTransition(binding.dialogContainer, timeTransition)
            setViewsVisible(!showingTime, binding.timePicker)

            val dateTransition = ChangeBounds()
            dateTransition.setDuration(300)
            dateTransition.addTarget(R.id.datePicker)
            TransitionManager.beginDelayedTransition(binding.dialogContainer, dateTransition)
            setViewsVisible(showingTime, binding.datePicker)

            // The label is rebuilt from the current dateTime, so it shows any edits made in the
            // pickers.
            val millis = dateTime.timeInMillis
            val timeZone = dateTime.timeZone
            binding.switchButton.text =
                if (showingTime) {
                    DateFormatter.formatTime(binding.root.context, millis, timeZone)
                } else {
                    DateFormatter.formatDateRange(binding.root.context, millis, timeZone)
                }
        }

        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
    }

    /**
     * Two events are equal when both isFrom and the millis match, and hashCode combines the same
     * two fields.
     */
    class DateTimeChangedEvent constructor(val isFrom: Boolean,
                                           val dateTime: Long) : ControllerEvent {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DateTimeChangedEvent) return false

            if (isFrom != other.isFrom) return false
            return dateTime == other.dateTime
        }

        override fun hashCode(): Int {
            return isFrom.hashCode() * 31 + dateTime.hashCode()
        }

        override fun toString(): String {
            return "OnDateTimeChangedEvent(isFrom=$isFrom, dateTime=$dateTime)"
        }


    }

    /**
     * Called on the target controller with the chosen end and its epoch millis when OK is pressed.
     */
    interface OnDateTimeSetListener {
        fun onDateTimeSet(isFrom: Boolean, dateTime: Long)
    }
}
