/*
 * Presenter contract for a FileSelectionListener view: refresh, or load files from a start time.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.mvp.BasePresenter2

interface FilesView2 : BasePresenter2<FileSelectionListener> {

    fun refresh()
    fun loadFilesFrom(timeFrom: Long)
}
