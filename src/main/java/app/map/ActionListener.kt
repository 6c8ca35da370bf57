/*
 * Callback interface with no arguments; implementers do their work inside onAction.
 */
package app.map

interface ActionListener {
    fun onAction()
}
