/*
 * Declares the actions of the unit video settings screen: loading files for a range, reading and
 * applying a unit's stream settings, setting stream visibility, opening a files page and setting a
 * tag filter.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import app.model.UnitModel
import app.model.VideoFilesModel
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.mvp.BasePresenter2

interface UnitVideoSettingsPresenter : BasePresenter2<UnitVideoView> {

    fun loadFilesForRange(unitId: Long, startDate: Long, endDate: Long)

    fun loadUnitStreams(unitId: Long)

    fun applyStreamSettings(unitId: Long, fileTimestamp: String, streamsSettings: UnitStreamsSettings)

    /**
     * Visibility defaults to false when the argument is omitted.
     */
    fun setStreamVisibility(unitId: Long, fileTimestamp: String, visible: Boolean = false)

    fun requestFilesPage(file: VideoFilesModel, unit: UnitModel, showMap: Boolean, currentProgress: Int, autoPlay: Boolean)

    fun setTagFilter(daysFromToday: String)

}
