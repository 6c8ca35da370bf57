/*
 * Creates a new field view for the given type. TEXT and TEXTAREA both get a TextFieldView. FILE
 * and JSON fall to the else branch and throw IllegalArgumentException, with the type name in the
 * message.
 */
package app.form.field

import android.content.Context
import json.CheckboxFieldView
import json.FieldView
import json.ListFieldView
import json.MultiListFieldView
import json.RadioFieldView
import json.TextFieldView

object FieldViewFactory {

    fun createFieldView(context: Context, type: FieldType): FieldView {
        return when (type) {
            FieldType.TEXT -> TextFieldView(context)
            FieldType.TEXTAREA -> TextFieldView(context)
            FieldType.LIST -> ListFieldView(context)
            FieldType.RADIOS -> RadioFieldView(context)
            FieldType.CHECKBOX -> CheckboxFieldView(context)
            FieldType.MULTILIST -> MultiListFieldView(context)
            else -> throw IllegalArgumentException(
                String.format("No such field type. [type=%s]", type.name)
            )
        }
    }
}
