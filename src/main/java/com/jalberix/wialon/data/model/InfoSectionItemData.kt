/*
 * Mutable info-section entry: a type string plus open and visible flags.
 */
package com.jalberix.wialon.data.model

class InfoSectionItemData(val type: String, var isOpen: Boolean = false, var isVisible: Boolean = true)
