/*
 * Lists the kinds of form field and keeps a private set that leaves out JSON and FILE.
 */
package app.form.field

enum class FieldType {
    TEXT, TEXTAREA, JSON, LIST, FILE, MULTILIST, RADIOS, CHECKBOX;

    companion object {
        private val supportedTypes = object : HashSet<FieldType>() {
            init {
                add(TEXT)
                add(TEXTAREA)
                add(LIST)
                add(MULTILIST)
                add(RADIOS)
                add(CHECKBOX)
            }
        }
    }
}
