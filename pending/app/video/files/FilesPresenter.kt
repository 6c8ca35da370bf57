/*
 * Presenter contract for the files screen: loads a unit's files for a period and reacts to file
 * selection and to period, query and unit changes.
 */
package app.video.files

import app.model.UnitModel
import app.model.VideoFilesItem
import mvp.BasePresenter2

interface FilesPresenter : BasePresenter2<FilesView> {
    fun loadFiles(unitId: Long, period: Period)

    fun onFileSelected(unit: UnitModel, file: VideoFilesItem)

    fun onPeriodChanged(period: Period)

    fun onQueryChanged(query: String)
    fun onUnitPeriodChanged(unit: UnitModel, period: Period)
}
