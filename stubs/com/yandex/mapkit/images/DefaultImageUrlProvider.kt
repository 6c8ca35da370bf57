// Stand-in for com.yandex.mapkit.images.DefaultImageUrlProvider (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.images

class DefaultImageUrlProvider
