/*
 * Holds the report screen's chosen template, item, interval, server time, orientation and a
 * numeric state. It saves them into a Bundle, restores them, and replays them to a ReportView
 * through a single showReport call. The setters fill it, and apply picks the isReportGenerating
 * flag from the state.
 */
package app.report.template

import android.os.Bundle
import com.jalberix.wialon.domain.entities.ServerTime
import app.report.template.ReportOrientationDialog.Companion.Orientation as ReportOrientation
import app.viewstate.ViewState

class ReportState : ViewState<ReportView> {
    
    /**
     * Each key is prefixed with the class name, so these entries stay distinct from other values
     * in the same Bundle.
     */
    companion object {
        private val KEY_TEMPLATES = ReportState::class.java.name + "KeyTemplates"
        private val KEY_OBJECTS = ReportState::class.java.name + "KeyObjects"
        private val KEY_INTERVAL_FROM = ReportState::class.java.name + "KeyIntervalFrom"
        private val KEY_INTERVAL_TO = ReportState::class.java.name + "KeyIntervalTo"
        private val KEY_STATE = ReportState::class.java.name + "KeyState"
        private val KEY_SERVER_TIME = ReportState::class.java.name + "KeyServerTime"
        private val KEY_SERVER_TIME_ZONE = ReportState::class.java.name + "KeyServerTimeZone"
        private val KEY_ORIENTATION = ReportState::class.java.name + "KeyOrientation"
        
    }

    private var template: TemplateModel? = null
    private var item: ItemModel? = null
    private var intervalFrom: Long? = null
    private var intervalTo: Long? = null
    private var serverTime: ServerTime? = null
    private var orientation: ReportOrientation? = null
    private var state: Int = 0

    override fun restoreInstanceState(bundle: Bundle?): ViewState<ReportView>? {
        bundle ?: return null
        this.template = bundle.getParcelable<TemplateModel>(KEY_TEMPLATES)
        this.item = bundle.getParcelable<ItemModel>(KEY_OBJECTS)
        // Intervals are saved only when non-null, so a missing key restores as null rather than 0.
        this.intervalFrom = if (bundle.containsKey(KEY_INTERVAL_FROM)) bundle.getLong(KEY_INTERVAL_FROM) else null
        this.intervalTo = if (bundle.containsKey(KEY_INTERVAL_TO)) bundle.getLong(KEY_INTERVAL_TO) else null
        this.state = bundle.getInt(KEY_STATE, 0)
        val timeModel: ServerTimeModel? = bundle.getParcelable(KEY_SERVER_TIME)
        timeModel?.let {
            // The model carries the value taken from timeInMs, and it is divided by 1000 here; for
            // example 5,250 becomes 5, and the remainder is dropped.
            serverTime = ServerTime(it.time / 1000, it.timeZone)
        }
        // The orientation key is written only for a non-null orientation, so a missing key
        // restores as LANDSCAPE; an unknown name makes valueOf throw.
        this.orientation = ReportOrientation.valueOf(bundle.getString(KEY_ORIENTATION) ?: ReportOrientation.LANDSCAPE.name)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelable(KEY_TEMPLATES, template)
        out.putParcelable(KEY_OBJECTS, item)
        // ServerTime is stored as a ServerTimeModel Parcelable holding timeInMs and the zone;
        // nothing is written when it is null.
        serverTime?.let { out.putParcelable(KEY_SERVER_TIME, ServerTimeModel(it.timeInMs, it.timeZone)) }
        intervalFrom?.let { out.putLong(KEY_INTERVAL_FROM, it) }
        intervalTo?.let { out.putLong(KEY_INTERVAL_TO, it) }
        out.putInt(KEY_STATE, state)
        orientation?.let { out.putString(KEY_ORIENTATION, it.name) }
    }

    override fun apply(view: ReportView?, restored: Boolean) {
        // State 0 shows the report with isReportGenerating false and state 1 with true; any other
        // value leaves the view unchanged.
        when (state) {
            0 -> view?.showReport(template, item, intervalFrom, intervalTo, serverTime, false, orientation)
            1 -> view?.showReport(template, item, intervalFrom, intervalTo, serverTime, true, orientation)
            else -> {}
        }
    }

    fun setTemplate(template: TemplateModel?) {
        this.template = template
    }

    fun setItem(item: ItemModel?) {
        this.item = item
    }

    fun setIntervalFrom(intervalFrom: Long) {
        this.intervalFrom = intervalFrom
    }

    fun setIntervalTo(intervalTo: Long) {
        this.intervalTo = intervalTo
    }

    fun setServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
    }

    fun setStateIdle() {
        this.state = 0
    }

    fun setStateReady() {
        state = 1
    }

    fun setOrientation(orientation: ReportOrientation?) {
        this.orientation = orientation
    }

}
