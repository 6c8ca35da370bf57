package action

import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

fun toStreamCameraData(camera: StreamCamera): StreamCameraData {
    return StreamCameraData(
        id = camera.id,
        name = camera.name,
        isVisible = camera.isVisible,
        isEnabled = camera.isEnabled,
        isMapOnFullScreenVisible = camera.isMapVisibleOnFullScreen
    )
}

fun toStreamCameraDataList(cameras: Collection<StreamCamera>): List<StreamCameraData> {
    return cameras.map { toStreamCameraData(it) }
}

fun UnitStreamsSettings.toUnitStreamsSettingsData(): UnitStreamsSettingsData {
    return UnitStreamsSettingsData(
        isMapVisible = isMainMapVisible,
        camerasList = toStreamCameraDataList(camerasList).toMutableList()
    )
}

internal fun NotificationTemplate.toData(userId: Long): NotificationData {
    // actions must parse as a JSON array, or asJsonArray throws. A null controlType becomes an
    // empty string. resourceId comes from the userId argument, not from the template's own
    // resourceId.
    return NotificationData(
        id = id,
        name = name,
        text = text,
        flags = flags,
        itemsIds = items.map { it.id },
        actions = JsonParser().parse(actions).asJsonArray,
        controlType = controlType?.type.orEmpty(),
        resourceId = userId,
        controlParameters = controlParameters.takeUnless { it.isNullOrEmpty() || it == "null" }?.let {
            // Reached only for non-empty text other than "null", and that text must be a JSON
            // object.
            JsonParser().parse(it).asJsonObject
        },
        expression = expression,
        conditions = conditions.takeUnless { it.isNullOrEmpty() || it == "null" }?.let {
            // conditions follows the same rule: empty, null or the text "null" gives null.
            JsonParser().parse(it).asJsonObject
        }
    )
}

/**
 * Both userName and unit must be non-null, or the !! throws NullPointerException.
 */
fun NotificationMessage.toData(): NotificationMessageData {
    return NotificationMessageData(
        id = userName!!,
        userId = userId,
        unitId = unit!!.id,
        text = text,
        notificationName = notificationName,
        time = time,
        formattedTime = formattedTime,
        latitude = latitude,
        longitude = longitude,
        serverHash = serverHash
    )
}

internal fun Collection<NotificationTemplate>.toData(userId: Long): List<NotificationData> {
    return map { it.toData(userId) }
}

/**
 * The caller supplies the unit, because the data record holds only its id.
 */
fun NotificationMessageData.toDomain(unit: Item): NotificationMessage {
    return NotificationMessage(
        userName = id,
        userId = userId,
        unit = unit,
        text = text,
        notificationName = notificationName,
        time = time,
        formattedTime = formattedTime,
        latitude = latitude,
        longitude = longitude,
        serverHash = serverHash
    )
}

/**
 * items is always a single placeholder Item(1L); getNotificationTemplates replaces it afterwards.
 * A null controlParameters or conditions becomes the text "null", which toData maps back to null.
 * flags1 is stored as userMeasureSistem.
 */
internal fun NotificationData.toDomain(flags1: Int): NotificationTemplate {
    return NotificationTemplate(
        id = id,
        name = name.orEmpty(),
        text = text.orEmpty(),
        flags = flags,
        items = listOf(Item(1L, "", "", false)),
        actions = actions.toString(),
        controlType = NotificationType.fromString(controlType),
        resourceId = resourceId,
        controlParameters = controlParameters.toString(),
        userMeasureSistem = flags1,
        expression = expression,
        conditions = conditions.toString()
    )
}
