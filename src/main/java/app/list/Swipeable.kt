/*
 * Receives the adapter position of a swiped row; SwipeBackgroundDecorator calls it once per
 * completed swipe.
 */
package app.list

interface Swipeable {
    fun onSwiped(position: Int)
}
