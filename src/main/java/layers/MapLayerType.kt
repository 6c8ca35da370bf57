package layers

/**
 * A base map layer and the id it is stored under in the user's settings. Ids 1 to 4 are the Google
 * layers; 0, the value stored when nothing else is, is the default layer.
 */
enum class MapLayerType(val id: Int) {
    JALBERIX_MAPS(0),
    GOOGLE_MAPS(1),
    GOOGLE_MAPS_SATELLITE(2),
    GOOGLE_MAPS_TERRAIN(3),
    GOOGLE_MAPS_HYBRID(4),
    OSM(5),
    YANDEX(6),
    JALBERIX_RENDER(7);

    companion object {
        fun isValid(id: Int): Boolean = values().any { it.id == id }

        /**
         * A layer id that a user can choose; the render layer is only drawn over another layer.
         */
        fun isValidCompatId(id: Int): Boolean = isValid(id) && id != JALBERIX_RENDER.id
    }
}
