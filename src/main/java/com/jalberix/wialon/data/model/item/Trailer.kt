package com.jalberix.wialon.data.model.item

/**
 * Trailer of a unit: id and name, both filled after construction.
 */
class Trailer {
    var id: String? = null
    var name: String? = null
}
