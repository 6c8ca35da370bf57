/*
 * A fun interface, so a Kotlin lambda taking the text can implement it.
 */
package app.navigation

fun interface TextCallback {
    fun accept(text: String)
}
