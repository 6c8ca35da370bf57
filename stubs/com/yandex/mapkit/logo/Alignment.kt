// Stand-ins for the logo types of Yandex MapKit (com.yandex.mapkit.logo; not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.logo

enum class HorizontalAlignment { LEFT, CENTER, RIGHT }

enum class VerticalAlignment { TOP, BOTTOM }

class Alignment(val horizontalAlignment: HorizontalAlignment, val verticalAlignment: VerticalAlignment)

class Logo {
    var alignment: Alignment? = null
        private set

    fun setAlignment(alignment: Alignment) {
        this.alignment = alignment
    }
}
