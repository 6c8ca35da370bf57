/*
 * Supplies a single array of name strings.
 */
package app.gateway

interface NameListSource {
    fun getNames(): Array<String>
}
