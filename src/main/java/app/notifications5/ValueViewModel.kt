/*
 * Keeps one integer that starts at zero, with a plain setter and getter.
 */
package app.notifications5

import androidx.lifecycle.ViewModel

class ValueViewModel : ViewModel() {
    private var value: Int = 0

    fun setValue(newValue: Int) {
        value = newValue
    }

    fun getValue(): Int {
        return value
    }
}
