/*
 * Reduces a WorkSpec to a WorkSpecIdAndState holding only its id and state.
 */
package app.work.db

fun WorkSpec.toIdAndState(): WorkSpecIdAndState {
    return WorkSpecIdAndState(id, state)
}
