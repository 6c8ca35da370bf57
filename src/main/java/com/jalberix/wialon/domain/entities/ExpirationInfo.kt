/*
 * Carries a mutable days-left count and two separate alert flags.
 */
package com.jalberix.wialon.domain.entities

data class ExpirationInfo(
    var daysLeft: Int,
    var shouldShowAlert: Boolean,
    var shouldShowPopupAlert: Boolean,
)
