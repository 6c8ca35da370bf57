/*
 * Loads a unit's video files for a chosen period and opens the player for a selected group of
 * files. loadFiles first asks for the server time, turns the period into a millisecond range on
 * the server's clock and zone, and passes it in seconds to the range query. The returned files
 * become models, are grouped by event time and are shown newest first. Selecting an item formats
 * its event time, asks the URL query for every file id in it, writes the URLs into the models and
 * opens the player with the files ordered by channel. A failure at any of the three requests ends
 * in the view's empty state, and view work is handed to runOnView from the EventRegistry base.
 */
package app.video.files

import app.event.EventSubscriber
import app.failure.Failure
import app.model.UnitModel
import app.model.VideoFilesItem
import app.model.VideoFilesModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.video.VideoFilesQuery
import app.video.VideoRangeQuery
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

class VideoFilesPresenter(
    subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val videoFilesUseCase: VideoRangeQuery,
    private val videoFilesUrlsUseCase: VideoFilesQuery,
    private val serverTimeUseCase: SessionStateTask,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<FilesView>(subscriber),
    FilesPresenter {

    override fun onQueryChanged(tag: String) {
        // An empty tag is reported as "all", so the analytics event always carries a non-empty
        // value.
        val tagName = if (tag.isEmpty()) "all" else tag
        analyticsPostEvent.postEvent(AnalyticsEvent("files_tag_change", "video_tag", tagName))
    }

    override fun onPeriodChanged(period: Period) {
    }

    override fun onFileSelected(unitModel: UnitModel, item: VideoFilesItem) {
        // Month names follow the device's default locale, while the time zone may be replaced on
        // the next line.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy / HH:mm:ss", Locale.getDefault())
        // When the item carries a zone, the shown time uses it instead of the device zone.
        item.timeZone?.let { dateFormat.timeZone = it }
        // eventTime is in seconds and Date takes milliseconds, so 1700000000 becomes
        // 1700000000000.
        val date = dateFormat.format(Date(item.eventTime * 1000))
        // URLs are asked for all files of the item in one call, keyed by file id; the answer goes
        // to loadUrlsAndOpenPlayer.
        videoFilesUrlsUseCase.withArgs(unitModel.id, item.videoModels.map { it.id })
            .execute { loadUrlsAndOpenPlayer(item, unitModel, date, it) }
    }

    override fun loadFiles(unitId: Long, period: Period) {
        // The server time comes first so that the period bounds follow the server's clock and zone
        // rather than the device's.
        serverTimeUseCase.execute { fetchServerTimeAndLoad(period, unitId, it) }
    }

    private fun fetchServerTimeAndLoad(
        period: Period,
        unitId: Long,
        resource: Either<Failure, ServerTime>
    ) {
        // The left side (a Failure) goes to the error handler and the right side (the ServerTime)
        // goes on to load the files.
        resource.fold(
            ::handleServerTimeError,
            { loadFilesForPeriod(period, unitId, it) }
        )
    }

    private fun handleServerTimeError(failure: Failure) {
        runOnView { onServerTimeFailed(it) }
    }

    private fun onServerTimeFailed(view: FilesView) {
        // Without a server time no range can be built, so only the empty state is shown and the
        // failure itself is not passed on.
        view.showEmptyState()
    }

    private fun loadFilesForPeriod(period: Period, unitId: Long, serverTime: ServerTime) {
        val periodRange = getPeriodRange(period, serverTime)
        // The server zone travels with the request so that the loaded files can later be grouped
        // under it.
        requestVideoFiles(unitId, periodRange.first, periodRange.second, serverTime.timeZone)
    }

    override fun onUnitPeriodChanged(unitModel: UnitModel, selectedPeriod: Period) {
        loadFiles(unitModel.id, selectedPeriod)
    }

    private fun loadUrlsAndOpenPlayer(
        item: VideoFilesItem,
        unitModel: UnitModel,
        s: String,
        resource: Either<Failure, Map<String, String>>
    ) {
        resource.fold(
            ::handleUrlsError,
            { applyUrlsAndOpenPlayer(item, unitModel, s, it) }
        )
    }

    private fun applyUrlsAndOpenPlayer(
        item: VideoFilesItem,
        unitModel: UnitModel,
        s: String,
        urls: Map<String, String>
    ) {
        // Each model is changed in place; a file whose id is missing from the map gets an empty
        // URL rather than null.
        item.videoModels.forEach { model ->
            model.url = urls[model.id].orEmpty()
        }
        // The formatted event time is passed on as the title string, and the files go to the
        // player in ascending channel order.
        navigator.openVideoPlayer(
            unitModel,
            s,
            item.videoModels.sortedWith(VideoFileAscComparator())
        )
    }

    private fun onUrlsLoadFailed(): (FilesView) -> Unit {
        return { view ->
            view.showEmptyState()
        }
    }

    private fun handleUrlsError(failure: Failure) {
        runOnView(onPlayerFailed())
    }

    private fun onPlayerFailed(): (FilesView) -> Unit {
        return { view ->
            view.showEmptyState()
        }
    }

    // Files sharing one event time form a single item
    private fun groupByTimestamp(files: List<VideoFilesModel>, zone: SimpleTimeZone): List<VideoFilesItem> {
        val result = mutableListOf<VideoFilesItem>()
        // Sorted by eventTime, then name. Only files that end up next to each other with the same
        // eventTime join one item.
        val sortedFiles = files.sortedWith(compareBy(
            { it.eventTime },
            { it.name }
        ))
        var lastEventTime = 0L
        var videoFilesItem: VideoFilesItem? = null
        sortedFiles.forEach { videoFileModel ->
            if (lastEventTime != videoFileModel.eventTime) {
                lastEventTime = videoFileModel.eventTime
                videoFilesItem = VideoFilesItem(
                    mutableListOf(videoFileModel),
                    videoFileModel.name,
                    lastEventTime,
                    videoFileModel.type,
                    zone
                )
                // The item goes into result at once, and later files with the same time are added
                // to its mutable list, so the stored item grows as well.
                result.add(videoFilesItem!!)
            } else {
                videoFilesItem?.videoModels?.add(videoFileModel)
            }
        }
        // Groups are returned newest event time first, whatever their order after the sort above.
        return result.sortedWith(TrackGroupDescComparator()).toList()
    }

    private fun getPeriodRange(period: Period, time: ServerTime): Pair<Long, Long> {
        // Server time in milliseconds; every bound below is in milliseconds too and is divided by
        // 1000 only when the files are requested.
        val now = time.timeInMs
        val zone = time.timeZone
        return when (period) {
            Period.ALL -> {
                // ALL runs from epoch zero up to the server's current time.
                0L to now
            }

            Period.TODAY -> {
                // The calendar is built in the server's zone, so "today" starts at the server's
                // local midnight and ends now.
                val cal = Calendar.getInstance(zone).apply {
                    timeInMillis = now
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                cal.timeInMillis to now
            }

            Period.YESTERDAY -> {
                val calendarYesterday = Calendar.getInstance(zone).apply {
                    timeInMillis = now
                    // Calendar.add handles month and year rollover, so the first day of a month
                    // steps back to the last day of the month before.
                    add(Calendar.DATE, -1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                // The end bound is taken from yesterday's midnight and moved to 23:59:59.999 of
                // that same day, so the range covers that whole day.
                val calendarToday = Calendar.getInstance(zone).apply {
                    timeInMillis = calendarYesterday.timeInMillis
                    set(Calendar.HOUR_OF_DAY, 23)
                    set(Calendar.MINUTE, 59)
                    set(Calendar.SECOND, 59)
                    set(Calendar.MILLISECOND, 999)
                }
                val from = calendarYesterday.timeInMillis
                val to = calendarToday.timeInMillis
                from to to
            }

            Period.WEEK -> {
                // WEEK is a rolling 7 × 24 hours = 604800000 ms back from now and is not aligned
                // to midnight.
                now - 7L * 24 * 60 * 60 * 1000 to now
            }

            Period.MONTH -> {
                // MONTH is a fixed 30 days = 2592000000 ms, whatever the length of the calendar
                // month.
                now - 30L * 24 * 60 * 60 * 1000 to now
            }
        }
    }

    private fun requestVideoFiles(unitId: Long, startTime: Long, endTime: Long, zone: SimpleTimeZone) {
        // Integer division truncates to whole seconds, so 1999 ms becomes 1 s.
        videoFilesUseCase.withArgs(unitId, startTime / 1000, endTime / 1000)
            .execute { handleVideoFilesResource(zone, it) }
    }

    private fun handleVideoFilesResource(
        zone: SimpleTimeZone,
        resource: Either<Failure, List<VideoFilesDomain>>
    ) {
        // Failures fall through to the empty state; a success hands the list and the server zone
        // on to be shown.
        resource.fold(
            ::handleVideoFilesError,
            { onVideoFilesLoaded(zone, it) }
        )
    }

    private fun handleVideoFilesError(failure: Failure) {
        runOnView(onVideoFilesFailed())
    }

    private fun onVideoFilesFailed(): (FilesView) -> Unit {
        return { view ->
            view.showEmptyState()
        }
    }

    private fun onVideoFilesLoaded(zone: SimpleTimeZone, videoFiles: List<VideoFilesDomain>) {
        runOnView(showVideoFiles(videoFiles, zone))
    }

    private fun showVideoFiles(
        videoFiles: List<VideoFilesDomain>,
        zone: SimpleTimeZone
    ): (FilesView) -> Unit {
        return { view ->
            val result = mutableListOf<VideoFilesModel>()
            // Each domain file yields at most one model, built from its first tag only; files with
            // no tags are skipped.
            videoFiles.forEach { file ->
                val filtered = file.tags.firstOrNull()
                if (filtered != null) {
                    val eventTime = filtered.eventTime
                    // duration is preferred and dur is used only when it is null.
                    val duration = filtered.duration ?: filtered.dur
                    // Without both an event time and a duration, the file is left out.
                    if (eventTime != null && duration != null) {
                        val model = VideoFilesModel(
                            file.url ?: "",
                            eventTime,
                            filtered.type ?: return@forEach,
                            filtered.channel ?: return@forEach,
                            duration,
                            filtered.name,
                            file.id.orEmpty()
                        )
                        result.add(model)
                    }
                }
            }
            // Grouping runs inside the view lambda, so it happens only when runOnView invokes the
            // lambda.
            view.showFiles(groupByTimestamp(result, zone))
        }
    }

    companion object
}
