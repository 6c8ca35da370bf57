/*
 * Keeps the attached unit and relays file lists and delete results to the view. attachUnit must
 * run before deleteFiles, because unitModel is lateinit and is read there. deleteFiles gathers
 * ids, calls DeleteVideoFiles with the unit id, and updates the view from the result.
 */
package videofiles.delete

import app.event.EventSubscriber
import app.model.UnitModel
import app.model.VideoFilesItem
import app.navigation.EventRegistry
import app.usecase2.PostAnalyticsEvent
import app.video.DeleteVideoFiles
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class VideoFilesPresenterImpl(
    private val subscriber: EventSubscriber,
    private val deleteVideoFile: DeleteVideoFiles,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<VideoFilesView2>(subscriber), VideoFilesPresenter {

    lateinit var unitModel: UnitModel

    override fun attachUnit(unit: UnitModel, files: List<VideoFilesItem>?) {
        unitModel = unit
        // The list is forwarded unchanged, null included, and only while a view is attached.
        ifViewAttached { it.showVideoFiles(files) }
    }

    override fun deleteFiles(files: List<VideoFilesItem>) {
        ifViewAttached { view ->
            view.showDeleteProgress(true)
            // Two selected items holding 3 and 1 video models give 4 ids; unselected items add
            // none.
            val ids = files.filter { it.isSelected }
                .flatMap { it.videoModels }
                .map { it.id }

            deleteVideoFile
                .withArgs(ids, unitModel.id)
                .execute { res ->
                    res.fold(
                        {
                            view.showDeleteProgress(false)
                            view.showDeleteError()
                        },
                        {
                            // On success the view gets only the unselected items, which leaves the
                            // remaining files.
                            view.showVideoFiles(files.filter { video -> !video.isSelected })
                            view.showDeleteProgress(false)
                        })
                }

            // Analytics is posted in the same block, apart from the delete result callback, with
            // the id count.
            analyticsPostEvent
                .withEvent(
                    AnalyticsEvent("video_file_delete", "files_number", ids.size.toString())
                )
                .execute { }
        }
    }
}
