/*
 * Tracks a section type's open and visible state, starting closed but visible.
 */
package com.jalberix.wialon.domain.entities

class InfoSectionItem(val type: String, var isOpen: Boolean = false, var isVisible: Boolean = true)
