/*
 * Callbacks the fragment implements: show files, show delete progress, report delete errors.
 */
package videofiles.delete

import app.model.VideoFilesItem
import app.navigation.LoadingView

interface VideoFilesView2 : LoadingView {
    fun showVideoFiles(list: List<VideoFilesItem>?)
    fun showDeleteProgress(visible: Boolean)
    fun showDeleteError()
}
