package com.jalberix.wialon.data.model

/**
 * Class represents address model with coordinates.
 *
 * This is address model class. Every address has position
 * in [latitude]: [longitude] and has address name.
 *
 */
data class AddressData(val latitude: Double, val longitude: Double, val name: String)
