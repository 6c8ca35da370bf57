/*
 * Contract: attachUnit supplies the unit and its files; deleteFiles removes the selected ones.
 */
package videofiles.delete

import app.model.UnitModel
import app.model.VideoFilesItem
import app.mvp.BasePresenter2

interface VideoFilesPresenter : BasePresenter2<VideoFilesView2> {
    fun attachUnit(unit: UnitModel, files: List<VideoFilesItem>?)
    fun deleteFiles(files: List<VideoFilesItem>)
}
