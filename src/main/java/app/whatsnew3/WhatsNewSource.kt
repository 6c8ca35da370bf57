/*
 * Supplies the item strings that WhatsNewAdapter returns as names.
 */
package app.whatsnew3

interface WhatsNewSource {
    fun getItems(): Array<String>
}
