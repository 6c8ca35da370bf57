/*
 * Wraps a unit's display properties in the PropertyData field map, with typed accessors for image
 * rotation, video timeline and track speed.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.VideoTimelineModel

class UnitPropertyData : PropertyData {

    override val availableFields: Set<PropertyData.Field> = setOf(
        PropertyData.Field.IMAGE_ROTATION,
        PropertyData.Field.VIDEO_TIMELINE
    )

    var imageRotation: Int?
        get() = (fields[PropertyData.Field.IMAGE_ROTATION] as? Number)?.toInt()
        set(value) {
            fields[PropertyData.Field.IMAGE_ROTATION] = value
        }

    var videoTimeline: VideoTimelineModel?
        get() = fields[PropertyData.Field.VIDEO_TIMELINE] as? VideoTimelineModel
        private set(value) {
            fields[PropertyData.Field.VIDEO_TIMELINE] = value
        }

    var trackSpeed: String?
        get() = (fields[PropertyData.Field.TRACK_SPEED] as? String)?.toString()
        set(value) {
            fields[PropertyData.Field.TRACK_SPEED] = value
        }

    constructor(
        imageRotation: Int? = null,
        videoTimeline: VideoTimelineModel? = null,
        trackSpeed: String? = null
    ) : super() {
        // All three setters run even for null arguments, so each key is written and holds null
        // when no value is given.
        this.imageRotation = imageRotation
        this.videoTimeline = videoTimeline
        this.trackSpeed = trackSpeed
    }
}
