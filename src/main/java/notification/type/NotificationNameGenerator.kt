/*
 * Chooses the number to append to a default notification name so that a new notification does not
 * reuse a number already taken. nextNameNumber asks resolveName about each existing template.
 * resolveName maps both templates to a type key with getTypeKey, which reads the key from the
 * expression for expression templates. If the keys fall in the same family, it checks whether the
 * existing name is the localized default name plus a numeric suffix. The numbers found go to
 * nextFreeNumber. isTemplateNameDefault separately tells whether a template still carries the bare
 * default name for its type.
 */
package notification.type

import android.content.Context
import app.notifications3.NotificationEventType
import app.notifications3.NotificationTemplate2
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon_local_1504.R

object NotificationNameGenerator {
    private data class Name(
        val value: String,
        val defaultValue: String,
        val isDefault: Boolean,
    )

    /**
     * Check if the notification name contains a number at the end (e.g. "sos 4")
     */
    private fun hasNumericSuffix(template: NotificationTemplate2, prefix: String): Boolean =
        if (template.name.startsWith("$prefix ")) {
            /**
             * A name that is exactly the prefix plus a space leaves an empty suffix, which passes
             * this check because all() is true on empty input; nextNameNumber then drops it, since
             * toIntOrNull returns null.
             */
            template.name.substringAfter("$prefix ").all { it.isDigit() }
        } else {
            false
        }

    /**
     * Expects an ascending list without duplicates and returns the first number after a gap. For
     * example, [1, 2, 4] gives 3, [1, 2, 3] gives 4, and [] or [2, 3] gives 1.
     */
    private fun nextFreeNumber(numbers: List<Int>): Int {
        if (numbers.isEmpty() || numbers.first() != 1) {
            return 1
        }
        for (i in 0 until numbers.lastIndex) {
            val current = numbers[i]
            val next = numbers[i + 1]
            if (next != current + 1) {
                // "gap" detected, we can reuse the next free value
                return current + 1
            }
        }
        return numbers.last() + 1
    }

    private fun resolveName(
        context: Context,
        templateToCreate: NotificationTemplate2,
        existingTemplate: NotificationTemplate2
    ): Name? {
        // If the type of either template cannot be determined, the existing template is ignored
        // for numbering.
        val typeOfTemplateToCreate = getTypeKey(templateToCreate) ?: return null
        val typeOfExistingTemplate = getTypeKey(existingTemplate) ?: return null
        // Alarm and message-parameter types must match exactly, while geozone and speed types only
        // need to contain that word. Different kinds of geozone or speed types therefore share one
        // numbering sequence.
        val valueToFind = when {
            typeOfTemplateToCreate == "alarm" && typeOfExistingTemplate == "alarm" -> {
                context.getString(R.string.alarm_sos)
            }
            typeOfTemplateToCreate.contains("geozone") && typeOfExistingTemplate.contains("geozone") -> {
                context.getString(R.string.notification_geofences_name)
            }
            typeOfTemplateToCreate == "msg_param" && typeOfExistingTemplate == "msg_param" -> {
                context.getString(R.string.notification_param_in_msg_name)
            }
            typeOfTemplateToCreate.contains("speed") && typeOfExistingTemplate.contains("speed") -> {
                context.getString(R.string.notification_speed_name)
            }
            else -> return null
        }
        return Name(
            value = existingTemplate.name,
            defaultValue = valueToFind,
            isDefault = hasNumericSuffix(existingTemplate, valueToFind)
        )
    }

    /**
     * @return the notification type code or null if it cannot be determined
     */
    private fun getTypeKey(template: NotificationTemplate2): String? = when (template.controlType) {
        // Expression templates have no direct type code, so the key is taken from the event named
        // inside their expression.
        NotificationType.EXPRESSION -> findExpressionType(template)
        else -> template.controlType?.type
    }

    private fun findExpressionType(template: NotificationTemplate2): String? {
        val expression = template.expression
        val conditionKeys = template.getConditionKeys()
        // Only expressions with exactly one condition key are resolved. The key returned belongs
        // to the first NotificationEventType entry, in declaration order, whose key occurs
        // anywhere in the expression.
        return if (expression != null && expression.isNotEmpty() && conditionKeys.isNotEmpty() && conditionKeys.size == 1) {
            val event = NotificationEventType.entries.find { expression.contains(it.key) }
            event?.key
        } else {
            null
        }
    }

    fun nextNameNumber(
        context: Context,
        templateToCreate: NotificationTemplate2,
        allTemplates: List<NotificationTemplate2>
    ): Int? {
        val takenNumbers = mutableListOf<Int>()
        for (template in allTemplates) {
            val resolvedName = resolveName(context, templateToCreate, template)
            val number = if (resolvedName != null && resolvedName.isDefault) {
                // For example, with a default value of "Speed" and a name of "Speed 3", this
                // yields 3.
                resolvedName.value.substringAfter("${resolvedName.defaultValue} ").toIntOrNull()
            } else {
                null
            }
            number?.let { takenNumbers.add(it) }
        }
        // Sorting and removing duplicates are required by nextFreeNumber. Given [1, 1, 2]
        // unchanged, it would see 1 followed by 1 and return 2, which is already taken.
        return nextFreeNumber(takenNumbers.distinct().sorted())
    }

    fun isTemplateNameDefault(
        context: Context,
        templateToCreate: NotificationTemplate2
    ): Boolean {
        // Uses the same type families as resolveName, but it looks only at the template being
        // created.
        val typeOfTemplateToCreate = getTypeKey(templateToCreate) ?: return false
        val valueToFind = when {
            typeOfTemplateToCreate == "alarm" -> {
                context.getString(R.string.alarm_sos)
            }
            typeOfTemplateToCreate.contains("geozone") -> {
                context.getString(R.string.notification_geofences_name)
            }
            typeOfTemplateToCreate == "msg_param" -> {
                context.getString(R.string.notification_param_in_msg_name)
            }
            typeOfTemplateToCreate.contains("speed") -> {
                context.getString(R.string.notification_speed_name)
            }
            else -> return false
        }
        // This is an exact match, so a numbered name such as "Speed 2" does not count as the
        // default here.
        return templateToCreate.name == valueToFind
    }

}
