/*
 * Shows a Conductor dialog with a calendar for choosing the day of a given Calendar, and on
 * confirm returns its epoch milliseconds to the target controller. The date listener edits the
 * Calendar passed in directly, so only year, month and day change, and hour and minute keep their
 * starting values. The time picker is filled and then hidden. Cancel, dismiss and a background tap
 * just pop the dialog.
 */
package app.playback

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import app.list.hide
import app.list.show
import app.ui.binding.DateTimePickerBinding
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon_local_1504.R
import java.util.Calendar

class DateTimePickerDialog : Controller {
    private lateinit var binding: DateTimePickerBinding
    private var dateTime: Calendar
    private var maxTime: Long? = null

    interface OnDateTimeSelectedListener {
        fun onDateTimeSelected(dateTime: Long)
    }

    constructor(dateTime: Calendar, maxTime: Long?, listener: Controller) {
        this.dateTime = dateTime
        // The date is also put into args so the Bundle constructor can read it back, and the max
        // time is added only when it is given.
        args.putSerializable(ARG_DATE_TIME, dateTime)
        targetController = listener
        this.maxTime = maxTime
        if (maxTime != null) {
            args.putLong(ARG_MAX_TIME, maxTime)
        }
    }

    constructor(args: Bundle) : super(args) {
        // maxTime stays null on this path, so the calendar gets no upper bound.
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
    }

    private fun onConfirmClick(v: View) {
        (targetController as? OnDateTimeSelectedListener)?.onDateTimeSelected(dateTime.timeInMillis)
        router.popController(this)
    }

    private fun onCancelClick(v: View) {
        router.popController(this)
    }

    private fun onCloseClick(v: View) {
        router.popController(this)
    }

    private fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {

    }

    /**
     * CalendarView months are zero-based, like Calendar.MONTH, so the values are copied without
     * adjustment.
     */
    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        dateTime.set(Calendar.YEAR, year)
        dateTime.set(Calendar.MONTH, month)
        dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        binding.switchButton.hide()
        binding.btnOk.setOnClickListener { onConfirmClick(it) }
        binding.btnDismiss.setOnClickListener { onCancelClick(it) }
        binding.clickableBackground.setOnClickListener { onCloseClick(it) }

        if(maxTime!=null){
            binding.datePicker.maxDate = maxTime!!
        }

        binding.tvTitle.text = resources!!.getString(R.string.date)
        
        binding.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
        binding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener { view, hourOfDay, minute -> onTimeChanged(view, hourOfDay, minute) }

        // rawOffset ignores daylight saving. Subtracting the device-minus-dateTime offset makes
        // the calendar, which renders in the device zone, show dateTime's own day. For example,
        // with the device at UTC+3 and dateTime in UTC, the offset is 10,800,000 ms, so the shown
        // instant moves back three hours.
        val timeZoneOffset = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        binding.datePicker.date = dateTime.timeInMillis - timeZoneOffset
        binding
            .datePicker
            .setOnDateChangeListener { view, year, month, dayOfMonth ->
                onDateChanged(
                    view,
                    year,
                    month,
                    dayOfMonth
                )
            }

        binding.timePicker.hide()
        binding.datePicker.show()
        return binding.root
    }

    companion object {
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_MAX_TIME = ".max_time"
    }
}
