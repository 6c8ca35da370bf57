/*
 * Maps remote point and command-field models onto their local data classes.
 */
package mapping

import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.repository.command.FieldData
import com.jalberix.wialon.remote.commands.Field

/**
 * Time is multiplied by 1000 (12 becomes 12000), and y is passed before x.
 */
fun com.jalberix.wialon.remote.model.Point.toPoint(): Point {
    return Point(time * 1000L, y, x)
}

fun Field.toFieldData(): FieldData {
    return FieldData(
        label,
        type,
        title,
        defaultValue,
        validate,
        min,
        max,
        maxLength,
        required,
        value,
        id
    )
}
