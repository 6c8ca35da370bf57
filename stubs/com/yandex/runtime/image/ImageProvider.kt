// Stand-in for com.yandex.runtime.image.ImageProvider (Yandex MapKit is not served); see
// com/yandex/mapkit/MapKitFactory.kt.
package com.yandex.runtime.image

import android.graphics.Bitmap

class ImageProvider private constructor(val image: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): ImageProvider = ImageProvider(bitmap)
    }
}
