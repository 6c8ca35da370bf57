/*
 * Lists what the files screen must show for FilesPresenter: grouped video files, calendar days and
 * the end of loading.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.model.VideoFilesItem
import app.unit.history.CalendarDate
import app.navigation.LoadingView

interface FilesView : LoadingView {

    fun showGroups(it: List<VideoFilesItem>)

    /**
     * Entries come sorted by descending offsetFromNow.
     */
    fun showCalendarDays(dayOffsets: List<CalendarDate>)

    fun hideLoading()
}
