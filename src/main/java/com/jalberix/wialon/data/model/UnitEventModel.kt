/*
 * Mutable holder for one unit event; every property is nullable.
 */
package com.jalberix.wialon.data.model

class UnitEventModel(var id: Long? = null, var name: String? = null, var value: String? = null, var formattedValue: String? = null, var customValue: String? = null)
