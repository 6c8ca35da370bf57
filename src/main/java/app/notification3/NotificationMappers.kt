package app.notification3

import app.mapping.toDomainItems
import app.mapping.toModelItems
import app.notifications3.NotificationTemplate2
import com.jalberix.wialon.domain.entities.NotificationTemplate

/**
 * The positional 0L fills the parameter that follows controlType with a fixed value rather than
 * copying a field from the source.
 */
fun NotificationTemplate2.toNotificationTemplate() = NotificationTemplate(
        id = id,
        name = name,
        text = text,
        flags = flags,
        items = items.toDomainItems(),
        actions = actions,
        controlType = controlType,
        0L,
        controlParameters = controlParameters,
        expression = expression,
        conditions = conditions
)

fun Collection<NotificationTemplate2>.toNotificationTemplates() = map { it.toNotificationTemplate() }

/**
 * A null name or text becomes the literal string "Error", so the target always receives non-null
 * strings for both.
 */
fun NotificationTemplate.toEntity() = NotificationTemplate2(
        id = this.id,
        name = this.name ?: "Error",
        text = this.text ?: "Error",
        flags = this.flags,
        items = this.items.toModelItems(),
        actions = this.actions,
        controlType = this.controlType,
        controlParameters = this.controlParameters,
        userMeasureSystem = this.userMeasureSistem,
        expression = this.expression,
        conditions = this.conditions
)

fun Collection<NotificationTemplate>.toEntities() = map { it.toEntity() }
