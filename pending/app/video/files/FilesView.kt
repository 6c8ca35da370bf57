/*
 * Receives either a file list or an empty-state call, plus loading.
 */
package app.video.files

import app.model.VideoFilesItem
import app.navigation.LoadingView

interface FilesView : LoadingView {
    fun showFiles(files: List<VideoFilesItem>)
    fun showEmptyState()
}
