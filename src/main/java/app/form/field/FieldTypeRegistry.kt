/*
 * Maps lowercase string keys to field types through one shared companion map. Lookup is
 * case-sensitive, and findByKey returns null for any key not listed, such as "json".
 */
package app.form.field

class FieldTypeRegistry {

    fun findByKey(key: String): FieldType? {
        return types[key]
    }

    companion object {
        private val types = object : HashMap<String, FieldType>() {
            init {
                put("text", FieldType.TEXT)
                put("textarea", FieldType.TEXTAREA)
                put("list", FieldType.LIST)
                put("file", FieldType.FILE)
                put("multilist", FieldType.MULTILIST)
                put("checkbox", FieldType.CHECKBOX)
                put("radios", FieldType.RADIOS)
            }
        }
    }
}
