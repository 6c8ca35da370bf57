/*
 * Runs the video files screen. It uses the server time and zone to build the list of days to pick
 * from. It loads video files for a time range in seconds and groups files that share an event
 * time. It shows the groups newest first, and it fetches playback URLs before opening the player.
 * A failure at any step only hides loading. View calls happen only while a view is attached, and
 * tag and date changes also post analytics events.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.text.format.DateUtils
import app.event.EventSubscriber
import app.failure.Failure
import app.usecase.Either
import com.jalberix.wialon.domain.entities.ServerTime
import app.model.UnitModel
import app.model.VideoFilesItem
import app.model.VideoFilesModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.unit.history.CalendarDate
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.util3.ServerTime2
import app.video.VideoFilesQuery
import app.video.VideoRangeQuery
import app.mapping.toVideoFileList
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

class FilesPresenter(
    subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val getVideoFiles: VideoRangeQuery,
    private val getVideoFilesUrls: VideoFilesQuery,
    private val getServerTimeWithZone: SessionStateTask,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<FilesView>(subscriber), FilesActions {

    override fun onTagChanged(tag: String) {
        // An empty tag is reported as "all".
        analyticsPostEvent.postEvent(AnalyticsEvent("files_tag_change", "video_tag", if (tag.isEmpty()) "all" else tag))
    }

    override fun onFileGroupClicked(unitModel: UnitModel, item: VideoFilesItem) {
        // The label uses the item's time zone when it has one, else the device default; eventTime
        // is in seconds, hence the multiplication by 1000.
        val time = SimpleDateFormat(
            "MMM dd, yyyy / HH:mm:ss",
            Locale.getDefault()
        ).apply { item.timeZone?.apply { timeZone = this } }
            .format(Date(item.eventTime * 1000))

        // URLs are requested for every model id in the group; each model gets the URL found for
        // its id, or an empty string, before the player opens with models ordered by channel.
        getVideoFilesUrls.withArgs(unitModel.id, item.videoModels.map { it.id })
            .execute { it.fold({ ifViewAttached { view -> view.hideLoading() } }, { urls ->
                item.videoModels.forEach { it.url = urls.getOrElse(it.id) { "" } }
                ifViewAttached { view -> view.hideLoading() }
                navigator.openVideoPlayer(unitModel, time, item.videoModels.sortedBy { it.channel })
            }) }
    }

    override fun loadDaysCalendar(unitModel: UnitModel) {
        // Builds 301 day entries for offsets 0 to -300. Each one is the current server time in
        // seconds plus offset times 86400, cut to the start of that day in the server zone. For
        // example, offset -1 gives the start of yesterday.
        getServerTimeWithZone.execute { @Suppress("UNCHECKED_CAST") (it as Either<Failure, ServerTime>).fold({ ifViewAttached { view -> view.hideLoading() } }, { time ->
            val dates = (0 downTo -300).map { offset ->
                CalendarDate(offset, ServerTime2((time.time + offset * DateUtils.DAY_IN_MILLIS / 1000).startOfDay(time.timeZone),
                    time.timeZone))
            }.toMutableList()
            // 30 days and 7 days back, in seconds
            dates.add(CalendarDate(2, ServerTime2((time.time - 2592000L).startOfDay(time.timeZone), time.timeZone)))
            dates.add(CalendarDate(1, ServerTime2((time.time - 604800L).startOfDay(time.timeZone), time.timeZone)))
            // After the descending sort, the order is 2 (30 days back), 1 (7 days back), 0
            // (today), then -1 down to -300.
            dates.sortedByDescending { it.offsetFromNow }.also { days ->
                ifViewAttached { view ->
                    view.showCalendarDays(days)
                    // The first load covers the 30 days up to the current server time.
                    loadFilesForRange(unitModel.id, time.time.monthAgo(), time.time, time.timeZone)
                }
            }
        }) }
    }

    override fun onDateSelected(unitModel: UnitModel, calendar: CalendarDate) {
        // Offsets 0, 1 and 2 run from the entry's day start to now. Any other entry covers one
        // day. For example, a day start S loads S to S+86399, because the end has 1 subtracted.
        getServerTimeWithZone.execute { @Suppress("UNCHECKED_CAST") (it as Either<Failure, ServerTime>).fold({ ifViewAttached { view -> view.hideLoading() } }, { time ->
            val toTime: Long = if (calendar.offsetFromNow == 0 || calendar.offsetFromNow == 1 || calendar.offsetFromNow == 2)
                time.time
            else calendar.date.seconds.plus(DateUtils.DAY_IN_MILLIS / 1000)
            loadFilesForRange(unitModel.id, calendar.date.seconds, toTime.minus(1), time.timeZone)
        }) }
        // This event is posted right after the time lookup is started, whatever that lookup
        // returns.
        analyticsPostEvent.postEvent(AnalyticsEvent("video_select_date", "video_date_offset", calendar.offsetFromNow.toString()))
    }

    /**
     * Only files whose first tag has both eventTime and duration are kept; the rest are converted,
     * grouped in the server time zone and shown.
     */
    private fun loadFilesForRange(unitId: Long, from: Long, to: Long, timeZone: SimpleTimeZone) {
        getVideoFiles.withArgs(unitId, from, to).execute { result ->
            result.fold({ ifViewAttached { view -> view.hideLoading() } }, { videoFiles ->
                ifViewAttached { view ->
                    view.showGroups(groupFilesBySession(videoFiles.filter { it.tags.first().eventTime != null && it.tags.first().duration != null }.toVideoFileList(), timeZone))
                }
            })
        }
    }

    /**
     * Sort by eventTime, then name. Consecutive files with the same eventTime form one item, which
     * takes the first file's name and type.
     */
    private fun groupFilesBySession(list: List<VideoFilesModel>, timeZone: SimpleTimeZone): List<VideoFilesItem> {
        // currentStart begins at 0, so the first file with a nonzero eventTime opens the first
        // group.
        val groups = mutableListOf<VideoFilesItem>()
        var currentStart: Long = 0
        var group: VideoFilesItem? = null
        list.sortedWith(compareBy(VideoFilesModel::eventTime, VideoFilesModel::name))
            .forEach {
                if (currentStart != it.eventTime) {
                    currentStart = it.eventTime
                    group = VideoFilesItem(mutableListOf(it), it.name, currentStart, it.type, timeZone).apply { groups.add(this) }
                } else {
                    group!!.videoModels += it
                }
            }

        // Example: (100,a), (200,b), (100,c) sort to a, c, b and form groups 100:[a,c] and
        // 200:[b]; they are returned as 200 then 100.
        return groups.sortedByDescending { it.eventTime }.toList()
    }

    /**
     * Converts seconds to milliseconds, clears the time of day in the given zone and returns
     * seconds again.
     */
    private fun Long.startOfDay(timeZone: SimpleTimeZone): Long {
        val calendar = Calendar.getInstance(timeZone).apply { timeInMillis = this@startOfDay * DateUtils.SECOND_IN_MILLIS }
        //we need 12 AM not 12 PM to use 24 hour format
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time.time / DateUtils.SECOND_IN_MILLIS
    }

    // 30 days in seconds
    private fun Long.monthAgo(): Long = this.minus(2592000L)

}
