/*
 * Declares the actions the video files screen sends to its presenter: tag changes, opening a file
 * group, building the day calendar and picking a date.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.model.UnitModel
import app.model.VideoFilesItem
import app.unit.history.CalendarDate
import app.mvp.BasePresenter2

interface FilesActions : BasePresenter2<FilesView> {

    fun onTagChanged(tag: String)

    fun onFileGroupClicked(unitModel: UnitModel, item: VideoFilesItem)

    fun loadDaysCalendar(unitModel: UnitModel)

    fun onDateSelected(unitModel: UnitModel, calendar: CalendarDate)

}
